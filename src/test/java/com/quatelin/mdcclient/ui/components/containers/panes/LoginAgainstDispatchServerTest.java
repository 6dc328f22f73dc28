package com.quatelin.mdcclient.ui.components.containers.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.quatelin.mdcclient.Launcher;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.impl.android.LWUITActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The driver's login through the login pane against the stand-in dispatch server (stubs/dispatch-server,
 * a child process on a loopback port, with its example settings and manifest).
 */
@RunWith(SandboxRunner.class)
public class LoginAgainstDispatchServerTest {

	private Process m_Server;
	private String m_Port;
	private final Vector<String> m_Output = new Vector<String>();

	@Before
	public void startServer() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			m_Port = Integer.toString(s.getLocalPort());
		}
		String dir = "stubs/dispatch-server/";
		// the example settings, with fallback mode allowed (setup flag 0x8000000, a custom tab 1 prompt) and accepted,
		// and a pre-inspection of two pages: a number prompt that must be answered (behaviour 0x40), then a looped
		// one (behaviour 1, Again) with a Notify button (action 1)
		File settings = File.createTempFile("settings", ".txt");
		settings.deleteOnExit();
		ArrayList<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(dir + "example-settings.txt")));
		lines.addAll(Arrays.asList("logon.4 = 8000130", "logon.15 = 1", "fallback.status = 0", "logon.9 = 3:40<07>4:1+5:1",
				"list.4 = 3<07>Odometer<07>2", "list.4 = 4<07>Seal number<07>2", "list.4 = 5<07>Tell dispatch<09>Notify<09>1<07>8"));
		Files.write(settings.toPath(), lines);
		m_Server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				dir + "dispatchstub/DispatchServer.java", m_Port, settings.getPath(), dir + "example-manifest.txt")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(m_Server.getInputStream()));
		String first = out.readLine();
		assertTrue("dispatch server: " + first, first != null && first.startsWith("dispatch stand-in on"));
		Thread drain = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					m_Output.add(line);
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	@After
	public void stopServer() {
		m_Server.destroy();
	}

	@Test
	public void wrongPinStaysOnTheLoginPaneThenTheDriverLogsInAndTheManifestTabListsTheTrips() {
		Launcher.Session.seedWhenCreated(m_Port, "7001");
		StartFixture.start();
		StartFixture.waitFor("the disclaimer", () -> StartFixture.shown() instanceof DisclaimerPane);
		StartFixture.tap(((DisclaimerPane) StartFixture.shown()).getLeftContainer().getButton0());
		// login is enabled once the time sync with the server has put the pane ONLINE
		StartFixture.waitFor("the login pane online", LoginAgainstDispatchServerTest::online);
		// the lists come with the config, so the tabs built at login find the prompt list
		StartFixture.waitFor("the lists", () -> MainAnchorPoint.getAnchor().getConfigData().getPromptsList() != null);

		// a sync that finishes within TimeSync's 30-s lock, which the one that put the pane online took, as
		// Reconnect's does, is retried when the lock ends, and the retry's finish shows the login pane again
		DisplayContainer pane = StartFixture.shown();
		StartFixture.tap(((LoginPane) pane).getLeftContainer().getButton1());
		StartFixture.waitFor("the login pane shown again, online", 60000, () -> StartFixture.shown() != pane && online());

		refusedLogin();

		login("42", "1234");
		preInspection();
		StartFixture.waitFor("the manifest tab", () -> StartFixture.shown() instanceof ManifestPane);
		// the example manifest: two trips, each with a pickup and a drop-off; the list follows the
		// record manager on the LWUIT thread
		StartFixture.waitFor("the four stops listed", () -> MUW_RecordManager.getInstance().getOrderedActiveEndPoints().size() == 4
				&& listed().equals(MUW_RecordManager.getInstance().getOrderedActiveEndPoints()));

		// after a log-off, the next driver's login shows their manifest: driver 1111's fixed run, five stops
		logOff();
		login("1111", "2222");
		sendPreInspection(preInspectionShown());
		StartFixture.waitFor("the manifest tab", () -> StartFixture.shown() instanceof ManifestPane);
		StartFixture.waitFor("the run's five stops listed", () -> MUW_RecordManager.getInstance().getOrderedActiveEndPoints().size() == 5
				&& listed().equals(MUW_RecordManager.getInstance().getOrderedActiveEndPoints()));

		// a refused login offers fallback mode, which the last logon response allows; the server accepts it
		logOff();
		refusedLogin();
		StartFixture.tap(((LoginPane) StartFixture.shown()).getLeftContainer().getButton2());
		StartFixture.waitFor("fallback mode", MainAnchorPoint.getAnchor()::isInFallbackMode);

		// the server answers fallback mode's time syncs: Connection Detected (one shown before the fallback tab
		// is hidden by it; the answer to the sync's next sending shows another), whose OK goes back to the login
		// pane, which the time sync the OK starts puts online (or its retry, when TimeSync's 30-s lock ends)
		StartFixture.waitFor("connectivity detected over the fallback tab", 60000, () -> StartFixture.onEventThread(
				() -> UIController.getInstance().getCurrentDisplay() instanceof PromptPaneNoLeftContainer
						&& Display.getInstance().getCurrent() instanceof BasicLWUITDialog));
		StartFixture.tap(((BasicLWUITDialog) Display.getInstance().getCurrent()).getOKButton());
		StartFixture.waitFor("the login pane online", 60000, LoginAgainstDispatchServerTest::online);
	}

	/** The login pane is shown, no dialog over it, with Login enabled, as the time sync with the server puts it ONLINE. */
	private static boolean online() {
		return StartFixture.onEventThread(() -> {
			DisplayContainer d = UIController.getInstance().getCurrentDisplay();
			return d instanceof LoginPane && ((LoginPane) d).getLeftContainer().getButton0().isEnabled()
					&& !(Display.getInstance().getCurrent() instanceof Dialog);
		});
	}

	/** Driver 42 with a wrong PIN, refused by the server; the refusal's OK goes back to the login pane. */
	private static void refusedLogin() {
		login("42", "9999");
		assertEquals(StringsText.invalidPassword(), StartFixture.closeAlert());
		assertTrue(StartFixture.shown() instanceof LoginPane);
	}

	/**
	 * The pre-inspection after the first login: Send with the odometer empty is refused; Again then adds a seal number
	 * twice, each shown for the driver to type, and the Notify button Again added sends its answer. Back goes to the
	 * odometer's page. Its Send sends every answer.
	 */
	private void preInspection() {
		PromptPane prompts = preInspectionShown();
		StartFixture.tap(prompts.getLeftContainer().getButton0());
		type(answer(prompts, 1), "75");
		StartFixture.tap(prompts.getLeftContainer().getButton0());
		assertEquals("Odometer answer cannot be empty or zero.", StartFixture.closeAlert());
		for (String seal : new String[] { "76", "77" }) {
			StartFixture.tap(prompts.getLeftContainer().getButton2());
			type(answer(prompts, 1), seal);
		}
		StartFixture.tap(answer(prompts, 2));
		StartFixture.waitFor("the notify sent", () -> m_Output.contains("    [1] 101 | 3<07>1"));
		StartFixture.tap(prompts.getLeftContainer().getButton5());
		sendPreInspection(prompts);
		StartFixture.waitFor("the answers sent", () -> m_Output.contains("    [1] 1 | 12345<07>75<09>76<09>77<07>0<09>0<09>0"));
	}

	/** The pre-inspection shown after a login. */
	private static PromptPane preInspectionShown() {
		StartFixture.waitFor("the pre-inspection", () -> StartFixture.shown() instanceof PromptPane);
		return (PromptPane) StartFixture.shown();
	}

	/** Types the odometer on the first page, then Next and Send. */
	private static void sendPreInspection(PromptPane prompts) {
		type(answer(prompts, 0), "12345");
		StartFixture.tap(prompts.getLeftContainer().getButton0());
		StartFixture.tap(prompts.getLeftContainer().getButton0());
	}

	/** The field of the current answer of the pre-inspection's prompt i. */
	private static Component answer(PromptPane prompts, int i) {
		return StartFixture.onEventThread(() -> ((Container) prompts.getPromptHierarchy().getAllPrompts().get(i).getAnswer()).getComponentAt(0));
	}

	/** Logs off as the Exit button of the info pane does, back to the login pane. */
	private static void logOff() {
		MainAnchorPoint.getAnchor().exitApplication();
		StartFixture.waitFor("the login pane", () -> StartFixture.shown() instanceof LoginPane);
	}

	/** The rows of the manifest tab's list, read on the LWUIT thread. */
	private static Vector<Object> listed() {
		return StartFixture.onEventThread(() -> {
			List list = (List) ManifestPane.getInstance().getCentralContainer().getComponentAt(0);
			Vector<Object> l = new Vector<Object>();
			for (int i = 0; i < list.size(); i++) {
				l.add(list.getModel().getItemAt(i));
			}
			return l;
		});
	}

	/** A driver of the example settings in vehicle BUS7, as the driver types them. */
	private static void login(String id, String pin) {
		LoginPane pane = (LoginPane) StartFixture.shown();
		enter(pane.getCentralContainer(), LabelsText.id(), id);
		enter(pane.getCentralContainer(), LabelsText.pin(), pin);
		// within the odometer threshold of the stored reading, so not asked again
		enter(pane.getCentralContainer(), LabelsText.odometer(), "100");
		enter(pane.getCentralContainer(), LabelsText.vehicle(), "BUS7");
		StartFixture.tap(pane.getLeftContainer().getButton0());
	}

	/** Taps the field labelled label, clears it and types text into it. */
	private static void enter(Container fields, String label, String text) {
		type(StartFixture.onEventThread(() -> field(fields, label)), text);
	}

	/** Taps the field, clears it and types text into it. */
	private static void type(Component field, String text) {
		StartFixture.tap(field);
		LWUITActivity.currentActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CLEAR));
		for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			LWUITActivity.currentActivity.dispatchKeyEvent(e);
		}
		StartFixture.onEventThread(() -> null);
	}

	/** The field after the label with this text, as the login pane pairs them. */
	private static Component field(Container c, String label) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponentAt(i);
			if (k instanceof Container && ((Container) k).getComponentCount() == 2 && ((Container) k).getComponentAt(0) instanceof Label
					&& label.equals(((Label) ((Container) k).getComponentAt(0)).getText())) {
				return ((Container) k).getComponentAt(1);
			}
		}
		throw new AssertionError("no field " + label);
	}
}
