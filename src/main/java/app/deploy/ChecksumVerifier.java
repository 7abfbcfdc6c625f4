package app.deploy;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import app.signature.Md5Hasher;
import app.util.AppFiles;

/**
 * Checks a file's content against the MD5 checksum of its manifest entry, as FileDownload does for
 * single files (hex digits, case ignored).
 */
public final class ChecksumVerifier
{
    public static boolean verify(InputStream input, String checksum) throws NoSuchAlgorithmException
    {
        Md5Hasher hasher = new Md5Hasher();
        return AppFiles.compare(hasher.computeHash(hasher.readAll(input)), checksum, true) == 0;
    }
}
