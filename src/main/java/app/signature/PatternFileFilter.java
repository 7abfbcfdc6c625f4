package app.signature;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts files whose name matches a wildcard pattern, where '*' stands for any run of characters
 * and '?' for one character. Case is ignored.
 */
public class PatternFileFilter implements FileFilter {
    public final Pattern pattern;

    public PatternFileFilter(String wildcard) {
        StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        this.pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    @Override
    public boolean accept(File file) {
        return this.pattern.matcher(file.getName()).matches();
    }
}
