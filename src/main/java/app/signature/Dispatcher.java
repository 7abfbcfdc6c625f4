package app.signature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of listeners and hands each event to every one of them through
 * {@link #dispatch(Object, Object)}. The list is copy-on-write, so a listener may add or remove
 * listeners (itself included) while an event is being dispatched; that dispatch still reaches the
 * listeners registered when it began.
 */
public abstract class Dispatcher<L, E> {
    public final List<L> listeners = new CopyOnWriteArrayList<>();

    public abstract void dispatch(L listener, E event);

    public boolean hasListeners() {
        return !this.listeners.isEmpty();
    }

    public void dispatch(E event) {
        for (L listener : this.listeners) {
            dispatch(listener, event);
        }
    }
}
