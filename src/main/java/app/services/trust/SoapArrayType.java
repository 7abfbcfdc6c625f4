/*
 * Adapts a plain ArrayList to the KvmSerializable property model, so ksoap2 sees each list element
 * as one property at its index, and to java.util.List, so callers can use it as an ordinary list.
 * Every property shares the item name, namespace and type the subclass reports, which
 * SoapArrayInfo and the envelope use to write and read the items. Each List method forwards
 * straight to the backing list.
 */
package app.services.trust;

import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of complex items that serialises as one property per item. Every item is described by
 * the item name, namespace and type that the subclass gives.
 *
 * @param <T> The item type.
 */
public abstract class SoapArrayType<T extends SoapComplexType> extends SoapComplexType implements List<T> {
    /**
     * Each constructor creates a new ArrayList, so the list passed to the third constructor is
     * copied and later additions to or removals from it do not show here.
     */
    public final List<T> items;

    public SoapArrayType(String name) {
        super(name);
        this.items = new ArrayList<>();
    }

    public SoapArrayType(String namespace, String name) {
        super(namespace, name);
        this.items = new ArrayList<>();
    }

    public SoapArrayType(String name, List<T> items) {
        super(name);
        this.items = new ArrayList<>(items);
    }

    public String getNamespace() {
        return namespace;
    }

    public abstract Class<? extends SoapComplexType> getItemType();

    public abstract String getItemName();

    /**
     * Items default to the array's namespace.
     */
    public String getItemNamespace() {
        return getNamespace();
    }

    @Override
    public int getPropertyCount() {
        // The property count equals the item count, so an empty array has no properties.
        return items.size();
    }

    @Override
    public Object getProperty(int index) {
        return items.get(index);
    }

    /**
     * An index below size replaces, an index equal to size appends.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setProperty(int index, Object value) {
        if (index < items.size()) {
            items.set(index, (T) value);
        } else {
            // Any index above size makes ArrayList.add throw IndexOutOfBoundsException, so
            // properties must be set in order 0, 1, 2 and so on.
            items.add(index, (T) value);
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The index is ignored: every item gets the same name, namespace and type.
        info.name = getItemName();
        info.namespace = getItemNamespace();
        info.type = getItemType();
    }

    /**
     * Whole-list operations change items directly, so getPropertyCount and getProperty see their
     * changes at once.
     */
    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    @Override public Iterator<T> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <A> A[] toArray(A[] a) { return items.toArray(a); }
    @Override public boolean add(T t) { return items.add(t); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return items.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return items.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return items.retainAll(c); }
    @Override public void clear() { items.clear(); }
    @Override public T get(int index) { return items.get(index); }
    @Override public T set(int index, T element) { return items.set(index, element); }
    @Override public void add(int index, T element) { items.add(index, element); }
    @Override public T remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return items.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return items.listIterator(index); }
    @Override public List<T> subList(int fromIndex, int toIndex) { return items.subList(fromIndex, toIndex); }
}
