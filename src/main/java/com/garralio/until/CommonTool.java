/*
 * Thin static wrappers for UTF-8 URL form encoding and decoding, and for PlayMD5's hex digest.
 */
package com.garralio.until;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CommonTool {

	/**
	 * Form encoding, so a space becomes '+', e.g. "a b" gives "a+b".
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Text that is not validly encoded (a stray '%') comes back unchanged.
	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String md5(String s) {
		return PlayMD5.getMD5String(s);
	}
}
