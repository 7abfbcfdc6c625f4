/*
 * Appends timestamped lines of the form "yyyy-MM-dd HH:mm:ss : message" to a log file, flushing
 * after each one. It swallows every error so that logging never interrupts an update. If opening
 * fails, writer stays null and log does nothing. The closed flag makes close safe to call more
 * than once.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import org.joda.time.DateTime;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter implements Closeable {
    public FileWriter writer;

    public boolean closed = false;

    public LogWriter(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps entries from earlier runs in the same file.
            writer = new FileWriter(file, true);
            log(BaseApplication.appContext.getString(StringIds.business_opened_log_file));
        } catch (Throwable e) {

        }
    }

    public void log(String message) {
        try {
            if (writer != null) {
                writer.write(String.format("%1$s : %2$s\n", new DateTime().toString("yyyy-MM-dd HH:mm:ss"), message));
                writer.flush();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void close() {
        if (!closed) {
            if (writer != null) {
                try {
                    log(BaseApplication.appContext.getString(StringIds.business_closed_log_file));
                    writer.close();
                } catch (IOException e) {
                }
            }
            closed = true;
        }
    }
}
