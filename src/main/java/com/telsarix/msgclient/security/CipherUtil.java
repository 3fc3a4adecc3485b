/*
 * Static helpers for AES with a raw caller-supplied key, for message digests and their hex text,
 * and for reordering a string's characters by hex digits. Both AES methods use ECB with PKCS5
 * padding, so data encrypted by encryptAes decrypts with decryptAes given the same key bytes.
 * toKeyBytes turns a string into the 16-byte MD5 value that an AES-128 key needs.
 */
package com.telsarix.msgclient.security;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

	public static int firstNumber = 25488, secondNumber = 9242, thirdNumber = 30811;

	public static String firstText = "dHMmyMymdyHy";
	public static String secondText = "SGbSnahAMlAA";

	public static byte[] decryptAes(byte[] data, byte[] seed)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// The key must be 16, 24 or 32 bytes long, else init throws InvalidKeyException; decrypt
		// turns that and any padding failure into null.
		SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		return cipher.doFinal(data);
	}

	/*
	 * decryptAes that gives null when the data does not decrypt with the key.
	 */
	public static byte[] decrypt(byte[] data, byte[] seed) {
		try {
			return decryptAes(data, seed);
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * AES-128 key bytes made from a version string (its MD5 digest).
	 */
	public static byte[] toKeyBytes(String version) throws NoSuchAlgorithmException {
		return md5(version);
	}

	/**
	 * hashMethod is a MessageDigest algorithm name such as "MD5" or "SHA-256"; an unknown name
	 * throws NoSuchAlgorithmException.
	 */
	public static byte[] digest(byte[] data, String hashMethod)
			throws NoSuchAlgorithmException {

		MessageDigest digest;

		digest = MessageDigest.getInstance(hashMethod);
		digest.update(data);

		return digest.digest();
	}

	@SuppressLint("TrulyRandom")
	public static byte[] encryptAes(byte[] data, String seed)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// The key is the string's bytes in the platform default charset, so its byte length, not
		// its character count, must be a valid AES key size.
		SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes(), "AES");

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		return cipher.doFinal(data);
	}

	/*
	 * Each character of "string" is a hex digit giving the output position
	 * of the character at the same index in "original".
	 */
	public static String substituteByHexDigit(String original, String string) {

		int M;
		M = string.length();

		String enc = original;
		String hidden = string;

		int v;
		int i;
		SparseArray<String> sub = new SparseArray<String>();
		StringBuilder plain;

		for (i = 0; i < M; i++) {
			// Each digit is read in base 16, so at most 16 positions can be addressed; a non-hex
			// character throws NumberFormatException.
			v = Integer.parseInt(hidden.substring(i, i + 1), 16);
			sub.put(v, enc.substring(i, i + 1));
		}

		plain = new StringBuilder();
		for (i = 0; i < M; i++) {
			// Example: original "abc" with string "201" puts a at 2, b at 0 and c at 1, giving
			// "bca"; a position that no digit names comes back null and appends as the text
			// "null".
			plain.append(sub.get(i));
		}

		return plain.toString();
	}

	public static byte[] md5(String plain) throws NoSuchAlgorithmException {
		return digest(plain.getBytes(), "MD5");
	}

	public static byte[] sha1(String plain) throws NoSuchAlgorithmException {
		return digest(plain.getBytes(), "SHA1");
	}

	public static byte[] sha256(String plain) throws NoSuchAlgorithmException {
		return digest(plain.getBytes(), "SHA-256");
	}

	public static String toHex(byte[] data) {

		int N;
		int i;
		String HEX = "%02x";
		StringBuilder hexStrBuilder = new StringBuilder();

		// Null or empty input gives null rather than an empty string.
		if (data == null || (N = data.length) <= 0) {
			return null;
		}

		for (i = 0; i < N; i++) {
			// Masking makes the byte unsigned: byte -1 becomes 255 and prints "ff", and byte 10
			// prints "0a".
			hexStrBuilder.append( String.format(HEX, data[i] & 0x00ff) );
		}

		return hexStrBuilder.toString();
	}

}
