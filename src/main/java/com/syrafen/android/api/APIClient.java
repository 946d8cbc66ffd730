/*
 * Each public call either queues send on the shared worker (getToken, the list, upload and filter
 * calls) or, for deleteUrl, runs send on the caller's thread. send builds the URL, adds the token
 * and secret read from the default shared preferences, writes any body, parses the reply as JSON
 * and posts it to an APIResult through the main-thread Handler. The preferences are the only state
 * that calls share: getToken writes them and every send reads them at request time.
 */
package com.syrafen.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the API server at the system property server_ip, or APIUrl.server_ip without it. Calls
 * run one at a time off the main thread, so each later call carries the token that getToken kept,
 * and results come back on the main thread.
 */
public class APIClient {
	private static final String BOUNDARY = "----syrafen-boundary";
	/**
	 * Static, so every instance feeds the same single worker, and queued requests run in
	 * submission order without overlapping.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();
	private static APIClient instance;
	private final Context context;
	private final SharedPreferences prefs;
	private final Handler main = new Handler(Looper.getMainLooper());

	private APIClient(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized APIClient getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new instance is built whenever the application context differs from the one held, so
		// it never reads the preferences of an earlier application object.
		if (instance == null || instance.context != app) {
			instance = new APIClient(app);
		}
		return instance;
	}

	public void getToken() {
		executor.execute(new Runnable() {
			public void run() {
				// A non-2xx reply makes send answer null, so the token is only stored on success;
				// optString stores "" for a missing key.
				Object reply = send("POST", APIUrl.AUTHENTICATE, null, null, false);
				if (reply instanceof JSONObject) {
					// commit finishes writing before this task ends, so the next task on the
					// worker reads the new token and secret.
					prefs.edit().putString(APIUrl.ACCESS_TOKEN_KEY, ((JSONObject) reply).optString(APIUrl.ACCESS_TOKEN))
							.putString(APIUrl.ACCESS_SECRET_KEY, ((JSONObject) reply).optString(APIUrl.ACCESS_SECRET)).commit();
				}
			}
		});
	}

	public void getListSound(APIResult result) {
		// array is true, so a reply that cannot be parsed still reaches result as an empty
		// JSONArray.
		async("GET", APIUrl.LIST_VOICE, null, result, true);
	}

	/** Uploads the WAV at path as the multipart field "file". */
	public void postSound(String path, APIResult result) {
		async("POST", APIUrl.LIST_VOICE, new File(path), result, false);
	}

	public void getListFilters(APIResult result) {
		async("GET", APIUrl.FILTERS_LIST, null, result, false);
	}

	public void postFilters(JSONObject filters, APIResult result) {
		async("POST", APIUrl.FILTERS, filters, result, false);
	}

	/** Requests the browser delete link on the calling thread; true when the server answers 2xx. */
	public boolean deleteUrl(String url) {
		// No result is given, so nothing is posted. A full URL containing "://" is used as is, and
		// the call blocks until the reply is read.
		return send("GET", url, null, null, false) != null;
	}

	private void async(final String method, final String path, final Object body, final APIResult result, final boolean array) {
		executor.execute(new Runnable() {
			public void run() {
				send(method, path, body, result, array);
			}
		});
	}

	/**
	 * Does one request, a File body as multipart and a JSONObject as JSON, and posts the reply to
	 * result, if any. Answers the reply on a 2xx status, else null.
	 */
	private Object send(String method, String path, Object body, final APIResult result, boolean array) {
		Object reply = null;
		boolean ok = false;
		try {
			String base = System.getProperty("server_ip", APIUrl.server_ip);
			// For example, a base ending in "/api/v1/" plus a relative path gives the full
			// endpoint, while a delete link with a scheme is used unchanged.
			HttpURLConnection c = (HttpURLConnection) new URL(path.contains("://") ? path : base + path).openConnection();
			c.setRequestMethod(method);
			// Before getToken has stored anything, both headers go out as empty strings.
			c.setRequestProperty(APIUrl.ACCESS_TOKEN_KEY, prefs.getString(APIUrl.ACCESS_TOKEN_KEY, ""));
			c.setRequestProperty(APIUrl.ACCESS_SECRET_KEY, prefs.getString(APIUrl.ACCESS_SECRET_KEY, ""));
			if (body != null) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if (body instanceof File) {
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					// The single part is named "file" and carries the file's own name, followed by
					// its raw bytes and the closing boundary.
					data.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ ((File) body).getName() + "\"\r\nContent-Type: audio/wav\r\n\r\n").getBytes("UTF-8"));
					copy(new FileInputStream((File) body), data);
					data.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				} else {
					c.setRequestProperty("Content-Type", "application/json");
					data.write(body.toString().getBytes("UTF-8"));
				}
				byte[] bytes = data.toByteArray();
				c.setDoOutput(true);
				// The body length is fixed in advance, so the body streams as it is written and
				// the progress below follows what was actually sent.
				c.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = c.getOutputStream();
				for (int i = 0; i < bytes.length; ) {
					int n = Math.min(8192, bytes.length - i);
					out.write(bytes, i, n);
					i += n;
					// For a 20000-byte body the chunks end at 8192, 16384 and 20000, giving 40, 81
					// and 100. The long avoids overflow of i * 100 above about 21 MB.
					final int percent = (int) (i * 100L / bytes.length);
					// Only uploads report progress, so result must not be null for a File body.
					if (body instanceof File) {
						main.post(new Runnable() {
							public void run() {
								result.onProgress(percent);
							}
						});
					}
				}
				out.close();
			}
			// Any 2xx counts as success; for example, 204 / 100 is 2.
			ok = c.getResponseCode() / 100 == 2;
			// getErrorStream can be null, for example when there is no error body, which the check
			// below handles.
			InputStream in = ok ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, text);
			}
			// An empty body leaves "", which JSONObject rejects. The catch then leaves reply null
			// while ok keeps its value, so a 2xx with no body still succeeds with an empty object.
			String s = text.toString("UTF-8").trim();
			reply = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reply == null) {
			reply = array ? new JSONArray() : new JSONObject();
		}
		final Object r = reply;
		final boolean success = ok;
		if (result != null) {
			// Posted, so callbacks run on the main thread after the worker has moved on.
			main.post(new Runnable() {
				public void run() {
					if (r instanceof JSONArray) {
						if (success) result.success((JSONArray) r); else result.fail((JSONArray) r);
					} else {
						if (success) result.success((JSONObject) r); else result.fail((JSONObject) r);
					}
				}
			});
		}
		// A parsed error reply still goes to result.fail but is not returned.
		return ok ? reply : null;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// Reads until end of stream; only the input is closed, and the caller keeps the output.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
