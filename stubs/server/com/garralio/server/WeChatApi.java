// Stand-in for WeChat's sign-in web API (https://api.weixin.qq.com/sns/oauth2/access_token and /sns/userinfo), answered on loopback by StubServer. Not WeChat.
package com.garralio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app asks WeChat's host through Volley's HttpURLConnection. {@link #route} installs, once per JVM, a URL stream
 * handler for https that sends requests to that host to the server stand-in as http://127.0.0.1:PORT/api.weixin.qq.com/...;
 * other https URLs keep the JDK's handler. The code and its user are what a test set on the IWXAPI stand-in
 * ({@code WXAPIFactory.setAuthCode}).
 */
class WeChatApi {
    static final String HOST = "api.weixin.qq.com";
    /** A system property, so that a handler installed from one Robolectric sandbox routes for all the JVM's servers. */
    private static final String PORT = "stub.wechat.port";
    /** Access token handed out -> the code it was given for. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Sends WeChat's API requests to the server stand-in on this port from now on. */
    static synchronized void route(int serverPort) throws MalformedURLException {
        if (System.getProperty(PORT) == null) {
            URL jdk = new URL("https://" + HOST + "/"); // made before the factory: carries the JDK's https handler
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return u.getHost().equals(HOST) ? new URL("http", "127.0.0.1", Integer.getInteger(PORT), "/" + HOST + u.getFile()).openConnection()
                            : new URL(jdk, u.toString()).openConnection();
                }
            });
        }
        System.setProperty(PORT, String.valueOf(serverPort));
    }

    /** The answer to a path below the host: an access token and openid for a code, then the user of that token. */
    static JsonObject answer(String path, Req r) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = r.s("code");
            if (WXAPIFactory.user(code) == null) return Api.o("errcode", 40029, "errmsg", "invalid code");
            String token = UUID.randomUUID().toString();
            tokens.put(token, code);
            return Api.o("access_token", token, "openid", openid(code));
        }
        if (path.equals("/sns/userinfo")) {
            String code = tokens.get(r.s("access_token"));
            String[] user = code == null ? null : WXAPIFactory.user(code);
            if (user == null || !openid(code).equals(r.s("openid"))) return Api.o("errcode", 40001, "errmsg", "invalid credential");
            JsonObject o = Api.o("openid", openid(code), "nickname", user[0], "headimgurl", user[1]);
            o.add("sex", new JsonPrimitive(Integer.valueOf(user[2])));
            return o;
        }
        return Api.o("errcode", 40066, "errmsg", "invalid url");
    }

    /** The user's openid for this app, the same for each sign-in with the same code. */
    private static String openid(String code) {
        return "o" + Api.md5(code);
    }
}
