package app.report;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A native report leaves no file behind when removed.
 */
public class ReportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
