package com.telsarix.v3esandroid.personaladviser;

import com.telsarix.v3esandroid.utils.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import integrity.IntegrityChecker;

/**
 * Makes the shipped rule file src/main/assets/v3mobilep.v3d from the plain rule set
 * src/test/resources/personaladviser/v3mobilep-rules.json, in the form IntegrityChecker.verifyFile
 * accepts: the SHA-256 of the rules, then the AES-GCM encryption (IV, salt, text) under the key the
 * code's own hexPermute and deriveKey make from that hash.
 *   java -cp <test class path> com.telsarix.v3esandroid.personaladviser.RuleFileWriter in.json out.v3d
 */
public class RuleFileWriter {

	public static byte[] encode(byte[] rules) throws Exception {
		byte[] hash = CryptoHelper.sha256(rules);
		Method permute = IntegrityChecker.class.getDeclaredMethod("hexPermute", byte[].class);
		permute.setAccessible(true);
		char[] password = (char[]) permute.invoke(null, (Object) hash);

		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[12];
		byte[] salt = new byte[16];
		random.nextBytes(iv);
		random.nextBytes(salt);
		Method derive = CryptoHelper.class.getDeclaredMethod("deriveKey", char[].class, byte[].class);
		derive.setAccessible(true);
		SecretKey key = (SecretKey) derive.invoke(null, password, salt);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(hash);
		out.write(iv);
		out.write(salt);
		out.write(cipher.doFinal(rules));
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		Files.write(Paths.get(args[1]), encode(Files.readAllBytes(Paths.get(args[0]))));
	}
}
