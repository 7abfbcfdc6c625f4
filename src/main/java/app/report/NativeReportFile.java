/*
 * Represents a report backed by a directory: the directory name is the report name and its entries
 * are the report's files. getFile, getIdentifier and getCustomHeaders all return null. remove
 * deletes each listed file and then the directory, logging each step at debug level through the
 * Fabric logger.
 */
package app.report;

import android.util.Log;

import app.text.SafeStringBuilder;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Logger;

import java.io.File;
import java.util.Map;

public class NativeReportFile implements Report {
    public final File dir;

    public NativeReportFile(File dir2) {
        this.dir = dir2;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public File[] listFiles() {
        return this.dir.listFiles();
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getReportName() {
        return this.dir.getName();
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    public void remove() {
        for (File file : listFiles()) {
            Logger logger = Fabric.getLogger();
            StringBuilder builder = SafeStringBuilder.create("Removing native report file at ");
            builder.append(file.getPath());
            String message = builder.toString();
            // Debug level (3) is only logged when the logger allows it.
            if (logger.isLoggable("CrashlyticsCore", 3)) {
                Log.d("CrashlyticsCore", message, null);
            }
            file.delete();
        }
        Logger logger2 = Fabric.getLogger();
        StringBuilder builder2 = SafeStringBuilder.create("Removing native report directory at ");
        builder2.append(this.dir);
        String message2 = builder2.toString();
        if (logger2.isLoggable("CrashlyticsCore", 3)) {
            Log.d("CrashlyticsCore", message2, null);
        }
        // The files are deleted first because File.delete removes a directory only when it is
        // empty.
        this.dir.delete();
    }

    @Override
    public ReportType getType() {
        return ReportType.NATIVE;
    }
}
