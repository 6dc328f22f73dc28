package com.quatelin.mdcclient;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.SplashPane;
import com.sun.lwuit.Button;
import com.sun.lwuit.CheckBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.impl.android.AndroidView;
import com.sun.lwuit.impl.android.LWUITActivity;
import com.sun.lwuit.list.ListCellRenderer;

/**
 * Starts the program as its Android host does, under Robolectric, and lets a person drive it from
 * standard input (not a test). Usage: Launcher PORT [DEVICE-ID]: the device's settings point at the
 * dispatch server on 127.0.0.1:PORT when none are stored yet. Commands, one a line: tap TEXT (the control
 * showing TEXT, or the field labelled TEXT), tap X,Y, type TEXT (into the focused field; \b deletes), back,
 * wait SECONDS, screen, shot FILE.png, quit; the screen is printed after each. End of input quits.
 */
public final class Launcher {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: Launcher PORT [DEVICE-ID]");
			System.exit(2);
		}
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		System.setProperty("mdc.launcher.port", args[0]);
		System.setProperty("mdc.launcher.device", args.length > 1 ? args[1] : "7001");
		Result r = new JUnitCore().run(Session.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		// the program's own threads never end by themselves
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** The session, run inside the sandbox by the project's runner. */
	@RunWith(SandboxRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {

		@Test
		public void run() throws Exception {
			seedWhenCreated(System.getProperty("mdc.launcher.port"), System.getProperty("mdc.launcher.device"));
			RMMobileActivity activity = StartFixture.start();
			StartFixture.waitFor("the splash to end", () -> !(StartFixture.shown() instanceof SplashPane));
			StringBuilder shown = new StringBuilder("(shown since the start:");
			for (DisplayContainer d : StartFixture.shownSinceStart()) {
				shown.append(' ').append(d.getClass().getSimpleName());
			}
			System.out.println(shown + ")");
			screen();
			BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
			Thread reader = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String l; (l = in.readLine()) != null;) {
						lines.add(l);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add("quit");
			}, "stdin");
			reader.setDaemon(true);
			reader.start();
			while (true) {
				String line = lines.poll(10, TimeUnit.MILLISECONDS);
				if (line == null) {
					idle();
					continue;
				}
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				System.out.println("> " + line);
				String word = line.split("\\s+")[0], arg = line.substring(word.length()).trim();
				try {
					if (word.equals("quit")) {
						return;
					} else if (word.equals("tap")) {
						tap(arg);
					} else if (word.equals("type")) {
						type(activity, arg);
					} else if (word.equals("back")) {
						key(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						key(activity, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					} else if (word.equals("wait")) {
						long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
						while (System.currentTimeMillis() < end) {
							idle();
						}
					} else if (word.equals("shot")) {
						shot(activity, arg);
					} else if (!word.equals("screen")) {
						System.out.println("commands: tap TEXT | tap X,Y | type TEXT | back | wait SECONDS | screen | shot FILE.png | quit");
						continue;
					}
				} catch (Exception e) {
					System.out.println("!! " + e);
				}
				screen();
			}
		}

		/** Lets the main looper run what the program posted to it. */
		private static void idle() {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}

		/**
		 * Where no settings are stored yet, stores them as the server settings dialog does (device id,
		 * server 127.0.0.1 and the port, encryption off) once the activity is created, before the
		 * program reads them at its start. The device's sounds play as short clips, and its microphone
		 * hears silence.
		 */
		public static void seedWhenCreated(final String port, final String device) {
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
			hearSilence();
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityPostCreated(Activity a, Bundle b) {
					ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
					if (config.retrieveAppConfigurationData() != null) {
						return;
					}
					config.setDeviceID(device);
					config.setServerIP("127.0.0.1");
					config.setServerPort(port);
					config.setTTL(15);
					config.setRetryLimit(3);
					config.setDeviceProperties(config.getDeviceProperties() & ~0x100L);
					new ConfigStoreHelper().write(config.getDeviceID(), config.getServerIP(), config.getServerPort(), config.getTTLString(),
							config.getRetryLimitString(), Long.toHexString(config.getDeviceProperties()), Long.toHexString(config.getDebugBits()));
					config.setAppConfigurationData();
					System.out.println("(settings stored: device " + device + ", server 127.0.0.1:" + port + ")");
				}

				public void onActivityCreated(Activity a, Bundle b) {
				}

				public void onActivityStarted(Activity a) {
				}

				public void onActivityResumed(Activity a) {
				}

				public void onActivityPaused(Activity a) {
				}

				public void onActivityStopped(Activity a) {
				}

				public void onActivitySaveInstanceState(Activity a, Bundle b) {
				}

				public void onActivityDestroyed(Activity a) {
				}
			});
		}

		/** The device's microphone hears silence, each read taking as long as its 16-bit samples take to speak. */
		public static void hearSilence() {
			ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
				public int readInByteArray(byte[] audio, int offset, int bytes, boolean blocking) {
					return spoken(record, bytes);
				}

				public int readInShortArray(short[] audio, int offset, int samples, boolean blocking) {
					return spoken(record, samples * 2) / 2;
				}
			});
		}

		private static int spoken(AudioRecord record, int bytes) {
			try {
				Thread.sleep(bytes * 1000L / (2 * record.getSampleRate() * record.getChannelCount()));
			} catch (InterruptedException e) {
				return 0;
			}
			return bytes;
		}

		private static void tap(String arg) {
			if (arg.matches("\\d+\\s*,\\s*\\d+")) {
				String[] xy = arg.split("\\s*,\\s*");
				touch(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				return;
			}
			Component c = StartFixture.onEventThread(() -> find(Display.getInstance().getCurrent(), arg));
			if (c == null) {
				throw new IllegalArgumentException("no control with the text \"" + arg + "\"");
			}
			StartFixture.tap(c);
		}

		/** The first visible, enabled control whose text is t (ignoring case). */
		private static Component find(Component c, String t) {
			if (c == null || !c.isVisible()) {
				return null;
			}
			if (c.isEnabled() && t.equalsIgnoreCase(text(c))) {
				// a field's label stands for the field, which follows it
				Container p = c.getParent();
				int i = p == null || c instanceof Button || c instanceof TextArea ? -1 : indexOf(p, c) + 1;
				return i > 0 && i < p.getComponentCount() && p.getComponentAt(i) instanceof TextArea ? p.getComponentAt(i) : c;
			}
			if (c instanceof Form) {
				return find(((Form) c).getContentPane(), t);
			}
			for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
				Component f = find(((Container) c).getComponentAt(i), t);
				if (f != null) {
					return f;
				}
			}
			return null;
		}

		private static int indexOf(Container p, Component c) {
			for (int i = 0; i < p.getComponentCount(); i++) {
				if (p.getComponentAt(i) == c) {
					return i;
				}
			}
			return -1;
		}

		private static String text(Component c) {
			return c instanceof Label ? ((Label) c).getText() : c instanceof TextArea ? ((TextArea) c).getText() : null;
		}

		private static void touch(int x, int y) {
			View v = lwuitView(LWUITActivity.currentActivity.getWindow().getDecorView());
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			StartFixture.onEventThread(() -> null);
		}

		private static View lwuitView(View v) {
			for (int i = 0; !(v instanceof AndroidView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				View found = lwuitView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
			return v instanceof AndroidView ? v : null;
		}

		/** Types as a keyboard does: the key events of each character through the activity's window; a typed \b is the delete key. */
		private static void type(RMMobileActivity activity, String text) {
			String[] parts = text.split("\\\\b", -1);
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					key(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					key(activity, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				}
				for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(parts[i].toCharArray())) {
					key(activity, e);
				}
			}
		}

		private static void key(RMMobileActivity activity, KeyEvent e) {
			activity.dispatchKeyEvent(e);
			StartFixture.onEventThread(() -> null);
		}

		/** A PNG of the activity's window as drawn, the LWUIT view's picture included. */
		private static void shot(RMMobileActivity activity, String file) throws Exception {
			View decor = activity.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			try (OutputStream out = new FileOutputStream(file)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(saved " + file + ", " + b.getWidth() + "x" + b.getHeight() + ")");
		}

		/** Prints the form on screen (a dialog over it too), the pane shown, and each control. */
		private static void screen() {
			System.out.print(StartFixture.onEventThread(() -> {
				StringBuilder sb = new StringBuilder();
				Form f = Display.getInstance().getCurrent();
				DisplayContainer pane = UIController.getInstance().getCurrentDisplay();
				sb.append("== ").append(f == null ? "no form" : f.getClass().getSimpleName() + " \"" + f.getTitle() + "\"")
						.append(", pane ").append(pane == null ? "none" : pane.getClass().getSimpleName()).append('\n');
				if (f != null) {
					print(f.getContentPane(), "  ", sb);
				}
				return sb.toString();
			}));
			System.out.flush();
		}

		private static void print(Component c, String indent, StringBuilder sb) throws ReflectiveOperationException {
			if (!c.isVisible()) {
				return;
			}
			String state = (c.isEnabled() ? "" : " disabled") + (c.hasFocus() ? " focused" : "")
					+ (c instanceof CheckBox && ((CheckBox) c).isSelected() || c instanceof RadioButton && ((RadioButton) c).isSelected() ? " selected" : "");
			String kind = c instanceof TextArea ? "field" : c instanceof Button ? "button" : c instanceof List ? "list" : "label";
			String t = text(c);
			if (c instanceof TabbedPane) {
				// the tab bar, then the selected tab
				Container bar = (Container) ((Container) c).getComponentAt(0);
				sb.append(indent).append("tabs");
				for (int i = 0; i < bar.getComponentCount(); i++) {
					sb.append(i == ((TabbedPane) c).getSelectedIndex() ? " [" : " ").append(text(bar.getComponentAt(i)))
							.append(i == ((TabbedPane) c).getSelectedIndex() ? "]" : "");
				}
				sb.append('\n');
				print(((Container) c).getComponentAt(1), indent, sb);
				return;
			}
			if (t != null && t.length() > 0 || c instanceof TextArea || c instanceof Button) {
				sb.append(indent).append(kind).append(" \"").append(t == null ? "" : t.replace("\n", "\\n")).append('"').append(state).append('\n');
			} else if (c instanceof List) {
				List l = (List) c;
				sb.append(indent).append("list, ").append(l.size()).append(" rows").append(state).append('\n');
				for (int i = 0; i < l.size(); i++) {
					StringBuilder row = new StringBuilder();
					rowText(renderer(l).getListCellRendererComponent(l, l.getModel().getItemAt(i), i, i == l.getSelectedIndex()), row);
					sb.append(indent).append("  ").append(i == l.getSelectedIndex() ? "* " : "- ").append(row.toString().trim()).append('\n');
				}
			}
			for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
				print(((Container) c).getComponentAt(i), indent, sb);
			}
		}

		private static void rowText(Component c, StringBuilder sb) {
			String t = text(c);
			if (t != null && t.trim().length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(t.replace("\n", " ").trim());
			}
			for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
				rowText(((Container) c).getComponentAt(i), sb);
			}
		}

		private static ListCellRenderer renderer(List l) throws ReflectiveOperationException {
			Field f = List.class.getDeclaredField("m_Renderer");
			f.setAccessible(true);
			return (ListCellRenderer) f.get(l);
		}
	}
}
