/*
 * Static helpers built around one lazily created Volley queue. sendRequest builds a StringRequest
 * whose body is decoded as UTF-8, parsed to JSON and delivered to an AsyncListener; the other
 * methods are stateless conversions and lookups over a Context or plain values. The queue is the
 * only mutable state: it is made from the first caller's application context and reused by every
 * later request, including those from AsyncHttpClientProxy.
 */
package com.garralio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * One charset for responses, chat frames and decoding, so none of them depends on the platform
	 * default.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static RequestQueue queue;

	public interface AsyncListener {
		void onComplete(JSONObject jsonObject);
		void onException(Object exceptionInfo);
	}

	// Posts params as a form (GET when method is 0) and answers on the main thread; every failure
	// reaches onException as a VolleyError.
	public static void sendRequest(Context ctx, int method, String url, final Map<String, String> params,
			final AsyncListener l) {
		if (queue == null) {
			// The application context keeps the queue from holding on to the first caller's
			// Activity.
			queue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String body) {
				JSONObject json;
				try {
					json = new JSONObject(body);
				} catch (JSONException e) {
					// A body that is not a JSON object is wrapped in ParseError, so the listener
					// sees one error type.
					l.onException(new ParseError(e));
					return;
				}
				l.onComplete(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				l.onException(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Null params send no form body, as a GET needs.
				if (params == null) {
					return null;
				}
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null values become empty strings, e.g. {a=null} posts "a=", so form encoding
					// never meets a null.
					form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Decoding as UTF-8 ignores any charset the response headers declare.
				return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Volley keys its cache by URL alone, which would mix answers to different form bodies.
		request.setShouldCache(false);
		queue.add(request);
	}

	// A number the page left out reaches Java as 0, so GamesActivity.pay reads 0 as missing.
	public static boolean empty(Object o) {
		// E.g. null, "  ", 0 and 0.0 are empty; the string "0" and false are not.
		return o == null || (o instanceof String && ((String) o).trim().length() == 0)
				|| (o instanceof Number && ((Number) o).doubleValue() == 0);
	}

	public static void showToast(Context ctx, String msg, int duration) {
		Toast.makeText(ctx, msg, duration).show();
	}

	public static Uri getUri(String url) {
		return url == null ? Uri.EMPTY : Uri.parse(url);
	}

	public static DisplayImageOptions getImgOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static int dip2px(Context ctx, float dp) {
		// Rounded; e.g. 10dp at density 2.75 gives 27.5, which becomes 28.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	public static int px2dp(Context ctx, float px) {
		return Math.round(px / ctx.getResources().getDisplayMetrics().density);
	}

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getGetRequestUrl(String url, Map<String, String> params) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url);
		// '?' goes before the first pair only if the url has none, '&' otherwise; e.g. ("a.php",
		// {k="v w"}) gives "a.php?k=v%20w". params must not be null.
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(e.getKey()))
					.append('=').append(Uri.encode(e.getValue()));
		}
		return sb.toString();
	}

	// MIUI sets ro.miui.ui.version.name; SystemProperties is hidden, hence the reflection.
	public static boolean isMIUI() {
		try {
			Object name = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
					.invoke(null, "ro.miui.ui.version.name");
			// empty() treats the blank string returned for an unset key as not MIUI.
			return !empty(name);
		} catch (Exception e) {
			return false;
		}
	}

	// True in portrait, where the friend list has room for its A-Z sidebar.
	public static boolean getScreenType(Context ctx) {
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static String getString(ByteBuffer bytes) {
		// decode consumes the buffer's remaining bytes and advances its position.
		return UTF8.decode(bytes).toString();
	}

	// The chat frame: {"msg": text, "touserid": recipient}, UTF-8.
	public static byte[] getJson(String msg, String toUserId) {
		try {
			return new JSONObject().put("msg", msg).put("touserid", toUserId).toString().getBytes(UTF8);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean isEmojiCharacter(char c) {
		// Surrogate halves match every character outside the Basic Multilingual Plane, so either
		// half of a pair flags it.
		return Character.isHighSurrogate(c) || Character.isLowSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0x203C || c == 0x2049 || c == 0x20E3 || c == 0xFE0F;
	}

	public static void hideSoftKeyboard(Activity a) {
		((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static String getFormatDate(long seconds) {
		// Takes seconds, not milliseconds, which is why IsTime divides currentTimeMillis by 1000.
		return Tool.getDateToString(seconds, "yyyy-MM-dd HH:mm");
	}
}
