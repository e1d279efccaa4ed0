/*
 * Resolves the API and chat server addresses: values saved in the server_api preferences win, then
 * addresses set in memory, then built-in defaults. init stores the addresses from a host-lookup
 * response.
 */
package com.garralio.until;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PalyUrl {

	private static MyApplication app = null;
	private static String url = null;
	private static String _defaultUrl = "http://www.host.example/";
	private static String chatUrl = null;
	private static String _defualtChatUrl = "203.0.113.10:8081";
	//聊天动态路由接口，api接口动态路由接口
	public static String baseHostApi = "http://www.host.example/index.php?r=APPApi/host";

	public static void init(Context context,JSONObject object) {
		try {
			// Only errcode "0" saves anything; a missing url or chat_url throws before commit, so
			// neither address is written.
			if("0".equals(object.getString("errcode"))){
				SharedPreferences spConfig = MyApplication.getContext().getSharedPreferences(
						"server_api", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = spConfig.edit();
				et.putString("apiUrl", object.getString("url"));
				et.putString("chatUrl", object.getString("chat_url"));
				et.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Until init has saved an apiUrl, falls back to the address set by setUrl, then to the
	 * built-in default.
	 */
	public static String getUrl() {
		SharedPreferences spConfig = MyApplication.getContext().getSharedPreferences(
				"server_api", Context.MODE_PRIVATE);
		return spConfig.getString("apiUrl", url != null ? url : _defaultUrl);
	}

	public static void setUrl(String url) {
		// Has no effect on getUrl once init has saved an apiUrl.
		PalyUrl.url = url;
}
	
	public static String getChatUrl() {
		SharedPreferences spConfig = MyApplication.getContext().getSharedPreferences(
				"server_api", Context.MODE_PRIVATE);
		// Same order as getUrl: saved chatUrl, then setChatUrl's value, then the default.
		return spConfig.getString("chatUrl", chatUrl != null ? chatUrl : _defualtChatUrl);
	}

	public static void setChatUrl(String chatUrl) {
		PalyUrl.chatUrl = chatUrl;
	}

}
