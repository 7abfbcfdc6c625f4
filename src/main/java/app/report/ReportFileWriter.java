package app.report;

import com.crashlytics.android.core.ByteString;
import com.crashlytics.android.core.CodedOutputStream;

import lombok.SneakyThrows;

/**
 * Writes the fields of report records.
 */
public final class ReportFileWriter {
    private ReportFileWriter() {
    }

    /**
     * Writes each non-null value as a length-delimited UTF-8 field: first as field 1, second as
     * field 2, third as field 3. An IOException of the stream reaches the caller unchanged.
     */
    @SneakyThrows
    public static void writeFields(CodedOutputStream stream, String first, String second, String third) {
        String[] values = { first, second, third };
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stream.writeBytes(i + 1, ByteString.copyFromUtf8(values[i]));
            }
        }
    }
}
