/*
 * Computes MD5 hashes of byte arrays and renders each digest through AppFiles.bytesToString.
 * readAll reads an input stream fully into memory so that its contents can be hashed. Every call
 * shares the single MessageDigest field, so overlapping calls on one instance share digest state.
 */
package app.signature;

import app.util.AppFiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public MessageDigest digest;

    public Md5Hasher() throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance("MD5");
    }

    /**
     * Computes a MD5 hash of the specified byte array
     */
    public String computeHash(byte[] buffer) {
        // Reset clears any partial state left in the shared digest before the new input is fed in.
        digest.reset();
        digest.update(buffer, 0, buffer.length);
        byte[] md5bytes = digest.digest();
        return AppFiles.bytesToString(md5bytes);
    }

    public final byte[] readAll(InputStream inputStream) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            while (true) {
                int n = inputStream.read(buf);
                // The loop ends at end of stream, where read returns -1.
                if (n <= 0) {
                    break;
                }
                stream.write(buf, 0, n);
            }
            return stream.toByteArray();
        } catch (Throwable th) {
            // Any Throwable raised while reading returns an empty array, and the bytes read so far
            // are dropped.
            return new byte[0];
        } finally {
            try {
                stream.close();
            } catch (Throwable th2) {
            }
        }
    }
}
