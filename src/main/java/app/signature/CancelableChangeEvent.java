package app.signature;

/**
 * A change event that a listener can cancel by setting {@link #cancelled}; the source reads the
 * flag once every listener has seen the event.
 */
public class CancelableChangeEvent<T> extends ChangeEvent<T> {
    public boolean cancelled;

    public CancelableChangeEvent(Object source, T value, boolean cancelled) {
        super(source, value);
        this.cancelled = cancelled;
    }
}
