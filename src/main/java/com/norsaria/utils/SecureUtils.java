package com.norsaria.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers.
 */
public class SecureUtils {

	private SecureUtils() {
		//not called
	}

	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits; e.g. "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
