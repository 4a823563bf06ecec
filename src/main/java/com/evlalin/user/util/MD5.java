/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex.
 */
package com.evlalin.user.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getMD5(String reqcontent) throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalStateException,
			UnsupportedEncodingException {
		return md5(reqcontent, "UTF-8");
	}

	private static String md5(String input, String charsetName) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(input.getBytes(charsetName));
			return byte2hex(md5Bytes);
		} catch (Exception e) {
			// On any exception the input itself is returned instead of a digest, so a null input
			// comes back as null.
			return input;
		}
	}

	public static String byte2hex(byte[] b) { // 二进制转十六进制字符串
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps a negative byte to 0–255; a one-digit result gets a leading
			// 0, so 0x0A becomes "0a" and a 16-byte digest gives 32 characters.
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
		}
		return hs.toLowerCase();
	}
}
