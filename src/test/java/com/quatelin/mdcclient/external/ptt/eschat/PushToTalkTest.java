package com.quatelin.mdcclient.external.ptt.eschat;

import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;

import com.milalia.eptt.android.common.AudPly;
import com.milalia.eptt.android.common.RealVoice;
import com.milalia.eptt.android.service.CoreObserver;
import com.milalia.eptt.android.service.CoreService;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.vocoder.JavaVocoder;
import com.quatelin.mdcclient.Launcher;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.lib.tasks.PTTActivationTask;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.buttons.PTTButton;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Push-to-talk on the engine stand-in (src/test/resources/eptt-standin.properties): the start binds
 * CoreService when the stored settings enable PTT, the activation code is accepted only when the server lists
 * it, the group list arrives, dispatch's own stream plays, and a call is set up, granted the floor on the PTT
 * button (its tone plays; the talk also streams the microphone to dispatch, RMP audio 0x1000) and ended by the
 * server's hang time.
 */
@RunWith(SandboxRunner.class)
public class PushToTalkTest {

    @Test
    public void listedCodeActivatesAndACallIsGrantedTheFloorAndEnds() throws Exception {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setLogonResponse(new LogonResponseInfo());
        anchor.setDriverAsLoggedIn(true);
        DatagramSocket dispatch = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        dispatch.setSoTimeout(5000);
        // the settings an earlier run stored: PTT enabled, the dispatch server at this socket; the
        // activation task retries for TTL x retries seconds
        LWUITActivity.currentActivity = Robolectric.buildActivity(RMMobileActivity.class).get();
        new ConfigStoreHelper().write("77", "127.0.0.1", Integer.toString(dispatch.getLocalPort()), "1", "5", "200000000", "0");
        LWUITActivity.currentActivity = null;
        // the device's sounds (ringtone, beeps) exist and its microphone hears silence, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Launcher.Session.hearSilence();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CoreService.class);
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class, intent).create();
        CoreService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CoreService.class),
                service.onBind(intent));
        StartFixture.start(); // which binds CoreService once it has read the stored settings

        ESChatBridge bridge = ESChatBridge.getInstance();
        waitFor("the bridge bound", () -> bridge.getVoice() != null);
        Vector<String> icons = new Vector<>();
        bridge.addDataChangedListener((type, index) -> icons.add(bridge.getPTTStatusIcon()));

        finish(new PTTActivationTask("XX0000"));
        assertEquals(9, bridge.getObserver().getLastError());
        assertFalse(bridge.isActivated());
        assertNull(bridge.getConfig());

        finish(new PTTActivationTask("PT4711"));
        waitFor("the group list", () -> bridge.getObserver().getList(CoreObserver.GROUP_LIST) != null);
        assertEquals(true, bridge.isActivated());
        assertEquals("PT4711", bridge.getConfig().password);
        assertFalse(bridge.getInCall());
        assertEquals("Idle", bridge.getCallManagerState());
        List groups = bridge.getObserver().getList(CoreObserver.GROUP_LIST);
        assertEquals(1, groups.getEntryCount());
        String group = groups.entries[0].getFullyQualifiedName();
        assertEquals("Dispatch", group);

        // dispatch talks: its stream (8 kHz, 16 bits, mono, head and tail) plays
        AtomicBoolean heard = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> heard.compareAndSet(false, format.getSampleRate() == 8000));
        send(dispatch, "1\u00061\u00061\u00061\u00070\u00078000\u000916\u00091\u0009S\u0009L\u0003" + "A".repeat(800));
        send(dispatch, "3\u00061\u00062\u0003");
        waitFor("the dispatcher heard", heard::get);

        bridge.startAdhocCall(new String[] { group });
        waitFor("the call set up", () -> bridge.getInCall() && bridge.getCall() != null && bridge.getCall().getState() == 4);
        assertEquals(group, bridge.getCall().getTitle());
        assertEquals("ptt", bridge.getPTTStatusIcon());
        // the grant's tone, RealVoice's beeps/floor-grant.pcm, is written to the 16 kHz audio track in the file's
        // little-endian order
        byte[] grantTone = RealVoice.class.getResourceAsStream("beeps/floor-grant.pcm").readAllBytes();
        AtomicBoolean toned = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener(
                (track, audio, format) -> toned.compareAndSet(false, format.getSampleRate() == 16000 && Arrays.equals(audio, grantTone)));
        PTTButton button = TabScreen.getInstance().getPTTPane().getPTTButton();
        StartFixture.onEventThread(() -> { button.pressed(); return null; });
        waitFor("the floor granted", bridge::isFloorGranted);
        waitFor("the grant tone played", toned::get);
        String head = streamFrame(dispatch);
        assertEquals("the talk streams to dispatch: head", '1', head.charAt(0));
        assertEquals("the microphone's 1800 bytes, though dispatch's stream ended", 1800, head.length() - head.indexOf('\u0003') - 1);
        StartFixture.onEventThread(() -> { button.released(); return null; });
        waitFor("the floor idle", () -> !bridge.isFloorGranted());
        String frame;
        while ((frame = streamFrame(dispatch)) != null && frame.charAt(0) != '3') // body parts, then the tail
            ;
        assertEquals("the tail", '3', frame.charAt(0));
        waitFor("the call ended", () -> !bridge.getInCall() && "".equals(bridge.getPTTStatusIcon()));
        assertNull(bridge.getCall());
        assertEquals("[ptt, ]", icons.toString());

        bridge.cleanup(); // as the activity's onDestroy does
        controller.destroy();
        dispatch.close();
    }

    @Test
    public void aTalkersVoicePlaysAsLittleEndianPcm() throws Exception {
        // the engine hands the player a blob of the talker's voice, every sample 0x4000
        JavaVocoder vocoder = new JavaVocoder();
        short[] pcm = new short[vocoder.getPcmInLen()];
        Arrays.fill(pcm, (short) 0x4000);
        Voice.VoiceBlob blob = new Voice.VoiceBlob();
        blob.data = vocoder.encode(vocoder.getNumFrames(), pcm);
        blob.length = blob.data.length;
        AtomicReference<byte[]> played = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            if (audio.length > 1 && (audio[0] != 0 || audio[1] != 0))
                played.compareAndSet(null, audio);
        });
        AudPly player = new AudPly(vocoder, RuntimeEnvironment.getApplication());
        player.start(AudioManager.STREAM_VOICE_CALL);
        player.playVoiceBlob(blob, false);
        waitFor("the voice played", () -> played.get() != null);
        player.stop();
        // the track plays 16-bit PCM little-endian: the low byte first
        assertEquals(0x00, played.get()[0]);
        assertEquals(0x40, played.get()[1]);
    }

    /** The stream header and audio of the next push-to-talk frame (0x1000) the dispatch server receives within 10 s. */
    private static String streamFrame(DatagramSocket dispatch) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            dispatch.receive(p);
            String frame = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
            int body = frame.indexOf('\u0003') + 1;
            if (frame.substring(0, body).split("\u0002")[3].equals("1000"))
                return frame.substring(body, frame.lastIndexOf('\u0005'));
        }
        return null;
    }

    /** A binary push-to-talk frame (0x1000) from the dispatch server to the program's port 1234. */
    private static void send(DatagramSocket dispatch, String body) throws Exception {
        String rest = "\u00029\u000277\u00021000\u00022\u0003" + body + "\u0005";
        int len = rest.length() + 1;
        len += Integer.toString(len + Integer.toString(len).length()).length();
        byte[] data = ("\u0001" + len + rest).getBytes(StandardCharsets.ISO_8859_1);
        dispatch.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1234));
    }

    /** Runs the task as the configuration pane does and waits for it to end. */
    private static void finish(AsyncTask<Void, Void, Void> task) {
        task.execute();
        waitFor("the activation task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }
}
