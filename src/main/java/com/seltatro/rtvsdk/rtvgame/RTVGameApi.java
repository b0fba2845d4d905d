/*
 * The three login entry points meet in _login, which adds the game id, the channel and the
 * device's ANDROID_ID. game adds the game id and, once it is known, the uuid. Both go through
 * call, which runs post on a shared cached pool, lets a login answer set the account state through
 * loggedIn, and posts the result to the main thread. isLogined is true only while identifier is
 * non-null.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.seltatro.rtvsdk.rtvgame.ads.RTVAds;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.ToastException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the game server. Every call is a form POST to server + path, run off the main
 * thread; the answer reaches the callback on the main thread as a JSONObject, or as the server's
 * text when it is not JSON, which the callers show as an error. The login state comes from the
 * login answer.
 */
public class RTVGameApi {
	private static final String TAG = RTVGameApi.class.getSimpleName();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;
	private final String server;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Proxy proxy = Proxy.NO_PROXY;

	private String identifier;
	private String uuid;
	private String createTime;
	private boolean visitor;

	public RTVGameApi(Context context, String server) {
		// Only the application context is kept, so no activity is held here.
		this.context = context.getApplicationContext();
		this.server = server;
	}

	public Context getContext() {
		return context;
	}

	public void setProxy(String ip, int port) {
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip, port));
	}

	/**
	 * The context argument is unused, so login and reloginByAuth send the same request.
	 */
	public void login(Context context, String gameId, String channel, Map<String, String> auth, Callback callback) {
		_login(gameId, channel, auth, callback);
	}

	public void reloginByUuid(Context context, String gameId, String channel, String uuid, Callback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("uuid", uuid);
		_login(gameId, channel, params, callback);
	}

	public void reloginByAuth(Context context, String gameId, String channel, Map<String, String> auth, Callback callback) {
		_login(gameId, channel, auth, callback);
	}

	private void _login(String gameId, String channel, Map<String, String> extra, Callback callback) {
		Map<String, String> params = new HashMap<>();
		if (extra != null) {
			params.putAll(extra);
		}
		// The fixed keys go in after the extras, so an extra gameid, channel or device is
		// overwritten.
		params.put("gameid", gameId);
		params.put("channel", channel);
		params.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		call("login", params, callback, true);
	}

	/**
	 * Calls a game server path for the logged-in account.
	 */
	public void game(String gameId, String path, Map<String, String> params, Callback callback) {
		Map<String, String> all = new HashMap<>();
		if (params != null) {
			all.putAll(params);
		}
		all.put("gameid", gameId);
		// Until a login has set uuid, requests are sent without it.
		if (uuid != null) {
			all.put("uuid", uuid);
		}
		call(path, all, callback, false);
	}

	/**
	 * The account is bound: it is known under the new identifier from now on.
	 */
	public void registerDone(String identifier, boolean visitor) {
		// uuid and createTime stay as the login set them.
		this.identifier = identifier;
		this.visitor = visitor;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isVisitor() {
		return visitor;
	}

	public boolean isLogined() {
		return identifier != null;
	}

	private void call(final String path, final Map<String, String> params, final Callback callback, final boolean login) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object ret = null;
				Exception error = null;
				try {
					ret = post(path, params);
					// Only login answers are checked. A game call passes non-JSON server text to
					// the callback as its result, with no error.
					if (login) {
						if (ret instanceof JSONObject) {
							loggedIn((JSONObject) ret);
						} else {
							// A login answered with plain text fails with that text and a null
							// result.
							error = new ToastException(String.valueOf(ret));
							ret = null;
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "game api " + path + " failed", e);
					error = e;
				}
				final Object result = ret;
				final Exception exception = error;
				// Reached after success or an IOException, so in those cases the callback runs
				// once on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.done(result, exception);
					}
				});
			}
		});
	}

	private void loggedIn(JSONObject json) {
		// Each field is replaced, so a key missing from this answer clears an earlier value to
		// null, or visitor to false.
		identifier = json.optString("identifier", null);
		uuid = json.optString("uuid", null);
		createTime = json.optString("createtime", null);
		visitor = json.optBoolean("visitor");
		final JSONArray ads = json.optJSONArray("ads");
		// the posters are fetched apart, so that the login does not wait for them
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				RTVAds.prepareAds(context, ads);
			}
		});
	}

	private Object post(String path, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				// Null values are skipped and pairs are joined with &. For example, gameid 7 with
				// a null uuid gives gameid=7. Pair order follows the HashMap.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		// The path is appended as is, so server needs its trailing slash for a path such as login.
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection(proxy);
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// A 2xx status reads the body and any other status reads the error body. A null error
			// stream leaves the text empty.
			InputStream is = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int length;
			while (is != null && (length = is.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			String text = body.toString("UTF-8");
			try {
				// Any text that is not a JSON object, a JSON array included, is returned as the
				// String itself.
				return new JSONObject(text);
			} catch (JSONException e) {
				return text;
			}
		} finally {
			// This runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
