/*
 * Stand-in for the dispatch server the driver terminal talks to over UDP.
 * A separate plain-JDK program: it uses none of the terminal's classes. It listens on 127.0.0.1 at the
 * port given on its command line and sends to the client's address at the client's fixed listening
 * port 1234. It answers from a settings file and a manifest file (see README.md) and from operator
 * lines on standard input; it prints every frame it receives and sends.
 *
 * Encryption: when device property bit 0x100 is set, the terminal RSA-encrypts every datagram with the
 * keys of its ConfigData. That bit is off unless set in the terminal's server settings (encryption
 * option) or device properties; this stand-in reads and writes plain frames only, so run the terminal
 * with encryption off.
 *
 * Usage: java dispatchstub.DispatchServer PORT SETTINGS-FILE MANIFEST-FILE
 */
package dispatchstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer
{
	private static final int CLIENT_PORT = 1234;
	private static final String NAMES = "1 Login,2 Position,3 Logoff,4 ManifestAction,5 ManifestResponse,6 DriverAction,"
		+ "7 Canned,8 DriverResponse,a DebugEcho,b PeripheralStatus,c SAPRES,d Signature,e CancelRemainingTrips,"
		+ "f FallbackLogin/Beacon,10 LogonResponse,20 ListItems,30 Text,40 MUW,50 DispatchResponse,60 ManifestPerformance,"
		+ "70 HoneyDo,80 MUWStatusUpdate,c0 MUWListSize,d0 ConfigResponse,f0 FallbackResponse,100 ACK,400 TimeSyncRequest,"
		+ "500 TimeSyncResponse,700 PasswordRequest,800 PasswordResponse,900 HeartbeatRequest,a00 HeartbeatResponse,"
		+ "b00 ConfigRequest,1000 PTT,2000 DriverSwap";
	private static final String HELP = "commands: msg FLAGS TEXT (FLAGS: p popup, r response required, y yes/no, n not to mailbox, - none)"
		+ " | status KIND ID INSTANCE FLAGS STOP1 STOP2 (- = empty) | sa SECONDS | signoff | signin ID PIN [VEHICLE]"
		+ " | manifest | send CODEHEX FLAGSHEX BODY | raw FRAME | quit   (<xx> = control byte xx in hex)";

	private final DatagramSocket m_Socket;
	private final Map<String, List<String>> m_Settings;
	private final File m_ManifestFile;
	private final Charset m_Charset;
	private final Map<String, String> m_Names = new HashMap<>();
	// starts from the clock so that a restarted server does not repeat the tags the client remembers
	private int m_Tag = (int) (System.currentTimeMillis() / 1000 % 1000000);
	private int m_Instance;
	private InetAddress m_ClientAddr;
	private String m_DeviceId;
	private String m_Driver = "";

	public static void main(String[] args) throws Exception
	{
		if (args.length != 3)
		{
			System.err.println("usage: java dispatchstub.DispatchServer PORT SETTINGS-FILE MANIFEST-FILE");
			System.exit(2);
		}
		DispatchServer server = new DispatchServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		Thread receiver = new Thread(server::receiveLoop, "receiver");
		receiver.setDaemon(true);
		receiver.start();
		server.operatorLoop();
	}

	DispatchServer(int port, File settings, File manifest) throws IOException
	{
		m_Settings = new HashMap<>();
		for (String[] kv : readPairs(settings))
			m_Settings.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv[1]);
		m_ManifestFile = manifest;
		m_Charset = Charset.forName(setting("charset", "US-ASCII"));
		for (String n : NAMES.split(","))
			m_Names.put(n.substring(0, n.indexOf(' ')), n.substring(n.indexOf(' ') + 1));
		m_Socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		System.out.println("dispatch stand-in on " + m_Socket.getLocalSocketAddress() + ", replies go to client port " + CLIENT_PORT);
		System.out.println(HELP);
	}

	/** key = value lines; # starts a comment line; <xx> in a value stands for the control byte xx. */
	private static List<String[]> readPairs(File file) throws IOException
	{
		List<String[]> pairs = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("["))
				pairs.add(new String[] {"[", ""});
			else if (!line.startsWith("#") && eq > 0)
				pairs.add(new String[] {line.substring(0, eq).trim(), decode(line.substring(eq + 1).trim())});
		}
		return pairs;
	}

	private static String decode(String s)
	{
		Matcher m = Pattern.compile("<([0-9a-fA-F]{2})>").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(sb);
		return sb.toString();
	}

	private static String show(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(c < 0x20 ? String.format("<%02x>", (int) c) : String.valueOf(c));
		return sb.toString();
	}

	private List<String> list(String key)
	{
		return m_Settings.getOrDefault(key, Collections.emptyList());
	}

	private String setting(String key, String dflt)
	{
		List<String> values = list(key);
		return values.isEmpty() ? dflt : values.get(values.size() - 1);
	}

	private static String at(String[] a, int i)
	{
		return i < a.length ? a[i] : "";
	}

	private static String[] fields(String[] sections, int i)
	{
		return at(sections, i).split("\6", -1);
	}

	/** Readable form: code name, tag, device id, flags, then the sections with their fields. */
	private void print(String dir, String frame)
	{
		int sox = frame.indexOf(3);
		String[] h = frame.substring(1, Math.max(sox, 1)).split("\2", -1);
		if (!frame.startsWith("\1") || sox < 0 || h.length < 5)
		{
			System.out.println(dir + " not a frame: " + show(frame));
			return;
		}
		StringBuilder sb = new StringBuilder(dir).append(' ').append(m_Names.getOrDefault(h[3], "?")).append(" 0x").append(h[3])
			.append(" tag ").append(h[1]).append(" device ").append(h[2]).append(" flags 0x").append(h[4]);
		if (!h[0].equals(String.valueOf(frame.length())))
			sb.append(" (LEN ").append(h[0]).append(", frame has ").append(frame.length()).append(')');
		String body = body(frame, sox);
		if ((Integer.parseInt(h[4], 16) & 2) != 0)
			sb.append("\n    binary payload, ").append(body.length()).append(" chars");
		else
		{
			String[] sections = body.split("\4", -1);
			for (int i = 0; i < sections.length; i++)
				sb.append("\n    [").append(i).append("] ").append(show(sections[i].replace("\6", " | ")));
		}
		System.out.println(sb);
	}

	private static String body(String frame, int sox)
	{
		return frame.substring(sox + 1, frame.length() - (frame.endsWith("\5") ? 1 : 0));
	}

	private synchronized void sendFrame(String frame)
	{
		if (m_ClientAddr == null)
		{
			System.out.println("!! no client has been heard from yet");
			return;
		}
		try
		{
			byte[] data = frame.getBytes(m_Charset);
			m_Socket.send(new DatagramPacket(data, data.length, m_ClientAddr, CLIENT_PORT));
			print(">> " + m_ClientAddr.getHostAddress(), frame);
			if (data.length > 1200)
				System.out.println("!! frame longer than the client's 1200-byte buffer");
		}
		catch (IOException e)
		{
			System.out.println("!! send failed: " + e);
		}
	}

	/** Frames a body as the terminal's AbstractMessage.setMsgLength does: LEN counts the whole frame, its own digits included. */
	private synchronized void send(int code, int flags, String body)
	{
		StringBuilder sb = new StringBuilder().append('\1').append('\2').append(++m_Tag).append('\2').append(m_DeviceId)
			.append('\2').append(Integer.toHexString(code)).append('\2').append(Integer.toHexString(flags))
			.append('\3').append(body).append('\5');
		int n = sb.length(), digits = String.valueOf(n).length();
		if (String.valueOf(n + digits).length() > digits)
			digits++;
		sendFrame(sb.insert(1, n + digits).toString());
	}

	private void receiveLoop()
	{
		byte[] buf = new byte[65536];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				m_Socket.receive(p);
				handle(p.getAddress(), new String(buf, 0, p.getLength(), m_Charset));
			}
			catch (Exception e)
			{
				System.out.println("!! " + e);
			}
		}
	}

	private void handle(InetAddress from, String raw)
	{
		int end = raw.indexOf(5), sox = raw.indexOf(3);
		String frame = end > sox && sox > 0 ? raw.substring(0, end + 1) : raw;
		print("<< " + from.getHostAddress(), frame);
		String[] h = frame.substring(1, Math.max(sox, 1)).split("\2", -1);
		if (!frame.startsWith("\1") || sox < 0 || h.length < 5)
			return;
		int tag = Integer.parseInt(h[1]), code = Integer.parseInt(h[3], 16), flags = Integer.parseInt(h[4], 16);
		String[] sec = body(frame, sox).split("\4", -1);
		synchronized (this)
		{
			m_ClientAddr = from;
			m_DeviceId = h[2];
		}
		// the terminal takes an ACK to a time sync or password request as "old server"
		if ((flags & 1) != 0 && code != 0x400 && code != 0x700)
			send(0x100, 0, String.valueOf(tag));
		long now = System.currentTimeMillis();
		switch (code)
		{
			case 0x400:
				send(0x500, 0, tag + "\6" + Long.toHexString(now));
				break;
			case 0x900:
				String recovery = setting("heartbeat.recovery", null);
				send(0xa00, 0, at(fields(sec, 0), 0) + "\6" + Long.toHexString(Long.parseLong(at(fields(sec, 0), 1))) + "\6"
					+ Long.toHexString(now) + (recovery == null ? "" : "\6" + recovery));
				break;
			case 0xb00:
				// the lists go with the config, so that the terminal has them stored when it builds
				// its tabs (custom tabs read the prompt list) at login
				send(0xd0, 1, logonBody(0));
				sendLists();
				break;
			case 0x1:
			case 0x2000:
				login(fields(sec, 1));
				break;
			case 0xf:
				// code 15 without the ACK flag is a beacon report
				if ((flags & 1) != 0)
					send(0xf0, 1, setting("fallback.status", "1"));
				break;
			case 0x700:
				password(at(sec, 0));
				break;
			case 0x6:
				if (fields(sec, 1)[0].equals("0") && (setupFlags() & 0x20) != 0)
					send(0x50, 1, "0\6" + approval("break.approve") + "\6" + at(fields(sec, 1), 2));
				break;
			case 0xe:
				// after a second, as the terminal first takes its counts to wait for a change
				new Thread(() -> {
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						return;
					}
					cancelRemainingStops(fields(sec, 0));
				}).start();
				break;
			case 0x4:
				String[] event = fields(sec, 2);
				// the terminal reads the record id and keys the answer to it as a trip's (id * 10)
				if (at(event, 2).equals("3") && (setupFlags() & 0x10) != 0)
					send(0x50, 1, "1\6" + approval("noshow.approve") + "\6" + event[1]);
				break;
			default:
				break;
		}
	}

	private int setupFlags()
	{
		return Integer.parseInt(setting("logon.4", "0"), 16);
	}

	private String approval(String key)
	{
		String value = setting(key, "no");
		return value.equals("yes") ? "1" : value.equals("no") ? "0" : value;
	}

	/** Logon/config response: the status, then fields 1..35 from the settings (logon.N). */
	private String logonBody(int status)
	{
		StringBuilder sb = new StringBuilder().append(status);
		for (int i = 1; i <= 35; i++)
			sb.append('\6').append(setting("logon." + i, ""));
		return sb.toString();
	}

	/** Login section: id, PIN<07>PIN type, driver type, tests, outcomes, vehicle. */
	private void login(String[] f)
	{
		String id = at(f, 0), pin = at(f, 1).split("\7", -1)[0], vehicle = at(f, 5);
		int status = 1;
		for (String d : list("driver"))
		{
			String[] idPin = d.split("\\s+");
			if (idPin[0].equals(id))
				status = at(idPin, 1).equals(pin) ? 0 : 2;
		}
		if (status == 0 && !list("vehicle").isEmpty() && !list("vehicle").contains(vehicle))
			status = 10;
		send(0x10, 1, logonBody(status));
		if (status == 0)
		{
			m_Driver = id;
			new Thread(() -> {
				// lets the terminal store the logon response: until then it drops other frames
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					return;
				}
				sendListsAndManifest();
			}).start();
		}
	}

	/** The lists list.0 .. list.5. */
	private void sendLists()
	{
		for (int t = 0; t <= 5; t++)
			if (!list("list." + t).isEmpty())
				send(0x20, 1, t + "\4" + String.join("\6", list("list." + t)));
	}

	/** The lists, then 0xc0 with the trip count and one 0x40 per trip of the manifest file. */
	private void sendListsAndManifest()
	{
		sendLists();
		List<List<String>> trips = records();
		if (trips == null)
			return;
		send(0xc0, 1, String.valueOf(trips.size()));
		for (List<String> trip : trips)
			send(0x40, 1, String.join("\6", trip));
	}

	/** The records of the manifest file for the driver logged in, or null when the file can't be read. */
	private List<List<String>> records()
	{
		List<List<String>> trips = new ArrayList<>();
		try
		{
			List<String[]> pairs = readPairs(m_ManifestFile);
			pairs.add(new String[] {"[", ""});
			List<String> record = null;
			for (String[] kv : pairs)
			{
				if (!kv[0].equals("["))
				{
					int n = Integer.parseInt(kv[0]);
					while (record.size() <= n)
						record.add("");
					record.set(n, kv[1]);
					continue;
				}
				// a record for another driver (field 60) is not sent
				if (record != null && (record.get(60).isEmpty() || record.get(60).equals(m_Driver)))
					trips.add(record);
				record = new ArrayList<>(Collections.nCopies(66, ""));
			}
		}
		catch (Exception e)
		{
			System.out.println("!! manifest file: " + e);
			return null;
		}
		return trips;
	}

	/** Sort order of a record's last stop as the terminal orders stops: its sort field, else its stop time. */
	private static long sortOf(List<String> record, int field)
	{
		String sort = record.get(field), time = record.get(field - 8);
		if (!sort.isEmpty())
			return Long.parseLong(sort);
		return time.matches("\\d{4}") ? Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2)) * 60 : 0;
	}

	/**
	 * Cancel remaining stops (0xe) names the record of the terminal's next stop. The records of that
	 * run (the fixed run, kind 5, whose start and end sort around it) from that stop on are deleted
	 * (0x40 with flag 2), then a text to the mailbox names them: the terminal waits for a change.
	 */
	private void cancelRemainingStops(String[] event)
	{
		List<List<String>> records = records();
		if (records == null)
			return;
		List<String> next = null;
		for (List<String> r : records)
			if (r.get(0).equals(at(event, 0)) && r.get(1).equals(at(event, 1)))
				next = r;
		if (next == null)
		{
			System.out.println("!! cancel remaining stops: no record " + at(event, 0) + "/" + at(event, 1) + " in the manifest");
			return;
		}
		long from = sortOf(next, 37), to = Long.MAX_VALUE;
		String run = "";
		for (List<String> r : records)
			if (r.get(0).equals("5") && sortOf(r, 25) <= from && from <= sortOf(r, 37))
			{
				to = sortOf(r, 37);
				run = " of run " + r.get(1);
			}
		List<String> names = new ArrayList<>();
		for (List<String> r : records)
			if (!r.get(0).equals("5") && from <= sortOf(r, 37) && sortOf(r, 37) <= to)
			{
				send(0x40, 1, r.get(0) + "\6" + r.get(1) + "\6" + r.get(2) + "\6" + r.get(3) + "\6" + "2");
				names.add(r.get(31).isEmpty() ? r.get(1) : r.get(31));
			}
		send(0x30, 1, ++m_Instance + "\6Stops cancelled" + run + ": " + String.join(", ", names) + "\6" + 0);
	}

	/** 0x800: Base64(4-byte salt + SHA-1(salt + mangle(MAC + "," + admin password))), as AdminPasswordDialog checks it. */
	private void password(String mac)
	{
		String pw = setting("admin.password", null);
		if (pw == null)
		{
			System.out.println("!! no admin.password in the settings: password request not answered");
			return;
		}
		final String before = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		final String after = "eMsDp5XAtNngEGy6LYaO41ioSqCZ7Frj0I9dTuPmJ8bUvkxHhBVwcQWf2KlRz3";
		try
		{
			byte[] out = new byte[24];
			new SecureRandom().nextBytes(out);
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(out, 0, 4);
			for (char c : (mac + "," + pw).toCharArray())
			{
				int v = before.indexOf(c) >= 0 ? after.charAt(before.indexOf(c)) : c;
				sha.update((byte) (v >= 126 ? (v - 32) % 95 + 32 : v));
			}
			System.arraycopy(sha.digest(), 0, out, 4, 20);
			send(0x800, 0, Base64.getEncoder().encodeToString(out));
		}
		catch (Exception e)
		{
			System.out.println("!! " + e);
		}
	}

	private void operatorLoop() throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
		{
			String[] w = line.trim().split("\\s+", 2);
			String arg = at(w, 1);
			String[] a = arg.split("\\s+");
			try
			{
				switch (w[0])
				{
					case "":
						break;
					case "quit":
						System.exit(0);
						break;
					case "msg":
						int flags = 0;
						for (char c : a[0].toCharArray())
							flags |= "pryn".indexOf(c) >= 0 ? 1 << "pryn".indexOf(c) : 0;
						send(0x30, 1, ++m_Instance + "\6" + decode(at(arg.split("\\s+", 2), 1)) + "\6" + flags);
						break;
					case "status":
						send(0x80, 1, String.join("\6", a).replaceAll("(^|\6)-(?=\6|$)", "$1"));
						break;
					case "sa":
						send(0x60, 1, Long.toHexString(System.currentTimeMillis() / 1000) + "\6" + a[0] + "\6\6\6\6");
						break;
					case "signoff":
						send(0x70, 1, "5\6");
						break;
					case "signin":
						send(0x70, 1, "6\6" + a[0] + "\7" + at(a, 1) + "\t0\7" + at(a, 2));
						break;
					case "manifest":
						sendListsAndManifest();
						break;
					case "send":
						send(Integer.parseInt(a[0], 16), Integer.parseInt(a[1], 16), decode(at(arg.split("\\s+", 3), 2)));
						break;
					case "raw":
						sendFrame(decode(arg));
						break;
					default:
						System.out.println(HELP);
				}
			}
			catch (RuntimeException e)
			{
				System.out.println("!! " + e + "\n" + HELP);
			}
		}
	}
}
