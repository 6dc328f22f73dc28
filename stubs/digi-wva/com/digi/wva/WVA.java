// Stand-in for the Digi WVA library: com.digi.wva.WVA, the client of a Digi Wireless Vehicle Bus Adapter
// at a configured address. Web services: JSON over HTTP(S) at /ws/ with basic auth. Event channel: a TCP
// stream of JSON objects, {"data": {...}} for subscriptions and {"alarm": {...}} for alarms, each holding
// "uri": "vehicle/data/<endpoint>" and "<endpoint>": {"value": <number>, "timestamp": "<ISO 8601>"}.
// All answers and events reach the caller on the main thread.
package com.digi.wva;

import android.os.Handler;
import android.os.Looper;

import com.digi.wva.async.AlarmType;
import com.digi.wva.async.EventChannelStateListener;
import com.digi.wva.async.EventFactory;
import com.digi.wva.async.VehicleDataEvent;
import com.digi.wva.async.VehicleDataListener;
import com.digi.wva.async.VehicleDataResponse;
import com.digi.wva.async.WvaCallback;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class WVA
{
	private static final int TIMEOUT_MS = 10000;

	private final String m_host;
	private String m_authorization;
	private boolean m_secureHttp;
	private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, VehicleDataListener> m_dataListeners = new ConcurrentHashMap<>();
	private EventChannelStateListener m_stateListener;
	private int m_port;
	private volatile Socket m_channel;
	/** Bumped by disconnectEventChannel, so that pending connections give up. */
	private volatile int m_generation;
	private int m_attempt;

	public WVA(String host)
	{
		m_host = host;
	}

	public WVA useBasicAuth(String user, String password)
	{
		m_authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public WVA useSecureHttp(boolean secure)
	{
		m_secureHttp = secure;
		return this;
	}

	/** Answers whether the host serves the WVA web services (its /ws/ list has "vehicle"). */
	public void isWVA(WvaCallback<Boolean> callback)
	{
		call(callback, () -> ws("GET", "", null).getJSONArray("ws").toString().contains("\"vehicle\""));
	}

	public void fetchVehicleData(String endpoint, WvaCallback<VehicleDataResponse> callback)
	{
		call(callback, () -> response(ws("GET", "vehicle/data/" + endpoint, null).getJSONObject(endpoint)));
	}

	/** Asks the WVA to send the endpoint's value on the event channel every intervalSeconds. */
	public void subscribeToVehicleData(String endpoint, int intervalSeconds, WvaCallback<Void> callback)
	{
		JSONObject s = new JSONObject();
		call(callback, () -> put("subscriptions/" + endpoint + "~sub", "subscription", s.put("uri", "vehicle/data/" + endpoint)
				.put("buffer", "queue").put("interval", intervalSeconds)));
	}

	/** Asks the WVA to send an alarm event when the endpoint's value passes threshold, at most every seconds. */
	public void createVehicleDataAlarm(String endpoint, AlarmType type, float threshold, int seconds, WvaCallback<Void> callback)
	{
		String t = type.name().toLowerCase(Locale.ROOT);
		JSONObject a = new JSONObject();
		call(callback, () -> put("alarms/" + endpoint + "~" + t, "alarm", a.put("uri", "vehicle/data/" + endpoint).put("type", t)
				.put("threshold", threshold).put("interval", seconds)));
	}

	public void configure(String service, JSONObject config, WvaCallback<Void> callback)
	{
		call(callback, () -> put("config/" + service, service, config));
	}

	/** Sets the WVA's clock; answers the time set. */
	public void setTime(DateTime time, WvaCallback<DateTime> callback)
	{
		String iso = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().print(time);
		call(callback, () -> {
			put("hw/time", "time", iso);
			return time;
		});
	}

	public void setVehicleDataListener(String endpoint, VehicleDataListener listener)
	{
		m_dataListeners.put(endpoint, listener);
	}

	public void removeVehicleDataListener(String endpoint)
	{
		m_dataListeners.remove(endpoint);
	}

	public void setEventChannelStateListener(EventChannelStateListener listener)
	{
		m_stateListener = listener;
	}

	public void connectEventChannel(int port)
	{
		m_port = port;
		reconnectEventChannel(0);
	}

	/** Connects the event channel, to the port last given, after delayMs. */
	public void reconnectEventChannel(long delayMs)
	{
		int generation = m_generation;
		Thread t = new Thread(() -> {
			try
			{
				Thread.sleep(delayMs);
				if (generation == m_generation)
					readChannel(generation);
			}
			catch (InterruptedException ignored)
			{
			}
		}, "WVA event channel");
		t.setDaemon(true);
		t.start();
	}

	/** Closes the event channel; a scheduled reconnection is given up whatever stopReconnecting says. */
	public void disconnectEventChannel(boolean stopReconnecting)
	{
		m_generation++;
		Socket s = m_channel;
		m_channel = null;
		try
		{
			if (s != null)
				s.close();
		}
		catch (IOException ignored)
		{
		}
	}

	private void readChannel(int generation)
	{
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(m_host, m_port), TIMEOUT_MS);
		}
		catch (IOException e)
		{
			int attempt = ++m_attempt;
			state(l -> l.onFailedConnection(this, attempt));
			return;
		}
		m_channel = s;
		m_attempt = 0;
		if (generation != m_generation)
		{
			disconnectEventChannel(true);
			return;
		}
		state(l -> l.onConnected(this));
		try
		{
			readEvents(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			if (m_channel == s)
			{
				int attempt = ++m_attempt;
				state(l -> l.onRemoteClose(this, attempt));
			}
		}
		catch (IOException | JSONException e)
		{
			if (m_channel == s)
				state(l -> l.onError(this, e instanceof IOException ? (IOException) e : new IOException(e)));
		}
	}

	/** Splits the stream into JSON objects by brace depth (braces inside strings do not count). */
	private void readEvents(Reader in) throws IOException, JSONException
	{
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		boolean quoted = false, escaped = false;
		for (int ch; (ch = in.read()) >= 0; )
		{
			if (depth == 0 && ch != '{')
				continue;
			sb.append((char) ch);
			if (escaped)
				escaped = false;
			else if (quoted)
			{
				escaped = ch == '\\';
				quoted = ch != '"';
			}
			else if (ch == '"')
				quoted = true;
			else if (ch == '{')
				depth++;
			else if (ch == '}' && --depth == 0)
			{
				event(new JSONObject(sb.toString()));
				sb.setLength(0);
			}
		}
	}

	private void event(JSONObject event) throws JSONException
	{
		boolean alarm = event.has("alarm");
		JSONObject data = event.getJSONObject(alarm ? "alarm" : "data");
		String uri = data.getString("uri");
		String endpoint = uri.substring(uri.lastIndexOf('/') + 1);
		VehicleDataListener listener = m_dataListeners.get(endpoint);
		if (listener != null)
		{
			VehicleDataEvent e = new VehicleDataEvent(alarm ? EventFactory.Type.ALARM : EventFactory.Type.SUBSCRIPTION,
					response(data.getJSONObject(endpoint)));
			m_mainHandler.post(() -> listener.onEvent(e));
		}
	}

	private void state(Consumer<EventChannelStateListener> c)
	{
		EventChannelStateListener l = m_stateListener;
		if (l != null)
			m_mainHandler.post(() -> c.accept(l));
	}

	private static VehicleDataResponse response(JSONObject value) throws JSONException
	{
		return new VehicleDataResponse(value.getDouble("value"), new DateTime(value.getString("timestamp")));
	}

	/** Runs a web service call off the main thread and answers on it. */
	private <T> void call(WvaCallback<T> callback, Callable<T> work)
	{
		m_executor.execute(() -> {
			T result = null;
			Exception error = null;
			try
			{
				result = work.call();
			}
			catch (Exception e)
			{
				error = e;
			}
			T r = result;
			Exception err = error;
			m_mainHandler.post(() -> callback.onResponse(err, r));
		});
	}

	private Void put(String path, String key, Object value) throws IOException, JSONException
	{
		ws("PUT", path, new JSONObject().put(key, value));
		return null;
	}

	private JSONObject ws(String method, String path, JSONObject body) throws IOException, JSONException
	{
		HttpURLConnection c = (HttpURLConnection) new URL((m_secureHttp ? "https://" : "http://") + m_host + "/ws/" + path).openConnection();
		try
		{
			c.setRequestMethod(method);
			c.setConnectTimeout(TIMEOUT_MS);
			c.setReadTimeout(TIMEOUT_MS);
			c.setRequestProperty("Accept", "application/json");
			if (m_authorization != null)
				c.setRequestProperty("Authorization", m_authorization);
			if (body != null)
			{
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() / 100 != 2)
				throw new IOException(method + " /ws/" + path + ": HTTP " + c.getResponseCode());
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			return answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
		}
		finally
		{
			c.disconnect();
		}
	}
}
