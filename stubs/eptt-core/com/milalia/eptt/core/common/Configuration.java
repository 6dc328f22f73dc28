// Stand-in for the PTT engine's com.milalia.eptt.core.common.Configuration: the user configuration the
// server provisions. Field names of the nested classes are JSON keys (RealConfigurationParser).
package com.milalia.eptt.core.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Configuration {
    /** Base of the settings: version decides which side wins in copyWithVersionCompare. */
    public static class Parameter {
        public int version;
        public boolean show = true;
    }

    public static class BooleanParameter extends Parameter {
        public boolean use;

        public BooleanParameter() {
        }

        public BooleanParameter(boolean use) {
            this.use = use;
        }

        public BooleanParameter(BooleanParameter o) {
            if (o != null) {
                use = o.use;
                version = o.version;
                show = o.show;
            }
        }
    }

    public static class IntParameter extends Parameter {
        public int use;

        public IntParameter() {
        }

        public IntParameter(int use) {
            this.use = use;
        }

        public IntParameter(IntParameter o) {
            if (o != null) {
                use = o.use;
                version = o.version;
                show = o.show;
            }
        }
    }

    public static class StringParameter extends Parameter {
        public String use = "";

        public StringParameter() {
        }

        public StringParameter(StringParameter o) {
            if (o != null) {
                use = o.use;
                version = o.version;
                show = o.show;
            }
        }
    }

    public static class SoundProfile {
        /** 0 default, 1 two-pulse, 2 legacy, 3 Bluetooth button */
        public IntParameter headsetType = new IntParameter(0);
        public IntParameter callVolume = new IntParameter(25);
        public IntParameter toneGain = new IntParameter(100);
        public BooleanParameter wakeLock = new BooleanParameter(true);
        public BooleanParameter ringOnIncomingCall = new BooleanParameter(true);
        public BooleanParameter vibrateOnIncomingCall = new BooleanParameter(false);
        public BooleanParameter playGrantTone = new BooleanParameter(true);
        public BooleanParameter vibrateOnGrant = new BooleanParameter(false);
        public BooleanParameter playTakenTone = new BooleanParameter(false);
        public BooleanParameter playIdleTone = new BooleanParameter(false);
        public BooleanParameter playDenyTone = new BooleanParameter(true);
        public BooleanParameter playRevokeTone = new BooleanParameter(true);
        public BooleanParameter playCallLostTone = new BooleanParameter(false);

        public SoundProfile() {
        }

        public SoundProfile(SoundProfile o) {
            if (o != null) {
                merge(this, o, true);
            }
        }
    }

    public static class ProvisionInfo {
        public String configUrl, deviceToken;
    }

    public static class OauthConfig {
        public String oauthUrl, accessUrl, configUrl;
    }

    public String username = "", password = "", firstname = "", lastname = "";
    public String serverName = "", serverNameB = "", serverUrl = "", certificate, certBundle;
    public int userToken = -1, serverPort = -1, globalToken = -1;
    public boolean[] featureKeys = new boolean[22];
    public int[] featureKeyInts = new int[5];
    public String[] featureKeyStrings = { "", "" };
    public String[] messageTemplates = new String[0];
    public ProvisionInfo provisionInfo;
    public OauthConfig oauthConfig;

    public BooleanParameter showAppOnPtt = new BooleanParameter(true), startOnPowerUp = new BooleanParameter(true),
            foregroundAppOnFlip = new BooleanParameter(), closeOnFlip = new BooleanParameter(),
            hideTabsInCall = new BooleanParameter(), wholeScreenAsPtt = new BooleanParameter(),
            startCallWithSpeaker = new BooleanParameter(true), allowBluetooth = new BooleanParameter(true),
            activateDndInSilentMode = new BooleanParameter(), activateDndInVibrateMode = new BooleanParameter(),
            missedCallEndlessAlert = new BooleanParameter(), foregroundAppOnIncomingCall = new BooleanParameter(true),
            pttToggle = new BooleanParameter(), enableSurveillanceCall = new BooleanParameter(),
            notifyForAllMissedCalls = new BooleanParameter(true), notifyForAllNewMessages = new BooleanParameter(true),
            disableSoftPtt = new BooleanParameter();
    /** callPriority: 0 none, 1 PTT, 2 voice, 3 current; displayName 1-4 */
    public IntParameter alertCallRingTime = new IntParameter(30), callPriority = new IntParameter(3),
            surveillanceCallBrightness = new IntParameter(0), newMessageAlert = new IntParameter(0),
            newMessageAlertTime = new IntParameter(0), displayName = new IntParameter(1);
    public StringParameter defaultCallee = new StringParameter();
    public SoundProfile defaultSoundProfile = new SoundProfile(), headsetSoundProfile = new SoundProfile();

    public Configuration() {
        featureKeys[20] = true; // FK_ALLOW_PTT
    }

    /** Merges incoming into this: plain values are taken, a setting only when its version is not older. */
    public void copyWithVersionCompare(Configuration incoming) {
        if (incoming != null) {
            merge(this, incoming, false);
        }
    }

    private static void merge(Object to, Object from, boolean all) {
        try {
            for (Field f : to.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Object a = f.get(to), b = f.get(from);
                if (b instanceof Parameter) {
                    if (all || a == null || ((Parameter) b).version >= ((Parameter) a).version) {
                        f.set(to, b.getClass().getConstructor(b.getClass()).newInstance(b));
                    }
                } else if (b instanceof SoundProfile && a != null) {
                    merge(a, b, all);
                } else if (b != null || all) {
                    f.set(to, b);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
