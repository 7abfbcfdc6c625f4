/*
 * Delivers a collection-changed event to one listener by casting both arguments and calling
 * onCollectionChanged.
 */
package app.signature;

public class CollectionChangedDispatcher extends Dispatcher {
    @Override // app.signature.Dispatcher
    public void dispatch(Object obj, Object obj2) {
        ((CollectionChangedListener) obj).onCollectionChanged((CollectionChangedArgs) obj2);
    }
}
