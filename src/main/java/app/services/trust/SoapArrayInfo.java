package app.services.trust;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads and writes an array element of complex items. The subclass names the array element, the
 * array class, and the items' class, name and namespace. Items are read by position with
 * SoapDeserializer.
 *
 * @param <T> The item type.
 */
public abstract class SoapArrayInfo<T extends SoapComplexType> implements Marshal {

    public abstract String getName();

    public abstract String getNamespace();

    public abstract Class<? extends SoapArrayType<T>> getArrayType();

    public abstract Class<T> getItemType();

    public abstract String getItemName();

    public abstract String getItemNamespace();

    /**
     * The parser is on the array's start tag and is left on its end tag. Every child element is
     * read as one item.
     */
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        SoapArrayType<T> array;
        try {
            array = getArrayType().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", getArrayType().getName()), parser, e);
        }

        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                int depth = parser.getDepth();
                T item;
                try {
                    item = getItemType().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new XmlPullParserException(String.format("Unable to instantiate an instance of %s", getItemType().getName()), parser, e);
                }
                SoapDeserializer.readProperties(parser, item);
                // readProperties stops on the last property's end tag or on the item's own.
                while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                    parser.next();
                }
                array.add(item);
            }
            eventType = parser.next();
        }
        return array;
    }

    /**
     * Writes the items of the array, each as an element with the item name and namespace.
     */
    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        for (Object item : (SoapArrayType<?>) instance) {
            writer.startTag(getItemNamespace(), getItemName());
            writeProperties(writer, (KvmSerializable) item);
            writer.endTag(getItemNamespace(), getItemName());
        }
    }

    private static void writeProperties(XmlSerializer writer, KvmSerializable item) throws IOException {
        for (int i = 0; i < item.getPropertyCount(); i++) {
            Object value = item.getProperty(i);
            if (value == null) {
                continue;
            }
            PropertyInfo info = new PropertyInfo();
            item.getPropertyInfo(i, new Hashtable(), info);
            writer.startTag(info.namespace, info.name);
            if (value instanceof KvmSerializable) {
                writeProperties(writer, (KvmSerializable) value);
            } else {
                writer.text(value.toString());
            }
            writer.endTag(info.namespace, info.name);
        }
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(getNamespace(), getName(), getArrayType(), this);
    }
}
