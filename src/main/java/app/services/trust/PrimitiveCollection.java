/*
 * Acts as a java.util.List of SOAP primitive items that ksoap2 can also serialise as repeated
 * child elements. Every List method forwards to a CopyOnWriteArrayList, and the property methods
 * map each index to one item, so the property count grows with the list. Each element shares this
 * collection's element name and namespace, while setProperty stores incoming values at their
 * index.
 */
package app.services.trust;

import org.ksoap2.serialization.PropertyInfo;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of {@link SoapPrimitive} items.
 *
 * @param <TObject> The type of the object.
 */
public abstract class PrimitiveCollection<TObject extends SoapPrimitive<?>> extends SoapComplexType implements List {

    /**
     * Each change copies the backing array, so iterators see a snapshot taken when they were
     * created.
     */
    public CopyOnWriteArrayList<TObject> items;

    public PrimitiveCollection(final String namespace, final String elementName) {
        super(namespace, elementName);

        this.items = new CopyOnWriteArrayList<>();
    }

    public boolean add(final TObject object) {
        return this.items.add(object);
    }

    @Override
    public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
        // The same name, namespace and item type apply to every index, since all items are
        // repeated elements.
        info.name = this.elementName;
        info.namespace = namespace;
        info.type = GuidItem.class;
    }

    @Override
    public void add(final int location, final Object object) {
        // The unchecked cast does not check the element type at runtime, so a wrong type fails
        // only when the item is read as TObject.
        this.items.add(location, (TObject) object);
    }

    @Override
    public boolean addAll(final Collection collection) {
        return this.items.addAll(collection);
    }

    @Override
    public Object getProperty(final int location) {
        return this.items.get(location);
    }

    @Override
    public int getPropertyCount() {
        // Tracks the list size, so an empty list serialises with no child elements.
        return this.items.size();
    }

    public void clear() {
        this.items.clear();
    }

    public boolean contains(final Object object) {
        return this.items.contains(object);
    }

    public boolean containsAll(final Collection collection) {
        return this.items.containsAll(collection);
    }

    @Override
    public Object get(final int location) {
        return this.items.get(location);
    }

    @Override
    public int indexOf(final Object object) {
        return this.items.indexOf(object);
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<TObject> iterator() {
        // Returns a snapshot iterator whose remove throws UnsupportedOperationException.
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(final Object object) {
        return this.items.lastIndexOf(object);
    }

    @Override
    public ListIterator<TObject> listIterator() {
        return this.items.listIterator();
    }

    @Override
    public Object remove(final int location) {
        return this.items.remove(location);
    }

    public boolean removeAll(final Collection collection) {
        return this.items.removeAll(collection);
    }


    public boolean retainAll(final Collection collection) {
        return this.items.retainAll(collection);
    }

    @Override
    public Object set(final int location, final Object object) {
        return this.items.set(location, (TObject) object);
    }

    public int size() {
        return this.items.size();
    }

    @Override
    public List<TObject> subList(final int start, final int end) {
        return this.items.subList(start, end);
    }

    public Object[] toArray() {

        // Builds the array with GuidItem as its component type, sized to the current item count.
        final TObject[] destination = (TObject[]) Array.newInstance(GuidItem.class, this.items.size());
        return (TObject[]) this.items.toArray(destination);
    }

    @Override
    public Object[] toArray(final Object[] products) {
        return this.items.toArray(products);
    }

    @Override
    public boolean addAll(int location, Collection collection) {
        return this.items.addAll(location, collection);
    }

    @Override
    public ListIterator<TObject> listIterator(final int location) {
        return this.items.listIterator(location);
    }

    @Override
    public boolean remove(final Object object) {
        return this.items.remove(object);
    }

    @Override
    public boolean add(final Object object) {
        // Forwards to the typed add, so both overloads end in one place.
        return this.add((TObject) object);
    }

    @Override
    public void setProperty(final int location, final Object value) {

        final SoapPrimitive<?> sp;
        // A value that is not a SoapPrimitive is stored as null rather than rejected.
        if (value instanceof SoapPrimitive<?>) {
            sp = (SoapPrimitive<?>) value;
        } else {
            sp = null;
        }

        // Replaces an existing slot, or adds at the end when location equals the size; for a
        // 2-item list, location 2 appends while location 5 throws IndexOutOfBoundsException.
        if (location < this.items.size()) {
            this.items.set(location, (TObject) sp);
        } else {
            this.items.add(location, (TObject) sp);
        }
    }
}
