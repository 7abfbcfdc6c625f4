package app.text;

/**
 * StringBuilder helpers that accept null text (appended as "null").
 */
public final class SafeStringBuilder {
    private SafeStringBuilder() {
    }

    public static StringBuilder create(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Appends both parts and returns the whole text.
     */
    public static String append(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
