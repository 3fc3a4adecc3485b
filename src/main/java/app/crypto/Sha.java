/*
 * Computes SHA-1 or SHA-256 digests; String overloads encode as UTF-8 and pass the bytes on, and
 * both byte overloads share digest, which gets a fresh MessageDigest per call. Results are 20
 * bytes for SHA-1 and 32 for SHA-256.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha
{
    private static final String SHA1_ALGORITHM  = "SHA-1";
    private static final String SHA256_ALGORITHM  = "SHA-256";

    public static byte[] sha1(final String plain) throws NoSuchAlgorithmException, NullPointerException, UnsupportedEncodingException
    {
        // A null String fails here on getBytes, before digest's explicit null check is reached.
        return sha1(plain.getBytes("UTF-8"));
    }

    public static byte[] sha1(final byte[] plain) throws NoSuchAlgorithmException, NullPointerException
    {
        return digest(SHA1_ALGORITHM, plain);
    }

    public static byte[] sha256(final String plain) throws NoSuchAlgorithmException, NullPointerException, UnsupportedEncodingException
    {
        return sha256(plain.getBytes("UTF-8"));
    }

    public static byte[] sha256(final byte[] plain) throws NoSuchAlgorithmException, NullPointerException
    {
        return digest(SHA256_ALGORITHM, plain);
    }

    private static byte[] digest(
            final String algorithm,
            final byte[] plain) throws NoSuchAlgorithmException, NullPointerException
    {
        // An empty array is accepted and still gives a full-length digest.
        if (plain == null)
        {
            throw new NullPointerException("plain byte array cannot be null.");
        }

        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(plain, 0, plain.length);
        return digest.digest();
    }
}
