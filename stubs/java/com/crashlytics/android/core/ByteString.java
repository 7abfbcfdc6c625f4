// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package com.crashlytics.android.core;

import java.nio.charset.StandardCharsets;

/**
 * Immutable bytes for a length-delimited field.
 */
public final class ByteString
{
    private final byte[] bytes;

    private ByteString(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static ByteString copyFromUtf8(String text)
    {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size()
    {
        return bytes.length;
    }

    void writeTo(java.io.OutputStream out) throws java.io.IOException
    {
        out.write(bytes);
    }
}
