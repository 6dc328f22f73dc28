package com.quatelin.mdcclient;

import static org.robolectric.Shadows.shadowOf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfo;
import com.quatelin.mdcclient.peripherals.nfc.APDUReaderCallback;
import com.quatelin.mdcclient.peripherals.qrcodereader.InternalCameraSurface;
import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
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
 * showing TEXT, or the field labelled TEXT), tap X,Y, hold X,Y SECONDS, type TEXT (into the focused field; \b deletes), back,
 * menu, key NAME, wait SECONDS, screen, shot FILE.png, result REQUEST-CODE RESULT-CODE [KEY=VALUE ...],
 * broadcast ACTION [KEY=VALUE ...], pause, resume, beacon NAMESPACE TYPE CONTENT [RSSI], swipe TRACK-DATA (a
 * card through the paired MagTek reader), nfc ACCOUNT (a card tapped on the NFC reader), scan FILE.png (a
 * camera frame of the picture), allow / deny (the answer to the permission dialog, which covers the app until
 * answered), fix LATITUDE LONGITUDE [SPEED [BEARING]] (a fix of the GPS receiver), quit; the screen is
 * printed after each, and each activity or service intent the program started. End of input quits.
 * The device: an in-vehicle tablet's landscape screen, its clock in step with real time, its storage
 * (the app's data and the external storage) and the permissions granted in target/device, kept between runs.
 */
public final class Launcher {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: Launcher PORT [DEVICE-ID]");
			System.exit(2);
		}
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		System.setProperty("mdc.launcher.storage", Paths.get("target", "device").toAbsolutePath().toString());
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
	@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { DeviceClock.class, DeviceServices.class, ReaderLinks.class, FareFixture.Card.class })
	public static class Session {

		private static final String CARD_READER = "00:11:22:33:44:55";

		@Test
		public void run() throws Exception {
			keepClockInStep();
			mountStorage(Paths.get(System.getProperty("mdc.launcher.storage")));
			keepGrants(Paths.get(System.getProperty("mdc.launcher.storage"), "permissions"));
			seedWhenCreated(System.getProperty("mdc.launcher.port"), System.getProperty("mdc.launcher.device"));
			fitCardReaders();
			RMMobileActivity activity = StartFixture.start();
			StartFixture.waitFor("the splash to end", () -> !(StartFixture.shown() instanceof SplashPane));
			StringBuilder shown = new StringBuilder("(shown since the start:");
			for (DisplayContainer d : StartFixture.shownSinceStart()) {
				shown.append(' ').append(d.getClass().getSimpleName());
			}
			System.out.println(shown + ")");
			startedIntents();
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
				if (activity.isFinishing()) {
					// the program ended itself (Exit): Android takes the activity down
					System.out.println("(the program finished its activity)");
					leave(activity);
					return;
				}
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
				if (s_Request != null && word.matches("tap|hold|type|back|menu|key")) {
					System.out.println("(the permission dialog covers the app: allow or deny)");
					continue;
				}
				try {
					if (word.equals("quit")) {
						leave(activity);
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
					} else if (word.equals("hold")) {
						String[] xy = arg.split("[\\s,]+");
						touch(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), (long) (Double.parseDouble(xy[2]) * 1000));
					} else if (word.equals("menu")) {
						press(activity, KeyEvent.KEYCODE_MENU);
					} else if (word.equals("key")) {
						namedKey(activity, arg);
					} else if (word.equals("result")) {
						result(activity, arg);
					} else if (word.equals("broadcast")) {
						broadcast(arg);
					} else if (word.equals("pause")) {
						pause();
					} else if (word.equals("resume")) {
						resume();
					} else if (word.equals("beacon")) {
						beacon(arg);
					} else if (word.equals("swipe")) {
						swipe(arg);
					} else if (word.equals("nfc")) {
						nfc(arg);
					} else if (word.equals("scan")) {
						scan(arg);
					} else if (word.equals("allow") || word.equals("deny")) {
						answer(activity, word.equals("allow"));
					} else if (word.equals("fix")) {
						fix(arg);
					} else if (!word.equals("screen")) {
						System.out.println("commands: tap TEXT | tap X,Y | hold X,Y SECONDS | type TEXT | back | menu | key NAME | wait SECONDS | screen | shot FILE.png"
								+ " | result REQUEST-CODE RESULT-CODE [KEY=VALUE ...] | broadcast ACTION [KEY=VALUE ...] | pause | resume"
								+ " | beacon NAMESPACE TYPE CONTENT [RSSI] | swipe TRACK-DATA | nfc ACCOUNT | scan FILE.png | allow | deny"
								+ " | fix LATITUDE LONGITUDE [SPEED [BEARING]] | quit");
						continue;
					}
				} catch (Exception e) {
					System.out.println("!! " + e);
				}
				idle();
				screen();
			}
		}

		/** Lets the main looper run what the program posted to it; prints the intents it started meanwhile. */
		private static void idle() {
			startedIntents();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			startedIntents();
			SystemClock.sleep(10);
		}

		/**
		 * The device's clock runs with real time: a thread moves Robolectric's clock (SystemClock, the
		 * loopers' delays) on as real time passes, and SystemClock.sleep sleeps (DeviceClock).
		 */
		private static void keepClockInStep() {
			Thread clock = new Thread(() -> {
				long up = SystemClock.uptimeMillis(), start = System.nanoTime();
				while (true) {
					SystemClock.setCurrentTimeMillis(up + (System.nanoTime() - start) / 1000000);
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}, "device clock");
			clock.setDaemon(true);
			clock.start();
		}

		/**
		 * The device's storage in one folder, kept between runs: the app's data folder (files, databases,
		 * preferences) is DIR/data, and the external storage, mounted, is DIR/sdcard.
		 */
		private static void mountStorage(Path dir) throws IOException {
			Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
			// Robolectric made a fresh data folder in its temporary folder; the device's takes its place
			if (Files.exists(data)) {
				try (Stream<Path> made = Files.walk(data)) {
					made.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			Files.createSymbolicLink(data, Files.createDirectories(dir.resolve("data")));
			Path sdcard = Files.createDirectories(dir.resolve("sdcard"));
			ShadowEnvironment.setExternalStorageDirectory(sdcard);
			ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

		/** Each activity the program started since the last call, each service intent (DeviceServices), the toast shown last. */
		private static void startedIntents() {
			ShadowActivity shadow = org.robolectric.Shadows.shadowOf((Activity) LWUITActivity.currentActivity);
			for (ShadowActivity.IntentForResult i; (i = shadow.getNextStartedActivityForResult()) != null;) {
				shadow.getNextStartedActivity();
				if (REQUEST_PERMISSIONS.equals(i.intent.getAction())) {
					s_Request = i.intent;
					s_RequestCode = i.requestCode;
				}
				DeviceServices.s_Started.add(describe(i.requestCode >= 0 ? "activity started for result " + i.requestCode : "activity started", i.intent));
			}
			for (String s; (s = DeviceServices.s_Started.poll()) != null;) {
				System.out.println(s);
			}
			if (ShadowToast.shownToastCount() > s_Toasts) {
				s_Toasts = ShadowToast.shownToastCount();
				System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
		}

		private static int s_Toasts;

		/** (WHAT: action A, component C or package P, data URI, extras {KEY=VALUE, ...}). */
		static String describe(String what, Intent intent) {
			ArrayList<String> parts = new ArrayList<String>();
			if (intent.getAction() != null) {
				parts.add("action " + intent.getAction());
			}
			if (intent.getComponent() != null) {
				parts.add("component " + intent.getComponent().flattenToShortString());
			} else if (intent.getPackage() != null) {
				parts.add("package " + intent.getPackage());
			}
			if (intent.getData() != null) {
				parts.add("data " + intent.getData());
			}
			Bundle extras = intent.getExtras();
			if (extras != null && !extras.isEmpty()) {
				StringBuilder sb = new StringBuilder("extras {");
				for (String k : new TreeSet<String>(extras.keySet())) {
					Object v = extras.get(k);
					sb.append(sb.length() > 8 ? ", " : "").append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
				}
				parts.add(sb.append('}').toString());
			}
			return "(" + what + ": " + String.join(", ", parts) + ")";
		}

		/** A key press (down, up) through the activity's window. */
		private static void press(RMMobileActivity activity, int code) {
			key(activity, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			key(activity, new KeyEvent(KeyEvent.ACTION_UP, code));
		}

		/** A device key by its Android name without KEYCODE_ (DPAD_UP, DPAD_CENTER, CLEAR, ...). */
		private static void namedKey(RMMobileActivity activity, String name) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("no key " + name);
			}
			press(activity, code);
		}

		/**
		 * The other app's answer to a startActivityForResult: REQUEST-CODE RESULT-CODE (-1 or OK, 0 or
		 * CANCELED, ...) and its string extras; with none, no data, as setResult(code) gives.
		 */
		private static void result(RMMobileActivity activity, String arg) {
			java.util.List<String> words = words(arg);
			if (words.size() < 2) {
				throw new IllegalArgumentException("result REQUEST-CODE RESULT-CODE [KEY=VALUE ...]");
			}
			String code = words.get(1).toUpperCase();
			int resultCode = code.equals("OK") ? Activity.RESULT_OK : code.equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(code);
			Intent data = words.size() > 2 ? extras(new Intent(), words.subList(2, words.size())) : null;
			// a stopped activity (pause) comes back for the result as on Android: restarted, the result, resumed
			if (s_Stopped) {
				StartFixture.controller().restart();
			}
			org.robolectric.Shadows.shadowOf(activity).internalCallDispatchActivityResult(null, Integer.parseInt(words.get(0)), resultCode, data);
			if (s_Stopped) {
				StartFixture.controller().resume();
				s_Stopped = false;
			}
		}

		private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
		private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
		/** The permission request that Android's dialog shows, covering the app until answered; null when none is open. */
		private static Intent s_Request;
		private static int s_RequestCode;
		private static Path s_Grants;

		/** The permissions granted on the device (FILE, one a line) are granted again, as they last with the app's install. */
		private static void keepGrants(Path file) throws IOException {
			s_Grants = file;
			if (Files.exists(file)) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Files.readAllLines(file).toArray(new String[0]));
			}
		}

		/**
		 * The driver's answer to the permission dialog: its permissions granted (kept with the device) or
		 * refused, and their results to the activity as Android hands them back (onRequestPermissionsResult).
		 */
		private static void answer(RMMobileActivity activity, boolean allow) throws IOException {
			if (s_Request == null) {
				System.out.println("(no permission request is open)");
				return;
			}
			String[] asked = s_Request.getStringArrayExtra(PERMISSION_NAMES);
			TreeSet<String> granted = new TreeSet<String>(Files.exists(s_Grants) ? Files.readAllLines(s_Grants) : Collections.<String>emptyList());
			int[] results = new int[asked.length];
			Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (allow) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
				granted.addAll(Arrays.asList(asked));
			} else {
				shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
				// a plain refusal, after which Android lets the app ask again (a rationale to show)
				for (String p : asked) {
					shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
				}
				granted.removeAll(Arrays.asList(asked));
			}
			Files.write(s_Grants, granted);
			Intent data = new Intent().putExtra(PERMISSION_NAMES, asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
			s_Request = null;
			shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", s_RequestCode, Activity.RESULT_OK, data);
		}

		/** A system broadcast of ACTION, with string extras, to the receivers registered for it. */
		private static void broadcast(String arg) {
			java.util.List<String> words = words(arg);
			Intent intent = extras(new Intent(words.get(0)), words.subList(1, words.size()));
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}

		/** Words split at spaces; a word in double quotes may hold spaces ("Failure Message=Declined"). */
		private static java.util.List<String> words(String arg) {
			java.util.List<String> words = new ArrayList<String>();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(arg);
			while (m.find()) {
				words.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
			return words;
		}

		private static Intent extras(Intent intent, java.util.List<String> pairs) {
			for (String pair : pairs) {
				int eq = pair.indexOf('=');
				if (eq < 1) {
					throw new IllegalArgumentException("not KEY=VALUE: " + pair);
				}
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
			return intent;
		}

		private static boolean s_Stopped;

		/** The driver switches to another app: the activity is paused and stopped. */
		private static void pause() {
			if (!s_Stopped) {
				StartFixture.controller().pause().stop();
				s_Stopped = true;
			}
		}

		/** The driver comes back: the activity is restarted (onRestart, onStart) and resumed. */
		private static void resume() {
			if (s_Stopped) {
				StartFixture.controller().restart().resume();
				s_Stopped = false;
			}
		}

		/**
		 * The driver leaves the program (quit, end of input), or the program ended itself: as Android does,
		 * the activity is finishing, paused, stopped and destroyed; the process ends when the program ends
		 * it (LWUITActivity's onDestroy), or after 5 s.
		 */
		private static void leave(RMMobileActivity activity) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
			pause();
			StartFixture.controller().destroy();
			long end = System.currentTimeMillis() + 5000;
			while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < end) {
				idle();
			}
		}

		/**
		 * A nearby beacon's message (NAMESPACE, TYPE, CONTENT in hex; an Eddystone-UID beacon is
		 * __reserved_namespace __eddystone_uid NAMESPACE-AND-INSTANCE) sighted at RSSI dBm (default -60),
		 * through the Nearby stand-in to the program's subscriptions. The stand-in's messages carry the
		 * type and content, what the program reads; the namespace goes no further.
		 */
		private static void beacon(String arg) {
			String[] a = arg.split("\\s+");
			if (a.length < 3 || !a[2].matches("([0-9a-fA-F]{2})+")) {
				throw new IllegalArgumentException("beacon NAMESPACE TYPE CONTENT(hex) [RSSI]");
			}
			byte[] content = new byte[a[2].length() / 2];
			for (int i = 0; i < content.length; i++) {
				content[i] = (byte) Integer.parseInt(a[2].substring(2 * i, 2 * i + 2), 16);
			}
			Nearby.Messages.deliver(new Message(content, a[1]), a.length > 3 ? Integer.parseInt(a[3]) : -60);
		}

		/**
		 * A fix of the device's GPS receiver (LATITUDE LONGITUDE in degrees, SPEED in m/s, BEARING in
		 * degrees) through LocationManager as the receiver gives it: a location of the GPS provider (its
		 * listeners, the fused provider's among them) and its NMEA sentence (RMC) to the NMEA listeners.
		 */
		private static void fix(String arg) {
			String[] a = arg.split("\\s+");
			if (a.length < 2) {
				throw new IllegalArgumentException("fix LATITUDE LONGITUDE [SPEED [BEARING]]");
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			fix.setLatitude(Double.parseDouble(a[0]));
			fix.setLongitude(Double.parseDouble(a[1]));
			fix.setAccuracy(5);
			if (a.length > 2) {
				fix.setSpeed(Float.parseFloat(a[2]));
			}
			if (a.length > 3) {
				fix.setBearing(Float.parseFloat(a[3]));
			}
			double lat = Math.abs(fix.getLatitude()), lon = Math.abs(fix.getLongitude());
			String rmc = String.format(Locale.US, "GPRMC,%1$tH%1$tM%1$tS.00,A,%2$02d%3$07.4f,%4$s,%5$03d%6$07.4f,%7$s,%8$.1f,%9$.1f,%1$td%1$tm%1$ty,,,A",
					Instant.ofEpochMilli(fix.getTime()).atOffset(ZoneOffset.UTC), (int) lat, (lat - (int) lat) * 60,
					fix.getLatitude() < 0 ? "S" : "N", (int) lon, (lon - (int) lon) * 60, fix.getLongitude() < 0 ? "W" : "E",
					fix.getSpeed() / 0.5144445f, fix.getBearing());
			int sum = 0;
			for (char c : rmc.toCharArray()) {
				sum ^= c;
			}
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(fix);
			shadowOf(lm).simulateNmeaMessage(String.format("$%s*%02X", rmc, sum), fix.getTime());
			idleFor(200);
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
				touch(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), 0);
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
				for (Component p : parts((Form) c)) {
					Component f = find(p, t);
					if (f != null) {
						return f;
					}
				}
				return null;
			}
			for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
				Component f = find(((Container) c).getComponentAt(i), t);
				if (f != null) {
					return f;
				}
			}
			return null;
		}

		/** A form's parts below its title: the content pane, and a dialog's row of command buttons (the menu). */
		@SuppressWarnings("unchecked")
		private static java.util.List<Component> parts(Form f) {
			try {
				Field kids = Container.class.getDeclaredField("m_Kids");
				kids.setAccessible(true);
				java.util.List<Component> parts = new ArrayList<Component>((java.util.List<Component>) kids.get(f));
				parts.remove(f.getTitleArea());
				return parts;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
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

		/** A touch at X,Y, held for the given time (push-to-talk's button is held while the driver talks). */
		private static void touch(int x, int y, long held) {
			View v = lwuitView(LWUITActivity.currentActivity.getWindow().getDecorView());
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			idleFor(held);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + held, MotionEvent.ACTION_UP, x, y, 0));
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

		/** The device's card readers: a MagTek reader paired over Bluetooth, and the NFC chip. */
		private static void fitCardReaders() {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice reader = adapter.getRemoteDevice(CARD_READER);
			shadowOf(reader).setName("MAGTEK eDynamo");
			// a paired device has its class (a peripheral, no audio), which push-to-talk's headset scan reads
			Parcel peripheral = Parcel.obtain();
			peripheral.writeInt(BluetoothClass.Device.Major.PERIPHERAL);
			peripheral.setDataPosition(0);
			shadowOf(reader).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(peripheral));
			shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		}

		/**
		 * A card swiped through the paired MagTek reader, which sends its tracks, ended by a carriage return,
		 * over the serial link the program has open to it.
		 */
		private static void swipe(String tracks) throws Exception {
			BluetoothSocket link = ReaderLinks.s_Newest;
			if (link == null || !link.isConnected()) {
				System.out.println("(no connection to the reader is open)");
				return;
			}
			shadowOf(link).getInputStreamFeeder().write((tracks + "\r").getBytes(StandardCharsets.US_ASCII));
			idleFor(1000);
		}

		/**
		 * A card tapped on the NFC reader while the program has it in reader mode. The card answers the
		 * select as the listening callback reads it: the account as text, or (APDUReaderCallback) a payment
		 * capsule with the account as its id, encrypted for this device, valid for a day.
		 */
		private static void nfc(String account) throws Exception {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
			Field listening = ShadowNfcAdapter.class.getDeclaredField("readerCallback");
			listening.setAccessible(true);
			Object callback = shadowOf(adapter).isInReaderMode() ? listening.get(shadowOf(adapter)) : null;
			if (callback == null) {
				System.out.println("(no reader is listening)");
				return;
			}
			byte[] data = account.getBytes(StandardCharsets.UTF_8);
			if (callback instanceof APDUReaderCallback) {
				FareInfo capsule = new FareInfo();
				capsule.setId(Long.parseLong(account));
				capsule.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
				data = capsule.getBase64EncodedEncryptedString().getBytes(StandardCharsets.US_ASCII);
			}
			FareFixture.Card.tap(data).join(10000);
			idleFor(500);
		}

		/**
		 * The open camera's preview delivers a frame of the picture in FILE (scaled to fit, on white); the
		 * camera's surface is created first if Android has not yet done so. An Android dialog shown is named.
		 */
		private static void scan(String file) throws Exception {
			InternalCameraSurface surface = QRScanViewHandler.getInstance().getInternalCameraSurface();
			if (surface == null) {
				System.out.println("(no camera is open)");
				return;
			}
			Field open = InternalCameraSurface.class.getDeclaredField("mCamera");
			open.setAccessible(true);
			if (open.get(surface) == null) {
				for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
					c.surfaceCreated(surface.getHolder());
				}
			}
			Camera camera = (Camera) open.get(surface);
			Camera.Size size = camera.getParameters().getPreviewSize();
			BufferedImage picture = ImageIO.read(new File(file));
			if (picture == null) {
				throw new IllegalArgumentException("no picture in " + file);
			}
			BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = frame.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, size.width, size.height);
			double k = Math.min((double) size.width / picture.getWidth(), (double) size.height / picture.getHeight());
			int w = (int) (picture.getWidth() * k), h = (int) (picture.getHeight() * k);
			g.drawImage(picture, (size.width - w) / 2, (size.height - h) / 2, w, h, null);
			g.dispose();
			int[] rgb = frame.getRGB(0, 0, size.width, size.height, null, 0, size.width);
			// NV21, the preview format: the luminance plane, then the chroma (grey)
			byte[] nv21 = new byte[rgb.length * 3 / 2];
			Arrays.fill(nv21, rgb.length, nv21.length, (byte) 128);
			for (int i = 0; i < rgb.length; i++) {
				nv21[i] = (byte) (((rgb[i] >> 16 & 255) * 299 + (rgb[i] >> 8 & 255) * 587 + (rgb[i] & 255) * 114) / 1000);
			}
			shadowOf(camera).invokePreviewCallback(nv21);
			System.out.println("(camera frame " + size.width + "x" + size.height + " from " + file + ")");
			idleFor(2000);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				StringBuilder texts = new StringBuilder();
				viewTexts(d.getWindow().getDecorView(), texts);
				System.out.println("(Android dialog on show:" + texts + ")");
			}
		}

		private static void viewTexts(View v, StringBuilder sb) {
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
				sb.append(v instanceof android.widget.Button ? " button \"" : " \"").append(((TextView) v).getText()).append('"');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				viewTexts(((ViewGroup) v).getChildAt(i), sb);
			}
		}

		private static void idleFor(long millis) {
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end) {
				idle();
			}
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
				for (Component p : f == null ? new ArrayList<Component>() : parts(f)) {
					print(p, "  ", sb);
				}
				return sb.toString();
			}));
			if (s_Request != null) {
				System.out.println("(the permission dialog covers it, request " + s_RequestCode + ": allow or deny)");
			}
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

	/** The device's SystemClock.sleep: it sleeps (Robolectric's only moves its clock on). */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class DeviceClock extends ShadowPausedSystemClock {

		@Implementation
		protected static void sleep(long ms) {
			// as Android's: interrupts do not cut it short, and are kept
			boolean interrupted = false;
			for (long end = System.nanoTime() + ms * 1000000, left = ms; left > 0; left = (end - System.nanoTime()) / 1000000) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The paired reader's serial links: each socket the program asks for is a new one, as on a device
	 * (Robolectric's hands every caller the same socket, closed with the first connection). A swipe goes
	 * to the newest.
	 */
	@Implements(BluetoothDevice.class)
	public static class ReaderLinks extends ShadowBluetoothDevice {
		static volatile BluetoothSocket s_Newest;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Robolectric's checks the permission
			super.createRfcommSocketToServiceRecord(uuid);
			s_Newest = Shadow.newInstanceOf(BluetoothSocket.class);
			return s_Newest;
		}
	}

	/**
	 * The device's services, which Robolectric only records: a service of the program's own (one its
	 * manifest declares) is created on its first start or bind, gets onStartCommand for each start, and
	 * its binder goes to each connection bound to it, on the main thread as on a device. Other apps'
	 * services are recorded as before. Each service intent the program starts or binds is noted for the
	 * start to print.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class DeviceServices extends ShadowContextImpl {
		static final Queue<String> s_Started = new ConcurrentLinkedQueue<String>();
		private static final Map<ComponentName, Service> s_Running = new HashMap<ComponentName, Service>();
		private static final Map<Intent.FilterComparison, IBinder> s_Binders = new HashMap<Intent.FilterComparison, IBinder>();
		private static int s_StartId;

		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			s_Started.add(Session.describe("service started", intent));
			ComponentName own = own(intent);
			if (own == null) {
				return super.startService(intent);
			}
			new Handler(Looper.getMainLooper()).post(() -> running(own, intent).onStartCommand(intent, 0, ++s_StartId));
			return own;
		}

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			s_Started.add(Session.describe("service bound", intent));
			ComponentName own = own(intent);
			if (own == null) {
				return super.bindService(intent, connection, flags);
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				Service s = running(own, intent);
				Intent.FilterComparison key = new Intent.FilterComparison(intent);
				if (!s_Binders.containsKey(key)) {
					s_Binders.put(key, s.onBind(intent));
				}
				connection.onServiceConnected(own, s_Binders.get(key));
			});
			return true;
		}

		/** The program's own service the intent names, or null. */
		private static ComponentName own(Intent intent) {
			Application app = RuntimeEnvironment.getApplication();
			ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
			return r == null || r.serviceInfo == null || !app.getPackageName().equals(r.serviceInfo.packageName) ? null
					: new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
		}

		/** The running service, created (onCreate) when it is not running yet. */
		@SuppressWarnings("unchecked")
		private static Service running(ComponentName name, Intent intent) {
			Service s = s_Running.get(name);
			if (s == null) {
				try {
					ServiceController<? extends Service> c = Robolectric.buildService(
							(Class<? extends Service>) Class.forName(name.getClassName(), true, RuntimeEnvironment.getApplication().getClassLoader()), intent);
					s_Running.put(name, s = c.get());
					c.create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			return s;
		}
	}
}
