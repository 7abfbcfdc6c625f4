/*
 * Provides two file checks that return false instead of throwing. Also decrypts Base64 text with
 * AES under a static key, returning an empty string on any failure.
 */
package app.logging;

import android.util.Base64;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileSecurityHelper {

    /**
     * Any exception yields false, for example the NullPointerException that new File throws for a
     * null path.
     */
    public final boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            return file.exists();
        }
        catch (Exception e) {
            return false;
        }
    }

    public final boolean isWritable(String filePath) {
        try {
            File file = new File(filePath);
            return file.canWrite();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes the Base64 text, decrypts it with the provider's default AES mode and padding, and
     * builds the text with the platform default charset. Bad Base64, a padding error or a key
     * problem all end in an empty string, which callers cannot tell apart from empty plaintext.
     */
    public String decrypt(String encryptedData) {
        try {
            final SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decodedValue = Base64.decode(encryptedData, Base64.DEFAULT);
            byte[] decryptedValue = cipher.doFinal(decodedValue);

            return new String(decryptedValue);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Sixteen bytes, so SecretKeySpec yields an AES-128 key. The public array is read on every
     * decrypt call, so changes to it affect later decryptions.
     */
    public final static byte[] secretKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
