package app.signature;

/**
 * Maps a value to another value, for example text to the decision whether to compress it.
 */
public abstract class Transform<T, R> {
    public abstract R apply(T value);
}
