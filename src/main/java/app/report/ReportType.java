package app.report;

/**
 * The kind of a crash report on the device.
 */
public enum ReportType {
    /**
     * A native crash: a directory of files (see NativeReportFile).
     */
    NATIVE
}
