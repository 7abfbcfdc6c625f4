/*
 * Wraps an input stream and reads single bytes and two-byte little-endian shorts, failing with
 * EOFException when the stream ends partway through a value.
 */
package app.signature;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes and little-endian shorts, the layout AppFiles.shortToBytes writes.
 */
public class DataReader {
    public final InputStream stream;

    public DataReader(InputStream stream) {
        this.stream = stream;
    }

    public byte readByte() throws IOException {
        int b = this.stream.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    public short readShort() throws IOException {
        int low = readByte() & 255;
        int high = readByte() & 255;
        // Masking each byte stops sign extension; bytes 0x34 then 0x12 give 0x1234.
        return (short) ((high << 8) | low);
    }
}
