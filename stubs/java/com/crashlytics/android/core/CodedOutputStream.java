// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package com.crashlytics.android.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes fields in the protocol-buffer wire format: a varint tag (field number << 3 | wire type)
 * followed by a varint or a length-prefixed byte string.
 */
public final class CodedOutputStream
{
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;

    private final OutputStream output;

    private CodedOutputStream(OutputStream output)
    {
        this.output = output;
    }

    public static CodedOutputStream newInstance(OutputStream output)
    {
        return new CodedOutputStream(output);
    }

    public void writeBytes(int fieldNumber, ByteString value) throws IOException
    {
        writeTag(fieldNumber, WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint64(value.size());
        value.writeTo(output);
    }

    public void writeTag(int fieldNumber, int wireType) throws IOException
    {
        writeRawVarint64((fieldNumber << 3) | wireType);
    }

    public void writeRawVarint64(long value) throws IOException
    {
        while ((value & ~0x7FL) != 0)
        {
            output.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        output.write((int) value);
    }
}
