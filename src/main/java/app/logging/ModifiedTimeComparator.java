package app.logging;

import java.io.File;
import java.util.Comparator;

// Orders files newest first by last-modified time
public final class ModifiedTimeComparator implements Comparator
{
    @Override
    public int compare(Object x$lhs, Object x$rhs) {
        long r$leftLastModified = ((File)x$lhs).lastModified();
        long r$rightLastModified = ((File)x$rhs).lastModified();
        Long m$left = Long.valueOf(r$leftLastModified);
        Long m$right = Long.valueOf(r$rightLastModified);
        int i$collisionAvoidance;
        // Comparing right against left gives descending order. Long.compareTo returns 0 for equal
        // times and cannot overflow the way an int cast of a long difference could.
        i$collisionAvoidance = m$right.compareTo(m$left);
        return i$collisionAvoidance;
    }
}
