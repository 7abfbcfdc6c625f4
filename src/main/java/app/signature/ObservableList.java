/*
 * An ArrayList that announces its own changes. Each add, set, remove (by index or by object) and
 * clear first changes the list. It then sends property-change events named "Count" (not for set)
 * and "Item[]" to property listeners. Last, it sends one CollectionChangedArgs to the collection
 * listeners. Property listeners register through addListener and removeListener, while collection
 * listeners are held on the public collectionDispatcher. Each dispatcher sends only when it
 * reports that it has listeners.
 */
package app.signature;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ObservableList<T> extends ArrayList<T> implements PropertyChangeNotifier {
    public CollectionChangedDispatcher collectionDispatcher = new CollectionChangedDispatcher();
    public PropertyChangedDispatcher propertyDispatcher = new PropertyChangedDispatcher();

    @Override // app.signature.PropertyChangeNotifier
    public void removeListener(PropertyListener propertyListener) {
        this.propertyDispatcher.listeners.remove(propertyListener);
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection, java.util.ArrayList
    public boolean add(T item) {
        // Appending goes through add(int, T) with index size(), so an append raises the same
        // events as an insert. For example, adding to a list of 3 reports index 3.
        add(size(), item);
        return true;
    }

    @Override // app.signature.PropertyChangeNotifier
    public void addListener(PropertyListener propertyListener) {
        this.propertyDispatcher.listeners.add(propertyListener);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List, java.util.ArrayList
    public void clear() {
        super.clear();
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        // A Reset event carries no items, so listeners must re-read the whole list.
        CollectionChangedArgs args = new CollectionChangedArgs(this, CollectionAction.Reset);
        if (this.collectionDispatcher.hasListeners()) {
            this.collectionDispatcher.dispatch(args);
        }
    }

    @Override // java.util.AbstractList, java.util.List, java.util.ArrayList
    public T remove(int index) {
        // The element that was removed is captured so that the Remove event can carry it.
        T old = super.remove(index);
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        CollectionChangedArgs args = new CollectionChangedArgs(this, CollectionAction.Remove, old, index);
        if (this.collectionDispatcher.hasListeners()) {
            this.collectionDispatcher.dispatch(args);
        }
        return old;
    }

    @Override // java.util.AbstractList, java.util.List, java.util.ArrayList
    public T set(int index, T item) {
        T old = super.set(index, item);
        // Set leaves the size unchanged, so only "Item[]" is announced here, not "Count".
        notifyPropertyChanged("Item[]");
        // The argument order is new item, then old item, which matches the Replace constructor.
        CollectionChangedArgs args = new CollectionChangedArgs(this, CollectionAction.Replace, item, old, index);
        if (this.collectionDispatcher.hasListeners()) {
            this.collectionDispatcher.dispatch(args);
        }
        return old;
    }

    @Override // java.util.AbstractList, java.util.List, java.util.ArrayList
    public void add(int index, T item) {
        super.add(index, item);
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        CollectionChangedArgs args = new CollectionChangedArgs(this, CollectionAction.Add, item, index);
        if (this.collectionDispatcher.hasListeners()) {
            this.collectionDispatcher.dispatch(args);
        }
    }

    public final void notifyPropertyChanged(String name) {
        if (this.propertyDispatcher.hasListeners()) {
            // Old and new values are both null, so listeners learn only which property changed and
            // must read the list again.
            this.propertyDispatcher.dispatch(new PropertyChangeEvent(this, name, null, null));
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List, java.util.ArrayList
    public boolean remove(Object object) {
        // The index must be taken before removal, because afterwards the element is gone. Both
        // indexOf and ArrayList.remove(Object) find the first element equal to the argument, so
        // the reported index matches the element that was removed.
        int index = indexOf(object);
        boolean c = super.remove(object);
        // If nothing matched, the list did not change and no events are sent.
        if (!c) {
            return false;
        }
        notifyPropertyChanged("Count");
        notifyPropertyChanged("Item[]");
        // The event carries the argument passed in, which is equal to the removed element but may
        // not be the same object.
        CollectionChangedArgs args = new CollectionChangedArgs(this, CollectionAction.Remove, object, index);
        if (this.collectionDispatcher.hasListeners()) {
            this.collectionDispatcher.dispatch(args);
        }
        return c;
    }
}
