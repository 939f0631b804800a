package com.calmerix.stubs;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Firebase realtime database service, shared by the com.firebase.client and
 * com.google.firebase.database stand-ins: the API stand-in's JSON tree at {@code <api>/firebase/...}, read
 * with GET and written with PUT. Requests run one at a time, in order, on a background thread; values reach
 * listeners on the main looper, and a write made here is fetched again for the listeners whose path it
 * touches. Changes made elsewhere (by the server) reach the listeners too: they are polled, and get a
 * value that differs from the one they last got. Not the library's code.
 */
public final class RealtimeTree {

	/** Receives a listener's values on the main thread. */
	public interface Sink {
		void onValue(Object value);

		void onError(String message);
	}

	private static final Gson GSON = new Gson();
	/** Runs the requests, and each poll after the reads queued before it: slow answers never pile polls up. */
	private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "realtime-tree");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** Registered listeners: path, listener, sink. */
	private static final List<Object[]> LISTENERS = new ArrayList<Object[]>();
	/** The value (as JSON) each registered listener last got. */
	private static final Map<Object[], String> DELIVERED = new IdentityHashMap<Object[], String>();
	/** How often the registered listeners' paths are read again for changes made elsewhere. */
	private static final long POLL_MILLIS = 500;

	static {
		WORKER.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				List<Object[]> entries;
				synchronized (LISTENERS) {
					entries = new ArrayList<Object[]>(LISTENERS);
				}
				for (Object[] entry : entries) {
					fetch(entry, true);
				}
			}
		}, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
	}

	private RealtimeTree() {
	}

	/** The app's API base URL, ending with a slash. */
	static String apiBase() {
		return String.format(com.calmerix.services.AppWebServiceRequester.CALMERIX_API, "");
	}

	/** The tree path of a database URL or path: "https://host/a/b/" and "/a//b" give "a/b". */
	public static String pathOf(String urlOrPath) {
		String path = urlOrPath.contains("://") ? URI.create(urlOrPath).getPath() : urlOrPath;
		StringBuilder out = new StringBuilder();
		for (String part : (path == null ? "" : path).split("/")) {
			if (!part.isEmpty()) {
				out.append(out.length() == 0 ? "" : "/").append(part);
			}
		}
		return out.toString();
	}

	public static String urlOf(String path) {
		return apiBase() + "firebase/" + path;
	}

	/** Delivers the value at path once, then on every write made here that touches it, until removed. */
	public static void listen(String path, Object listener, Sink sink) {
		Object[] entry = { path, listener, sink };
		synchronized (LISTENERS) {
			LISTENERS.add(entry);
		}
		fetch(entry, false);
	}

	public static void remove(Object listener) {
		synchronized (LISTENERS) {
			for (int i = LISTENERS.size() - 1; i >= 0; i--) {
				if (LISTENERS.get(i)[1] == listener) {
					DELIVERED.remove(LISTENERS.remove(i));
				}
			}
		}
	}

	/** Drops every listener (a new run of the app starts without them). */
	public static void removeAll() {
		synchronized (LISTENERS) {
			LISTENERS.clear();
			DELIVERED.clear();
		}
	}

	/** Writes value (as Gson JSON) at path, then refreshes the listeners (present now) above or below it. */
	public static void write(final String path, final Object value) {
		final List<Object[]> touched = new ArrayList<Object[]>();
		synchronized (LISTENERS) {
			for (Object[] entry : LISTENERS) {
				String other = (String) entry[0];
				if (within(path, other) || within(other, path)) {
					touched.add(entry);
				}
			}
		}
		final String json = GSON.toJson(value);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					request("PUT", path, json);
				} catch (IOException e) {
					return;
				}
				for (Object[] entry : touched) {
					fetch(entry, false);
				}
			}
		});
	}

	private static boolean within(String path, String parent) {
		return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
	}

	/**
	 * Reads the registered entry's path and hands the value to its sink, unless the entry was removed by
	 * then; a poll hands only a changed value, no error.
	 */
	private static void fetch(final Object[] entry, final boolean poll) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				final String path = (String) entry[0];
				Object value = null;
				String error = null;
				String text = null;
				try {
					text = request("GET", path, null);
					value = toJava(new JsonParser().parse(text));
				} catch (Exception e) {
					error = e.toString();
				}
				if (poll && error != null) {
					return;
				}
				final Object result = value;
				final String failure = error;
				final String json = text;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (LISTENERS) {
							if (!LISTENERS.contains(entry)) {
								return;
							}
							if (poll && json.equals(DELIVERED.get(entry))) {
								return;
							}
							if (failure == null) {
								DELIVERED.put(entry, json);
							}
						}
						Sink sink = (Sink) entry[2];
						if (failure == null) {
							sink.onValue(result);
						} else {
							sink.onError(failure);
						}
					}
				});
			}
		});
	}

	private static String request(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlOf(path)).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException(method + " " + path + ": HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * JSON as the database clients hand it out: objects as HashMaps, arrays as ArrayLists, whole numbers
	 * as Long, other numbers as Double.
	 */
	public static Object toJava(JsonElement json) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				map.put(entry.getKey(), toJava(entry.getValue()));
			}
			return map;
		}
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(toJava(element));
			}
			return list;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			String text = primitive.getAsString();
			return text.matches("-?\\d+") ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
		}
		return primitive.getAsString();
	}

	/** The children of a value: a map's values or a list's items. */
	public static List<Object> children(Object value) {
		List<Object> out = new ArrayList<Object>();
		if (value instanceof Map) {
			out.addAll(((Map<?, ?>) value).values());
		} else if (value instanceof List) {
			out.addAll((List<?>) value);
		}
		return out;
	}
}
