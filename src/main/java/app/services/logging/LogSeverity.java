package app.services.logging;

import app.util.AppFiles;

public enum LogSeverity {

    /**
     * Trace Log Entries
     */
    Trace(0),

    /**
     * General Information
     */
    Information(1),

    /**
     * Application Startup Information
     */
    StartUp(2),

    /**
     * Warning Entries
     */
    Warning(3),

    /**
     * Error Entries
     */
    Error(4),

    /**
     * Fatal Entries
     */
    Fatal(5),;

    /**
     * Numeric code matching declaration order, Trace 0 to Fatal 5. It is set explicitly, so
     * reordering the constants does not change it.
     */
    public int value;

    LogSeverity(int value) {
        this.value = value;
    }

    /**
     * Converts a given string to a log severity.
     *
     * @param value The string to convert.
     * @return The {@link LogSeverity} for the value.
     */
    public static LogSeverity fromValue(final String value) {
        AppFiles.checkNotNull(value, "value");

        // Case is ignored, so "warning" and "WARNING" both give Warning. Any other text,
        // surrounding spaces included, throws IllegalArgumentException.
        if (value.equalsIgnoreCase("Trace")) {
            return Trace;
        } else if (value.equalsIgnoreCase("Information")) {
            return Information;
        } else if (value.equalsIgnoreCase("StartUp")) {
            return StartUp;
        } else if (value.equalsIgnoreCase("Warning")) {
            return Warning;
        } else if (value.equalsIgnoreCase("Error")) {
            return Error;
        } else if (value.equalsIgnoreCase("Fatal")) {
            return Fatal;
        } else {
            throw new IllegalArgumentException("The value '" + value + "' is not a valid LogSeverity enumeration value.");
        }

    }
}
