/*
 * Returns the text after the last slash, ignoring trailing slashes; "a/b/" gives "b", "abc" gives
 * "abc".
 */
package app.refdata;

public class PathUtils {
    public static String lastSegment(String path) {
        if (path.contains("/")) {
            String[] paths = path.split("/");

            return paths.length == 0 ? "" : paths[paths.length - 1];
        }

        return path;
    }

}
