/*
 * Event data for a change to a collection, with one constructor per group of actions. Each
 * constructor accepts only the actions it can describe and throws UnsupportedOperationException
 * for any other. Reset carries no items. Add fills newItems and Remove fills oldItems. Replace
 * fills both, always with one-element arrays.
 */
package app.signature;

import java.util.EventObject;

public class CollectionChangedArgs extends EventObject {
    /**
     * Stays null for Reset and Remove events.
     */
    public Object[] newItems;
    /**
     * Stays null for Reset and Add events.
     */
    public Object[] oldItems;

    public CollectionChangedArgs(Object objSender, CollectionAction changes) {
        super(objSender);
        if (changes == CollectionAction.Reset) {
            return;
        }
        throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", new Object[]{"Reset"}));
    }

    public CollectionChangedArgs(Object objSender, CollectionAction changes, Object item, int index) {
        super(objSender);
        // Only one of the two arrays is set here, so listeners have to check which one is
        // non-null.
        if (changes == CollectionAction.Add || changes == CollectionAction.Remove) {
            if (changes == CollectionAction.Add) {
                this.newItems = new Object[]{item};
            } else {
                this.oldItems = new Object[]{item};
            }
            return;
        }
        throw new UnsupportedOperationException("NotifyCollectionChangedEventArgs constructor only supports Add or Remove");
    }

    public CollectionChangedArgs(Object objSender, CollectionAction changes, Object newItem, Object oldItem, int index) {
        super(objSender);
        if (changes == CollectionAction.Replace) {
            this.newItems = new Object[]{newItem};
            this.oldItems = new Object[]{oldItem};
            return;
        }
        throw new UnsupportedOperationException(String.format("Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor", new Object[]{"Replace"}));
    }
}
