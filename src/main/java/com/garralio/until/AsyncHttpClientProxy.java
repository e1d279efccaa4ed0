/*
 * Adapts Util.sendRequest to an older listener interface. getJson issues a GET with no form params
 * and passes the parsed JSON, or the error, to the matching handler.
 */
package com.garralio.until;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garralio.tools.Util;

import org.json.JSONObject;

public class AsyncHttpClientProxy {

	public interface iAsyncHttpClientProxyListener {
		void successHandler(JSONObject resultJsonObject);
		void failureHandleer(VolleyError error);
	}

	// A GET through Util's queue; Util hands every failure on as a VolleyError.
	public static void getJson(Context ctx, String url, final iAsyncHttpClientProxyListener l) {
		// Request.Method.GET is 0, the value Util's request helper treats as GET.
		Util.sendRequest(ctx, Request.Method.GET, url, null, new Util.AsyncListener() {
			@Override
			public void onComplete(JSONObject jsonObject) {
				l.successHandler(jsonObject);
			}

			@Override
			public void onException(Object exceptionInfo) {
				l.failureHandleer((VolleyError) exceptionInfo);
			}
		});
	}
}
