/*
 * Orders FormInfo objects by name and plain strings by value, ignoring case, so one comparator
 * sorts both forms and category names.
 */
package app.resources3;

import app.resources2.FormInfo;

import java.util.Comparator;

/**
 * A case-insensitive alphabetical name comparator for use with FormInfo objects
 *
 */
public class NameComparator implements Comparator {

    /**
     * The repository argument is ignored.
     */
    public NameComparator(ItemRepository repository) {
    }

    @Override
    public int compare(Object o1, Object o2) {

        // Any argument that is not a FormInfo must be a String, or the cast throws
        // ClassCastException.
        String a = (o1 instanceof FormInfo) ? ((FormInfo)o1).name : (String)o1;
        String b  = (o2 instanceof FormInfo) ? ((FormInfo)o2).name : (String)o2;

        return a.compareToIgnoreCase(b);
    }

}
