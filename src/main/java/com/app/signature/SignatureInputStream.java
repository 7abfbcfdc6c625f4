package com.app.signature;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a data file and skips the UTF-8 signature (byte order mark) at its start, if it has one,
 * so that the XML parser sees the document from its first character.
 */
public class SignatureInputStream extends InputStream
{
    public final InputStream source;
    public final BufferedInputStream in;

    public SignatureInputStream(InputStream source)
    {
        this.source = source;
        this.in = new BufferedInputStream(source);
    }

    /**
     * Moves past the signature bytes EF BB BF; any other start is left unread.
     */
    public void prepare() throws IOException
    {
        in.mark(3);
        if (in.read() != 0xEF || in.read() != 0xBB || in.read() != 0xBF)
        {
            in.reset();
        }
    }

    @Override
    public int read() throws IOException
    {
        return in.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        return in.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException
    {
        in.close();
    }
}
