package app.signature;

import java.util.EventObject;

/**
 * An event that carries the new value of whatever changed at the source.
 */
public class ChangeEvent<T> extends EventObject {
    public final T value;

    public ChangeEvent(Object source, T value) {
        super(source);
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
