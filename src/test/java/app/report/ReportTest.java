package app.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.crashlytics.android.core.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A report record is written as the fields first, second, third; a native report leaves no file
 * behind when removed.
 */
public class ReportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordIsWrittenInFieldOrderWithoutNullValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream stream = CodedOutputStream.newInstance(out);

        new ReportDataWriter(new ReportSerializer(), new ReportData("u-7", null, "jo@x")).writeTo(stream);
        stream.flush();

        // Field 1 (tag 0x0a), length 3, "u-7"; field 3 (tag 0x1a), length 4, "jo@x".
        assertArrayEquals("\n\u0003u-7\u001a\u0004jo@x".getBytes(StandardCharsets.US_ASCII), out.toByteArray());
    }

    @Test
    public void removingNativeReportDeletesItsFilesAndDirectory() throws Exception {
        File dir = folder.newFolder("native-report");
        Files.write(new File(dir, "crash.dmp").toPath(), new byte[] { 1, 2, 3 });
        Files.write(new File(dir, "meta.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        NativeReportFile report = new NativeReportFile(dir);

        report.remove();

        assertFalse(dir.exists());
    }
}
