/*
 * Encrypts bytes with AES in CBC mode under a key derived by PBKDF2 from the caller's strings, and
 * returns the ciphertext as text through AppFiles. The salt and IV are class constants shared by
 * every call, so equal inputs give equal output.
 */
package app.auth.account;

import app.util.AppFiles;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {
    public static final byte[] SALT = new byte[16];
    public static final byte[] IV = {69, 16, -90, 53, 88, -19, -104, 63, -95, 122, -40, 50, -103, 118, 31, 54};

    /**
     * Derives a 32-byte key over 4096 iterations; any failure in derivation is rewrapped as
     * GeneralSecurityException. Opmode 1 is Cipher.ENCRYPT_MODE.
     */
    public static String encrypt(String username, String password, byte[] plain) throws GeneralSecurityException {
        byte[] key;
        try {
            key = deriveKey(username, password, SALT, 4096, 32);
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
        return AppFiles.bytesToString(createCipher(key, 1).doFinal(plain));
    }

    /**
     * PBKDF2 with HMAC over the named hash ("SHA-1", "SHA-256"); keyLength is in bytes.
     */
    public static byte[] deriveKey(String hashAlgorithm, String password, byte[] salt, int iterations, int keyLength) throws GeneralSecurityException {
        // For example "SHA-256" becomes the algorithm name PBKDF2WithHmacSHA256; PBEKeySpec takes
        // the length in bits, hence keyLength * 8, so 32 bytes requests 256 bits.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hashAlgorithm.replace("-", ""));
        return factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength * 8)).getEncoded();
    }

    /**
     * Returns a cipher initialised with the given key bytes and the fixed IV; opmode takes the
     * Cipher mode constants such as ENCRYPT_MODE.
     */
    public static Cipher createCipher(byte[] pwBytes, int opmode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SecretKeySpec keySpec = new SecretKeySpec(pwBytes, "AES/CBC/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(opmode, keySpec, new IvParameterSpec(IV));
        return cipher;
    }
}
