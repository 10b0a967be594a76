/*
 * Getui push SDK stand-in (the SDK is served by no registry): com.igexin.a.a.a.a, the cipher of
 * the SDK's encrypted config rows: AES/CBC with a key made from the MD5 of the key string and a
 * random IV put in front of the data. Answers null when the data does not decrypt.
 */
package com.igexin.a.a.a;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class a {

	/** Encrypts data with the key. */
	public static byte[] b(byte[] data, String key) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
			byte[] out = Arrays.copyOf(iv, 16 + body.length);
			System.arraycopy(body, 0, out, 16, body.length);
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	/** Decrypts what b gave. */
	public static byte[] a(byte[] data, String key) {
		try {
			return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16))
					.doFinal(data, 16, data.length - 16);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(iv));
		return cipher;
	}
}
