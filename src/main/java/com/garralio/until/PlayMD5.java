package com.garralio.until;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PlayMD5 {

	// MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
