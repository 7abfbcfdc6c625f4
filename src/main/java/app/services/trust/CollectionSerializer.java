/*
 * Converts between a wrapper element of repeated item elements and a PrimitiveCollection, as a
 * ksoap2 Marshal. register maps the wrapper's namespace and name to GuidArray with this instance,
 * so an envelope using that mapping calls readInstance for the element and writeInstance for
 * GuidArray values. Reading adds one readItem result per child start tag; writing emits each
 * member's toString as item text. The four name fields, fixed at construction, drive both
 * directions.
 */
package app.services.trust;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CollectionSerializer implements Marshal {

    /**
     * namespace and name identify the wrapper element; itemNamespace and itemName identify each
     * child element.
     */
    public final String namespace;
    public final String itemNamespace;
    public final String name;
    public final String itemName;

    public CollectionSerializer(String namespace, String itemNamespace, String name, String itemName) {
        this.namespace = namespace;
        this.itemNamespace = itemNamespace;
        this.name = name;
        this.itemName = itemName;
    }

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        int eventType;

        // The namespace and name arguments are not used; the parser must already be on this
        // instance's own wrapper start tag, or require throws.
        parser.require(XmlPullParser.START_TAG, this.namespace, this.name);

        PrimitiveCollection dest;

        try {
            // The collection is always a GuidArray, whatever expected says; a construction failure
            // becomes a parse exception carrying the cause.
            dest = (PrimitiveCollection) GuidArray.class.newInstance();
        } catch (Throwable e) {
            throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", new Object[]{GuidArray.class.getName()}), parser, e);
        }

        eventType = parser.getEventType();

        // Each next() result is checked: child start tags are read as items, text between them is
        // skipped, and the first end tag returned by next() stops the loop. readItem leaves the
        // parser on the item's end tag, so the following next() steps past it; a wrapper with two
        // item children yields two items.
        while (eventType != XmlPullParser.END_TAG) {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                dest.add(this.readItem(parser));
            }
        }

        parser.require(XmlPullParser.END_TAG, this.namespace, this.name);
        return dest;
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(this.namespace, this.name, GuidArray.class, this);
    }

    /**
     * Reads one item's text and wraps it in a GuidItem made through a constructor looked up by
     * three String parameters, given namespace, name and text in that order; each reflective
     * failure becomes an IllegalStateException with the cause attached.
     */
    public final SoapPrimitive readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, this.itemNamespace, this.itemName);
        String id = parser.nextText();

        SoapPrimitive value = null;

        try {
            Constructor<GuidItem> constructor = GuidItem.class.getDeclaredConstructor(String.class, String.class, String.class);
            value = constructor.newInstance(this.itemNamespace, this.itemName, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", GuidItem.class.getName()), e);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", GuidItem.class.getName()), e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", GuidItem.class.getName()), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", GuidItem.class.getName()), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(String.format("The constructor %1$s(String, String, String) is not available or raised an exception.", GuidItem.class.getName()), e);
        }

        // nextText normally leaves the parser on the end tag already; the guard advances only
        // otherwise, then require checks it is this item's end tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.next();
        }
        parser.require(XmlPullParser.END_TAG, this.itemNamespace, this.itemName);
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeInstance(XmlSerializer writer, Object object) throws IOException {
        // Anything that is not a PrimitiveCollection throws before any output is written.
        if(!(object instanceof PrimitiveCollection<?>)) {
            throw new IllegalStateException("The instance is not a valid WCF SOAP primitive collection.");
        }

        // Unchecked cast: member types are not verified, as members are only used through
        // toString.
        PrimitiveCollection<SoapPrimitive<?>> array = ((PrimitiveCollection<SoapPrimitive<?>>)object);

        writer.startTag(this.namespace, this.name);

        // Example: two GuidItems produce the wrapper start tag, two item elements whose text is
        // each UUID's string form, then the wrapper end tag.
        for(Object entity : array) {
            writer.startTag(this.itemNamespace, this.itemName);
            writer.text(entity.toString());
            writer.endTag(this.itemNamespace, this.itemName);
        }

        writer.endTag(this.namespace, this.name);
    }
}
