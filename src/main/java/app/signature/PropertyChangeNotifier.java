package app.signature;

/**
 * An object that sends PropertyChangeEvents to the PropertyListeners added to it.
 */
public interface PropertyChangeNotifier {
    void addListener(PropertyListener listener);

    void removeListener(PropertyListener listener);
}
