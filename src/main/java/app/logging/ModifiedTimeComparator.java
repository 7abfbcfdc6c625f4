/*
 * Compares Files by last-modified time; archiveLog sorts its archive list with it.
 */
package app.logging;

import java.io.File;
import java.util.Comparator;

// Orders files newest first by last-modified time
public final class ModifiedTimeComparator implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs) {
        long leftLastModified = ((File)lhs).lastModified();
        long rightLastModified = ((File)rhs).lastModified();
        // Comparing right to left reverses the natural order: left 200, right 100 gives -1, so the
        // newer left file sorts first.
        return Long.valueOf(rightLastModified).compareTo(leftLastModified);
    }
}
