package app.auth.account;

import b.t.z;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {
    public static final byte[] SALT = new byte[16];
    public static final byte[] IV = {69, 16, -90, 53, 88, -19, -104, 63, -95, 122, -40, 50, -103, 118, 31, 54};

    public static String encrypt(String username, String password, byte[] plain) throws GeneralSecurityException {
        byte[] key;
        try {
            key = z.a(username, password, SALT, 4096, 32);
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
        return z.a(createCipher(key, 1).doFinal(plain));
    }

    public static Cipher createCipher(byte[] pwBytes, int opmode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SecretKeySpec keySpec = new SecretKeySpec(pwBytes, "AES/CBC/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(opmode, keySpec, new IvParameterSpec(IV));
        return cipher;
    }
}
