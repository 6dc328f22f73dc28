package com.quatelin.mdcclient;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.AbstractDebugChannel;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.GenericAlertDialog;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.impl.android.AndroidView;
import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * The program started as Android starts it: RMMobileActivity created, started, resumed and made
 * visible, which brings up LWUIT's Display and, through RMMobile's MIDlet start, UIController. The
 * program lives once per process (static MIDlet, Display, anchor), so it is started once per
 * sandbox and later calls find it running (a test of the start itself needs a process of its own).
 * Waits idle the main looper, which the start and the LWUIT thread post to.
 */
public final class StartFixture {

    private static ActivityController<RMMobileActivity> s_Controller;
    private static RMMobileActivity s_Activity;
    private static final List<DisplayContainer> s_Shown = new Vector<DisplayContainer>();

    /** Starts the program (first call only) and waits until UIController has shown its first pane. */
    public static synchronized RMMobileActivity start() {
        if (s_Activity == null) {
            // Robolectric marks windows visible only when asked; AndroidView waits for that.
            System.setProperty("robolectric.areWindowsMarkedVisible", "true");
            RMLogger.getInstance().registerChannel("shown panes", new ShownPanes());
            s_Controller = Robolectric.buildActivity(RMMobileActivity.class).setup();
            s_Activity = s_Controller.get();
        }
        // UIController builds (and shows) its root form before it is done; the splash comes after
        waitFor("the first pane", () -> !s_Shown.isEmpty());
        return s_Activity;
    }

    /** Drives the started activity's lifecycle as Android does (pause, stop, restart, destroy). */
    public static ActivityController<RMMobileActivity> controller() {
        return s_Controller;
    }

    /** The panes UIController showed since the start, in order. */
    public static List<DisplayContainer> shownSinceStart() {
        return s_Shown;
    }

    /** The display UIController shows now, read on the LWUIT thread after the work queued before. */
    public static DisplayContainer shown() {
        return onEventThread(() -> UIController.getInstance().getCurrentDisplay());
    }

    /** Idles the main looper until done holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, 20000, done);
    }

    /** Idles the main looper until done holds; fails after ms milliseconds. */
    public static void waitFor(String what, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** Runs c on the LWUIT event thread after the work queued before it and returns its result. */
    public static <T> T onEventThread(Callable<T> c) {
        FutureTask<T> task = new FutureTask<T>(c);
        Display.getInstance().callSerially(task);
        waitFor("the LWUIT event thread", task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the alert shown and closes it with its OK, as a driver does; its text. */
    public static String closeAlert() {
        waitFor("the alert", () -> Display.getInstance().getCurrent() instanceof GenericAlertDialog);
        GenericAlertDialog alert = (GenericAlertDialog) Display.getInstance().getCurrent();
        tap(alert.getLeftContainer().getButton0());
        // the dialog goes on the LWUIT thread after the tap; a driver taps the screen below once it shows again
        waitFor("the alert closed", () -> onEventThread(() -> Display.getInstance().getCurrent() != alert));
        return alert.getAlert().getBody();
    }

    /** A finger's tap on the middle of c, through the LWUIT view as Android delivers it. */
    public static void tap(Component c) {
        // laid out as the next paint shows it: a finger taps what is on screen, not a form not yet painted
        int[] xy = onEventThread(() -> {
            if (c.getComponentForm() != null) {
                c.getComponentForm().layoutContainer();
            }
            return new int[] { c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2 };
        });
        View v = view(LWUITActivity.currentActivity.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        onEventThread(() -> null);
    }

    private static View view(View v) {
        if (v instanceof AndroidView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = view(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hears UIController's UI log, which it writes on the LWUIT thread right after showing a pane. */
    private static class ShownPanes extends AbstractDebugChannel {
        ShownPanes() {
            super(RMLogger.DEBUG_CAT_UI);
            isOpen = true;
        }

        protected void log(Class who, String what, long level, long time) {
            if (who == UIController.class && what.contains("Showing pane type")) {
                s_Shown.add(UIController.getInstance().getCurrentDisplay());
            }
        }

        protected void log(Object who, String what, long level, long time) {
        }

        protected void log(String tag, String what, long level, long time) {
        }

        protected void close() {
        }

        protected void flush() {
        }
    }
}
