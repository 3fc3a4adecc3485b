/*
 * Decrypts password-protected AES-GCM blobs and computes SHA-1 and SHA-256 digests, with
 * hex-string variants for text input. decrypt splits its input into IV, salt and ciphertext, has
 * deriveKey turn the password and salt into an AES key, then lets GCM check the tag and decrypt.
 * Every hash goes through digest, and toHex renders the bytes as lowercase hex. Failures come back
 * as null.
 */
package com.telsarix.v3esandroid.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
	
	/**
	 * Each constant's name() is passed to MessageDigest.getInstance, so renaming a constant
	 * changes the algorithm requested.
	 */
	enum DigestAlgorithm {
		SHA256,
		SHA1		
	}
	
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;   // GCM recommends 12 byte IV
	private static final int GCM_TAG_LENGTH = 128;  // In bits
	/**
	 * Together with IV_LENGTH this fixes a 28-byte header: bytes 0-11 are the IV, 12-27 the salt,
	 * and the rest is ciphertext ending in the 16-byte tag.
	 */
	private static final int SALT_LENGTH = 16;

	public static byte[] decrypt( byte[] aValues, char[] aPassword) {

	    // These reads sit outside the try, so input shorter than 28 bytes raises
	    // BufferUnderflowException to the caller rather than returning null.
	    ByteBuffer mBuffer = ByteBuffer.wrap(aValues);

	    byte[] aIV = new byte[IV_LENGTH];
	    mBuffer.get(aIV);

	    byte[] aSalt = new byte[SALT_LENGTH];
	    mBuffer.get(aSalt);

	    byte[] aCipherText = new byte[mBuffer.remaining()];
	    mBuffer.get(aCipherText);

	    try {
	    	SecretKey aKey = deriveKey(aPassword, aSalt);
	    	Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		    cipher.init(Cipher.DECRYPT_MODE, aKey, new GCMParameterSpec(GCM_TAG_LENGTH, aIV));		
		    // doFinal checks the tag first; a wrong password or altered bytes makes it throw,
		    // which ends in the catch and a null result.
		    byte[] plainText = cipher.doFinal(aCipherText);
		    
	        return plainText;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return null;
	}
	
	private static SecretKey deriveKey(char[] aPassword, byte[] aSalt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBKDF2-HMAC-SHA256 with 65536 iterations and 256-bit output, so one password and salt
        // always give the same AES-256 key; the bytes are rewrapped as "AES" so Cipher.init
        // accepts them.
        SecretKeyFactory mFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec mSpec = new PBEKeySpec(aPassword, aSalt, 65536, 256);
        SecretKey mKey = new SecretKeySpec(mFactory.generateSecret(mSpec).getEncoded(), "AES");

        return mKey;
    }
	
	private static byte[] digest(DigestAlgorithm aAlgorithm, byte[] aValues)
	{
		try
		{			
			MessageDigest md = MessageDigest.getInstance(aAlgorithm.name());
			md.reset();
			md.update(aValues);			
			return md.digest();
		}
		catch(Exception e)
		{
			
		}
		
		return null;
	}

	public static String sha1Hex( String aPlain ){
		try {
			return toHex(sha1(aPlain.getBytes(StandardCharsets.UTF_8)));
		}catch ( Exception  aException ){
			return null;
		}
	}

	public static byte[] sha1( byte[] aPlain ){
		return digest(DigestAlgorithm.SHA1, aPlain);
	}

	public static String sha256Hex( String aPlain ){
		try {
			return toHex(sha256(aPlain.getBytes(StandardCharsets.UTF_8)));
		}catch ( Exception  aException ){
			return null;
		}
	}

	public static byte[] sha256( byte[] aPlain ){
		return digest(DigestAlgorithm.SHA256, aPlain);
	}

	private static String toHex( byte[] aValues ){
		if( null == aValues || 0 >= aValues.length )
			return null;

		StringBuilder aBuilder = new StringBuilder();

		for ( byte aValue : aValues ){
			// Masking with 0xFF keeps negative bytes positive, so -1 prints as "ff" rather than a
			// sign-extended value.
			aBuilder.append(String.format("%02x", aValue & 0xFF));
		}

		return aBuilder.toString();
	}
}
