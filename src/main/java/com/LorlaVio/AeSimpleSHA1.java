/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex.
 */
package com.LorlaVio;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	/**
	 * SHA-1 del text (bytes UTF-8) en hexadecimal en minúscules
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : sha1hash)
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		return sb.toString();
	}
}
