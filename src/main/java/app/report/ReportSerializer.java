package app.report;

import com.crashlytics.android.core.CodedOutputStream;

import java.io.IOException;

/**
 * Writes report records to a coded output stream.
 */
public class ReportSerializer {

    /**
     * Writes one record to the stream.
     */
    public interface StreamWriter {
        void writeTo(CodedOutputStream codedOutputStream) throws IOException;
    }
}
