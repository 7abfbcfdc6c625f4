package app.signature;

/**
 * Receives the CollectionChangedArgs objects sent by CollectionChangedDispatcher.
 */
public interface CollectionChangedListener {
    void onCollectionChanged(CollectionChangedArgs args);
}
