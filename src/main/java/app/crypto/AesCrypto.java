/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding; callers supply raw key and IV bytes, and
 * each call builds a new Cipher, so no cipher state carries over between calls. encryptString
 * turns a String into bytes and delegates to encrypt.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto
{
    private static final String ALGORITHM= "AES";
    /**
     * CBC needs a 16-byte IV and AES takes 16, 24 or 32-byte keys; other lengths make init throw.
     * Padding rounds output up to the next 16 bytes, e.g. 5 bytes become 16 and 16 become 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] decrypt(
            byte[] encrypted,
            byte[] key,
            byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        // A wrong key or IV, or altered data, usually surfaces here as BadPaddingException.
        return cipher.doFinal(encrypted);
    }

    public static byte[] encryptString(
            final String plain,
            final byte[] key,
            final byte[] iv
            ) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        // getBytes() uses the platform default charset, whereas Sha encodes Strings as UTF-8.
        return encrypt(plain.getBytes(), key, iv);
    }

    public static byte[] encrypt(
            byte[] plain,
            byte[] key,
            byte[] iv
    ) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
    {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        return cipher.doFinal(plain);
    }
}
