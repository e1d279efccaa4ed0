// Stand-in for the game platform's server: one API request's parameters (query and urlencoded form body) and session cookie. Not the real server.
package com.garralio.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Req {
    final Map<String, String> params = new HashMap<>();
    /** The SID cookie sent with the request, and the Set-Cookie to answer (login). */
    String sid, setCookie;

    /** Adds the pairs of a query string or urlencoded body; a value that does not decode is kept as sent. */
    Req add(String encoded) {
        if (encoded == null) return this;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return this;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    String s(String k) {
        String v = params.get(k);
        return v == null ? "" : v.trim();
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
