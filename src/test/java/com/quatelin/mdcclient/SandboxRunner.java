/*
 * A JUnit runner that rebuilds Robolectric's class loader configuration for each test method so
 * the sandbox acquires more classes. createClassLoaderConfig gets the base configuration, copies
 * its nine private fields out by reflection through field, and passes them on unchanged to
 * LwuitConfiguration. LwuitConfiguration's shouldAcquire accepts two extra package prefixes before
 * falling back to the base rule.
 */
package com.quatelin.mdcclient;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of the project's tests and of its start: Robolectric never loads com.sun.* and
 * javax.* classes inside its sandbox, where the LWUIT toolkit (com.sun.lwuit.*) and the MIDlet shim
 * (javax.microedition.midlet.*) call Android; this runner has the sandbox load them too.
 */
public class SandboxRunner extends RobolectricTestRunner {

    public SandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration base = super.createClassLoaderConfig(method);
        // The values go over in the order LwuitConfiguration's constructor takes them; if
        // Robolectric renames any of these fields, field throws.
        return new LwuitConfiguration(field(base, "classNameTranslations"), field(base, "interceptedMethods"),
                field(base, "instrumentedPackages"), field(base, "instrumentedClasses"), field(base, "classesToNotAcquire"),
                field(base, "packagesToNotAcquire"), field(base, "classesToNotInstrument"),
                field(base, "packagesToNotInstrument"), field(base, "classesToNotInstrumentRegex"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(InstrumentationConfiguration config, String name) {
        try {
            // getDeclaredField sees only fields declared on InstrumentationConfiguration itself,
            // not on a superclass.
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked, so a wrong type only fails where the value is first used.
            return (T) f.get(config);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the runner's setup at once instead of loading
            // a partial configuration.
            throw new IllegalStateException(e);
        }
    }

    private static class LwuitConfiguration extends InstrumentationConfiguration {
        @SuppressWarnings({"rawtypes", "unchecked"})
        LwuitConfiguration(Map<String, String> translations, Collection methods, Collection<String> packages,
                Collection<String> classes, Collection<String> notAcquired, Collection<String> packagesNotAcquired,
                Collection<String> notInstrumented, Collection<String> packagesNotInstrumented, String regex) {
            super(translations, methods, packages, classes, notAcquired, packagesNotAcquired, notInstrumented,
                    packagesNotInstrumented, regex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // The prefixes are tested before super, so these packages are acquired even where the
            // base rule would refuse them.
            return name.startsWith("com.sun.lwuit.") || name.startsWith("javax.microedition.midlet.")
                    || super.shouldAcquire(name);
        }
    }
}
