/*
 * Orders File objects newest first: it compares lastModified with the operands swapped, so a later
 * timestamp sorts earlier.
 */
package app.resources2;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator 
{
    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
    }
}
