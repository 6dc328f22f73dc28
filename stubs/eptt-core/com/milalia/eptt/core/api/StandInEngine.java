// Part of the PTT engine stand-in: an in-process engine that also plays the PTT server. It drives the
// service through the observers the way the real engine does, with every step run by a Util timer
// (RealUtil in the program), so steps are serialised on the timer threads and arrive asynchronously.
//
// Settings: class-path resource eptt-standin.properties, each key overridable by a system property:
//   eptt.activationCodes  comma list of the codes the "server" accepts (none: every code is refused)
//   eptt.username, eptt.firstname, eptt.lastname, eptt.userToken   the provisioned user
//   eptt.featureKeys      comma list of FK_ names that are on (FK_ALLOW_PTT is on in any case)
//   eptt.emergencyCall    FK_TOOLBAR_EMERGENCY_CALL value ("0" enables the emergency call)
//   eptt.contacts         comma list of username[:first[:last]]
//   eptt.groups           comma list of group names; eptt.members.<group> comma list of member usernames
//   eptt.incomingCall     a username that calls this user once, eptt.incomingCallDelayMs after registering
//   eptt.stepMs (100), eptt.hangTimeMs (10000)  step delay and idle time after which the server ends a call
package com.milalia.eptt.core.api;

import android.util.Log;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.PerformanceMonitorEvent;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.core.common.WebserviceFailureResponse;
import com.milalia.eptt.core.platform.CallHist;
import com.milalia.eptt.core.platform.DB;
import com.milalia.eptt.core.platform.JsonParser;
import com.milalia.eptt.core.platform.Location;
import com.milalia.eptt.core.platform.Network;
import com.milalia.eptt.core.platform.PerformanceMonitoring;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.core.platform.Voice;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

class StandInEngine implements Main, CallManager, ListManager, LocationManager, MessageManager {
    private static final String TAG = "StandInEngine";
    private static final int CNET = 0;
    /** CallManagerState: 0 Unregistered, 1 Idle, 2 Busy */
    private static final int CM_UNREGISTERED = 0, CM_IDLE = 1, CM_BUSY = 2;

    private final Main.Observer observer;
    private final DB db;
    private final Util util;
    private final Voice voice;
    private final JsonParser json;
    private final Properties settings = new Properties();
    private final PlatformObserver platformObserver = new PlatformObserver();
    private final Random random = new Random();
    private final long step;
    private CallManager.Observer cmObserver;
    private MessageManager.Observer mmObserver;

    /** Bumped by each start and stop, so steps of an earlier session are dropped. */
    private volatile int generation;
    private volatile boolean running;
    private volatile int sessionState, cmState;
    private volatile PttCall call;
    private Configuration config;
    private Location location;
    private PerformanceMonitoring perfMon;
    private final List[] lists = new List[2];
    private int calls, blobsSent, blobsPlayed;
    private LocationInfo lastLocation;

    StandInEngine(Main.Observer observer, DB db, Network network, Util util, Voice voice, JsonParser json) {
        this.observer = observer;
        this.db = db;
        this.util = util;
        this.voice = voice;
        this.json = json;
        try (InputStream in = StandInEngine.class.getClassLoader().getResourceAsStream("eptt-standin.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "settings", e);
        }
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("eptt.")) {
                settings.setProperty(k, System.getProperty(k));
            }
        }
        step = Long.parseLong(get("stepMs", "100"));
        util.registerObserver(t -> t.expired());
        voice.registerObserver(CNET, platformObserver);
        network.registerListener(platformObserver);
        db.registerObserver(platformObserver);
    }

    private String get(String key, String def) {
        return settings.getProperty("eptt." + key, def).trim();
    }

    private String[] list(String key) {
        String v = get(key, "");
        return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
    }

    /** Runs r on a timer thread after ms. */
    private void after(long ms, final Runnable r) {
        util.scheduleTimer(new Util.Timer() {
            @Override
            public void expired() {
                r.run();
            }
        }, ms);
    }

    /** r, dropped if a start or stop comes before it runs. */
    private Runnable inSession(final Runnable r) {
        final int g = generation;
        return () -> {
            if (g == generation) {
                r.run();
            }
        };
    }

    private void session(int state) {
        Log.i(TAG, "session " + SessionState.getName(state));
        sessionState = state;
        observer.sessionStateChange(state);
    }

    // ---- Main: activation, registration ----

    public void provisionActivate(final String code, PlatformInfo info, ServiceStates states) {
        // The service repeats this every 100 ms until activated: one attempt at a time.
        if (!running) {
            running = true;
            generation++;
            after(step, inSession(() -> provision(code)));
        }
    }

    public void startWithProvisionConfig(final Configuration.ProvisionInfo p, PlatformInfo info, ServiceStates states) {
        if (!running) {
            running = true;
            generation++;
            after(step, inSession(() -> provision(p.deviceToken)));
        }
    }

    public void start(final Configuration c, PlatformInfo info, ServiceStates states) {
        if (!running) {
            running = true;
            generation++;
            after(step, inSession(() -> register(c)));
        }
    }

    public void forceRegister() {
        if (running && config != null) {
            generation++;
            after(step, inSession(() -> register(config)));
        }
    }

    private boolean isListed(String code) {
        for (String c : list("activationCodes")) {
            if (c.length() > 0 && c.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /** The "server" provisions a listed code: it sends the configuration document, then registers. */
    private void provision(String code) {
        if (code == null || !isListed(code)) {
            running = false;
            observer.error(9, "Activation code not accepted");
            return;
        }
        Configuration c = new Configuration();
        WebserviceFailureResponse.Failure f = json.parseConfigurationFile(c, configDocument(code));
        if (f != null) {
            running = false;
            observer.error(9, "Configuration failure " + f.code);
            return;
        }
        observer.storeProvisionConfiguration(c.provisionInfo);
        observer.storeUserConfiguration(c);
        register(c);
    }

    private static String q(String s) {
        return s == null ? "null" : '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private String configDocument(String code) {
        StringBuilder fk = new StringBuilder("\"FK_TOOLBAR_EMERGENCY_CALL\":" + q(get("emergencyCall", ""))
                + ",\"FK_TOOLBAR_REQUEST_TO_TALK\":\"\"");
        for (String k : list("featureKeys")) {
            fk.append(',').append(q(k)).append(":true");
        }
        return "{\"clientInfo\":{\"USERNAME\":" + q(get("username", "driver")) + ",\"PASSWORD\":" + q(code)
                + ",\"FIRSTNAME\":" + q(get("firstname", "")) + ",\"LASTNAME\":" + q(get("lastname", ""))
                + ",\"USERTOKEN\":" + q(get("userToken", "1001")) + ",\"SERVERNAME\":\"127.0.0.1\""
                + ",\"SERVERNAME_B\":\"127.0.0.1\",\"SERVERPORT\":\"0\",\"URL\":\"http://127.0.0.1/eptt/ws\""
                + ",\"GLOBALTOKEN\":\"1\"},\"featureKeys\":{" + fk + "},\"provisionInfo\":{\"configUrl\":"
                + "\"http://127.0.0.1/eptt/config\",\"deviceToken\":" + q(code) + "}}";
    }

    /** The challenge is answered with SHA-1 over the password; the server knows the listed codes. */
    private boolean authorized(int seq, int token, byte[] challenge, byte[] response) throws Exception {
        for (String code : list("activationCodes")) {
            for (String pass : new String[] { code, code.toUpperCase() }) {
                MessageDigest d = MessageDigest.getInstance("SHA");
                d.update((byte) seq);
                d.update((byte) (token % 256));
                d.update((byte) (token / 256));
                d.update(pass.getBytes());
                d.update(challenge);
                if (Arrays.equals(d.digest(), response)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void register(Configuration c) {
        config = c;
        session(3);
        int seq = random.nextInt(256);
        byte[] challenge = new byte[16];
        random.nextBytes(challenge);
        boolean ok;
        try {
            ok = authorized(seq, c.userToken, challenge, observer.getChallengeResponse(seq, c.userToken, challenge.clone()));
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            running = false;
            session(1);
            observer.error(20, "Authentication failed");
            return;
        }
        db.storeToken(c.userToken);
        cmState = CM_IDLE;
        session(4);
        deliverLists();
        if (c.featureKeys[7]) {
            observer.featureSupported(0);
        }
        if (c.featureKeys[0] || c.featureKeys[1]) {
            observer.featureSupported(1);
        }
        String caller = get("incomingCall", "");
        if (!caller.isEmpty()) {
            after(Long.parseLong(get("incomingCallDelayMs", "5000")), inSession(() -> incoming(caller)));
        }
    }

    public void stop(boolean unregister) {
        running = false;
        generation++;
        PttCall c = call;
        if (c != null) {
            after(0, () -> c.end(13, true));
        }
        sessionState = 0;
        cmState = CM_UNREGISTERED;
        after(step, () -> observer.sessionStateChange(0));
    }

    public boolean isRunning() {
        return running;
    }

    public int getSessionState() {
        return sessionState;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public String[][] getDebugInfo() {
        return new String[][] { { "PTT engine (stand-in)", null }, { "Session", SessionState.getName(sessionState) },
                { "Calls", "" + calls }, { "Voice blobs sent", "" + blobsSent }, { "Voice blobs played", "" + blobsPlayed },
                { "Location", lastLocation == null ? "none" : lastLocation.latitude + "," + lastLocation.longitude } };
    }

    public void registerObserver(Main.Observer o) {
        // the observer handed to Factory.createMain is the one used
    }

    public CallManager getCallManager() {
        return this;
    }

    public ListManager getListManager() {
        return this;
    }

    public LocationManager getLocationManager() {
        return this;
    }

    public MessageManager getMessageManager() {
        return this;
    }

    public void updateServiceStates() {
        after(step, observer::serviceStateUpdate);
    }

    public void registerLocation(Location l) {
        if (location != null && location != l) {
            location.stopTracking();
        }
        location = l;
        if (l != null) {
            l.registerObserver(platformObserver);
            l.startTracking(config != null && config.featureKeyInts[1] > 0 ? config.featureKeyInts[1] : 60);
        }
    }

    public void registerPerfMon(PerformanceMonitoring p) {
        perfMon = p;
    }

    public void emailSupport(byte[] zip) {
        Log.i(TAG, "emailSupport: " + (zip == null ? 0 : zip.length) + " bytes, no support mailbox here");
    }

    // ---- lists and do-not-disturb ----

    private void deliverLists() {
        StringBuilder contacts = new StringBuilder(), groups = new StringBuilder();
        for (String c : list("contacts")) {
            String[] p = (c + "::").split(":", -1);
            contacts.append(contacts.length() > 0 ? "," : "").append("{\"username\":").append(q(p[0]))
                    .append(",\"firstName\":").append(q(p[1])).append(",\"lastName\":").append(q(p[2])).append('}');
        }
        String[] names = list("groups");
        for (String g : names) {
            groups.append(groups.length() > 0 ? "," : "").append("{\"name\":").append(q(g)).append('}');
        }
        lists[0] = deliver("{\"type\":0,\"name\":\"contacts\",\"entries\":[" + contacts + "]}", 0, "contacts.txt");
        lists[1] = deliver("{\"type\":1,\"name\":\"groups\",\"entries\":[" + groups + "]}", 1, "groups.txt");
        for (int i = 0; i < names.length; i++) {
            StringBuilder m = new StringBuilder();
            for (String u : list("members." + names[i])) {
                m.append(m.length() > 0 ? "," : "").append("{\"username\":").append(q(u)).append('}');
            }
            if (m.length() > 0) {
                deliver("{\"type\":3,\"name\":" + q(names[i]) + ",\"id\":" + i + ",\"entries\":[" + m + "]}", 3,
                        "members-" + i + ".txt");
            }
        }
    }

    /** Parses a list document with the platform's parser, stores it and hands it to the observer. */
    private List deliver(String doc, int type, String file) {
        List l = json.parseListFile(doc, type);
        if (l != null) {
            String packed = json.packListFile(l);
            if (packed != null) {
                db.storeFile(file, packed.getBytes());
            }
            observer.listData(l);
        }
        return l;
    }

    private void setDnd(List l, DndState[] states, boolean clear) {
        for (int i = 0; l != null && i < l.entries.length; i++) {
            List.Entry e = l.entries[i];
            for (int j = 0; e != null && states != null && j < states.length; j++) {
                if (states[j].fqn != null && states[j].fqn.equals(e.getFullyQualifiedName())) {
                    e.dnd = states[j].dndOn;
                }
            }
            if (e != null && clear) {
                e.dnd = false;
            }
        }
        after(step, observer::dndStateChange);
    }

    public void setGroupDnd(DndState[] states) {
        setDnd(lists[1], states, false);
    }

    public void setContactDnd(DndState[] states) {
        setDnd(lists[0], states, false);
    }

    public void clearAllContactAndGroupDnd() {
        setDnd(lists[0], null, true);
        setDnd(lists[1], null, true);
    }

    public void registerObserver(ListManager.Observer o) {
    }

    public void registerObserver(LocationManager.Observer o) {
    }

    // ---- messages: the server holds none ----

    public void registerObserver(MessageManager.Observer o) {
        mmObserver = o;
    }

    public void getMessageList(final int page) {
        after(step, () -> {
            if (mmObserver != null) {
                mmObserver.list(0, 0, page, null);
            }
        });
    }

    public void statusMessage(int mid, int status) {
        Log.i(TAG, "statusMessage " + mid + ": " + status + ", no such message");
    }

    // ---- calls ----

    public void registerObserver(CallManager.Observer o) {
        cmObserver = o;
    }

    public Call getCall(int index) {
        return index == 0 ? call : null;
    }

    public int getState() {
        return cmState;
    }

    public boolean getLastCallWasOverrideCall() {
        return false;
    }

    public void originateAdhocCall(int type, String[] participants) {
        originate(participants, participants.length > 0 ? participants[0] : "");
    }

    public void originateGroupCall(String group) {
        String[] members = list("members." + group);
        originate(members.length > 0 ? members : new String[] { group }, group);
    }

    private Participant[] participants(String[] names, int state) {
        Participant[] p = new Participant[names.length + 1];
        p[0] = new Participant(config != null ? config.username : "", 1);
        for (int i = 0; i < names.length; i++) {
            p[i + 1] = new Participant(names[i], state);
        }
        return p;
    }

    /** Requests while a call is up are ignored (the service starts the default call on every PTT press). */
    private void originate(String[] names, String title) {
        if (call != null) {
            return;
        }
        if (sessionState != 4 || cmObserver == null) {
            if (cmObserver != null) {
                after(step, () -> cmObserver.error(0, 16, "Not registered"));
            }
            return;
        }
        final PttCall c = new PttCall(title, true, participants(names, 1));
        call = c;
        cmState = CM_BUSY;
        after(step, () -> {
            after(step, c::established); // runs after this step: the call is observed before it is established
            cmObserver.call(c);
        });
    }

    /** A call from another user: accepted or refused by the service, then the caller talks once. */
    private void incoming(String from) {
        if (call != null || sessionState != 4) {
            return;
        }
        Participant[] p = participants(new String[] { from }, 2);
        int accept = cmObserver.acceptIncomingCall(false);
        if (accept != 0) {
            PttCall missed = new PttCall(from, false, p);
            missed.history(15, true);
            return;
        }
        PttCall c = new PttCall(from, false, p);
        call = c;
        cmState = CM_BUSY;
        cmObserver.call(c);
        c.established();
        after(step, () -> c.talk(p[1]));
    }

    /** A blob of two filler frames, the layout Opus.fillHole writes: it decodes to silence. */
    private Voice.VoiceBlob silence() {
        Voice.VoiceBlob b = voice.allocateVoiceBlob();
        b.data[0] = 2;
        b.data[1] = 1;
        b.data[2] = 1;
        b.data[3] = 0;
        b.data[4] = 0;
        b.length = 5;
        return b;
    }

    private final class PttCall implements Call {
        private final String title;
        private final boolean mo;
        private final Participant[] participants;
        private final long startMs = System.currentTimeMillis();
        private volatile Call.Observer obs;
        private volatile int state = 1;
        /** 0 idle, 1 granted to this user, 2 taken by another */
        private volatile int floor;
        private volatile boolean floorWanted;

        /** Ends the floor cycle when the recorder reports recordComplete (or after 1 s without it). */
        final Util.Timer idleTimer = new Util.Timer() {
            @Override
            public void expired() {
                if (call == PttCall.this && floor == 1) {
                    floor = 0;
                    participants[0].state = 1;
                    obs.floorIdle();
                    util.scheduleTimer(hangTimer, Long.parseLong(get("hangTimeMs", "10000")));
                }
            }
        };

        /** The server ends a call that stays idle for the hang time. */
        final Util.Timer hangTimer = new Util.Timer() {
            @Override
            public void expired() {
                if (floor == 0) {
                    end(1, true);
                }
            }
        };

        PttCall(String title, boolean mo, Participant[] participants) {
            this.title = title;
            this.mo = mo;
            this.participants = participants;
        }

        void established() {
            if (call == this) {
                state = 4;
                obs.stateChange(4);
                util.scheduleTimer(hangTimer, Long.parseLong(get("hangTimeMs", "10000")));
                if (floorWanted) {
                    grant();
                }
            }
        }

        void grant() {
            if (call != this || state != 4 || !floorWanted || floor == 1) {
                return;
            }
            if (floor == 2) {
                floorWanted = false;
                obs.floorDeny();
                return;
            }
            util.cancelTimer(hangTimer);
            floor = 1;
            participants[0].state = 2;
            obs.floorGrant(0);
            voice.startVoiceRecord(CNET);
        }

        /** The far side takes the floor and talks for ten blobs, played through the voice. */
        void talk(Participant talker) {
            if (call == this) {
                util.cancelTimer(hangTimer);
                floor = 2;
                obs.floorTaken(talker, false);
                voice.startVoicePlayback(CNET);
                play(10);
            }
        }

        void play(final int n) {
            if (call != this) {
                return;
            }
            if (n > 0) {
                if (voice.playVoiceBlob(CNET, silence()) == 0) {
                    blobsPlayed++;
                }
                after(100, () -> play(n - 1));
            } else {
                voice.stopVoicePlayback(CNET);
                floor = 0;
                obs.floorIdle();
                util.scheduleTimer(hangTimer, Long.parseLong(get("hangTimeMs", "10000")));
            }
        }

        void end(int reason, boolean remote) {
            if (call != this) {
                return;
            }
            util.cancelTimer(idleTimer);
            util.cancelTimer(hangTimer);
            if (floor == 1) {
                voice.stopVoiceRecord(CNET);
            } else if (floor == 2) {
                voice.stopVoicePlayback(CNET);
            }
            floor = 0;
            state = 0;
            call = null;
            cmState = sessionState == 4 ? CM_IDLE : CM_UNREGISTERED;
            if (remote && obs != null) {
                obs.stateChange(0);
            }
            if (obs != null) {
                obs.ended(reason);
            }
            history(reason, false);
        }

        void history(int reason, boolean missed) {
            calls++;
            CallHist.Entry e = new CallHist.Entry();
            int n = participants.length - 1;
            e.participants = new String[n];
            e.firstNames = new String[n];
            e.lastNames = new String[n];
            for (int i = 0; i < n; i++) {
                e.participants[i] = participants[i + 1].name;
            }
            e.duration = (int) ((System.currentTimeMillis() - startMs) / 1000);
            e.endReason = reason;
            e.missed = missed;
            e.mobileOriginated = mo;
            e.timestamp = startMs;
            if (observer instanceof CallHist) {
                ((CallHist) observer).addEntry(e);
            }
            if (perfMon != null) {
                PerformanceMonitorEvent ev = new PerformanceMonitorEvent();
                ev.time = startMs;
                ev.name = "callEnd";
                ev.value = reason;
                perfMon.event(ev);
            }
        }

        public void endCall(final int reason) {
            after(step, () -> end(reason, false));
        }

        public void floorRequest() {
            floorWanted = true;
            after(step, this::grant);
        }

        public void floorRelease() {
            floorWanted = false;
            after(step, () -> {
                // a request made after this release (granted by an earlier step) keeps the floor
                if (call == this && floor == 1 && !floorWanted) {
                    voice.stopVoiceRecord(CNET);
                    util.scheduleTimer(idleTimer, 1000);
                }
            });
        }

        public int getCallType() {
            return 0;
        }

        public String getTitle() {
            return title;
        }

        public boolean isMobileOriginated() {
            return mo;
        }

        public Participant[] getParticipants() {
            return participants;
        }

        public int getState() {
            return state;
        }

        public void registerObserver(Call.Observer o) {
            obs = o;
        }
    }

    /** The engine's side of the platform: voice, network, storage and location callbacks. */
    private final class PlatformObserver implements Voice.Observer, Network.Listener, DB.Observer, Location.Observer {
        public void recordedVoiceBlob(Voice.VoiceBlob blob) {
            // the server has nobody else in the call to forward the voice to
            blobsSent++;
            voice.freeVoiceBlob(blob);
        }

        public void voiceBlobBurstComplete() {
        }

        public void recordComplete() {
            PttCall c = call;
            if (c != null && c.floor == 1) {
                util.scheduleTimer(c.idleTimer, 0);
            }
        }

        public void error(int code, String msg) {
            Log.w(TAG, "platform error " + code + ": " + msg);
        }

        public void networkChanged() {
        }

        public void lowerLayerDown(int reason) {
            Log.i(TAG, "lowerLayerDown " + reason);
        }

        public void lowerLayerUp() {
            after(step, observer::lowerLayerUp);
        }

        public void addressForHostname(String host, int type, byte[] address) {
        }

        public void loadFileComplete(byte[] data) {
        }

        public void storeFileComplete() {
        }

        public void locationUpdate(LocationInfo info) {
            lastLocation = info;
        }
    }
}
