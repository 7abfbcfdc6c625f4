/*
 * Orders File objects by last-modified time, oldest first, so earlier saved files sort ahead.
 */
package app.task;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator {

    @Override
    public int compare(Object f1, Object f2) {
        return Long.compare(((File) f1).lastModified(), ((File) f2).lastModified());
    }
}
