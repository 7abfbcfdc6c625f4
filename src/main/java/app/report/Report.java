package app.report;

import java.io.File;
import java.util.Map;

/**
 * A crash report kept on the device until it has been sent.
 */
public interface Report {
    ReportType getType();

    /**
     * The report's single file, or null when the report is made of several files.
     */
    File getFile();

    File[] listFiles();

    String getIdentifier();

    String getReportName();

    /**
     * Extra headers sent with the report, or null.
     */
    Map<String, String> getCustomHeaders();

    /**
     * Deletes the report's files from the device.
     */
    void remove();
}
