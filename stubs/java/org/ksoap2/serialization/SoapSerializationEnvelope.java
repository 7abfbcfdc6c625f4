// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope that writes bodyOut from its KvmSerializable properties and reads the response body
 * into the classes registered with addMapping (or SoapObject / SoapPrimitive when none is).
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
    static final Marshal DEFAULT_MARSHAL = new DM();

    /**
     * .NET style: the body root carries its namespace as the default xmlns.
     */
    public boolean dotNet;
    /**
     * When set, no xsi:type attributes are written.
     */
    public boolean implicitTypes;

    protected Hashtable properties = new Hashtable();
    /** (namespace, name) as a SoapPrimitive key -> Class or Marshal. */
    protected Hashtable qNameToClass = new Hashtable();
    /** Class name -> {namespace, name, null, marshal}. */
    protected Hashtable classToQName = new Hashtable();

    public SoapSerializationEnvelope(int version)
    {
        super(version);
        DEFAULT_MARSHAL.register(this);
    }

    /**
     * Maps the element (namespace, name) to clazz both ways; a non-null marshal reads and writes it.
     */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal)
    {
        qNameToClass.put(new SoapPrimitive(namespace, name, null), marshal == null ? (Object) clazz : marshal);
        classToQName.put(clazz.getName(), new Object[] {namespace, name, null, marshal});
    }

    /**
     * Returns {namespace, name, null, marshal} for a type, or for the instance when type is null.
     */
    public Object[] getInfo(Object type, Object instance)
    {
        if (type == null)
        {
            type = instance instanceof SoapObject || instance instanceof SoapPrimitive ? instance : instance.getClass();
        }
        if (type instanceof SoapPrimitive)
        {
            SoapPrimitive sp = (SoapPrimitive) type;
            return new Object[] {sp.getNamespace(), sp.getName(), null, DEFAULT_MARSHAL};
        }
        if (type instanceof SoapObject)
        {
            SoapObject so = (SoapObject) type;
            return new Object[] {so.getNamespace(), so.getName(), null, null};
        }
        if (type instanceof Class && type != PropertyInfo.OBJECT_CLASS)
        {
            Object[] qName = (Object[]) classToQName.get(((Class) type).getName());
            if (qName != null)
            {
                return qName;
            }
        }
        return new Object[] {xsd, "anyType", null, null};
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && parser.getName().equals("Fault"))
        {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        }
        else
        {
            // The first element of the body is the result; any further ones are read and dropped.
            while (parser.getEventType() == XmlPullParser.START_TAG)
            {
                Object o = read(parser, null, -1, parser.getNamespace(), parser.getName(), PropertyInfo.OBJECT_TYPE);
                if (bodyIn == null)
                {
                    bodyIn = o;
                }
                parser.nextTag();
            }
        }
    }

    /**
     * Reads the element the parser is on and returns with the parser on its end tag. A nil element
     * gives null. An xsi:type attribute overrides namespace and name; with neither, the mapping of
     * expected.type is used.
     */
    public Object read(XmlPullParser parser, Object owner, int index, String namespace, String name,
            PropertyInfo expected) throws IOException, XmlPullParserException
    {
        String elementName = parser.getName();
        Object obj;
        String nullAttr = parser.getAttributeValue(xsi, "nil");
        if (nullAttr == null)
        {
            nullAttr = parser.getAttributeValue(xsi, "null");
        }
        if (nullAttr != null && stringToBoolean(nullAttr))
        {
            obj = null;
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, elementName);
        }
        else
        {
            String type = parser.getAttributeValue(xsi, "type");
            if (type != null)
            {
                int cut = type.indexOf(':');
                name = type.substring(cut + 1);
                namespace = parser.getNamespace(cut == -1 ? "" : type.substring(0, cut));
            }
            else if (name == null && namespace == null)
            {
                Object[] names = getInfo(expected.type, null);
                namespace = (String) names[0];
                name = (String) names[1];
            }
            obj = readInstance(parser, namespace, name, expected);
            if (obj == null)
            {
                obj = readUnknown(parser, namespace, name);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, elementName);
        return obj;
    }

    /**
     * Reads an element mapped to (namespace, name); null when nothing is mapped.
     */
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException
    {
        Object mapped = qNameToClass.get(new SoapPrimitive(namespace, name, null));
        if (mapped == null)
        {
            return null;
        }
        if (mapped instanceof Marshal)
        {
            return ((Marshal) mapped).readInstance(parser, namespace, name, expected);
        }
        Object obj;
        try
        {
            obj = ((Class) mapped).newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        if (obj instanceof KvmSerializable)
        {
            readSerializable(parser, (KvmSerializable) obj);
        }
        else
        {
            throw new RuntimeException("no deserializer for " + obj.getClass());
        }
        return obj;
    }

    /**
     * Reads the child elements of obj's element, matching each to a property by name (and by
     * namespace where the property has one). An element that matches no property is an error.
     */
    protected void readSerializable(XmlPullParser parser, KvmSerializable obj) throws IOException, XmlPullParserException
    {
        while (parser.nextTag() != XmlPullParser.END_TAG)
        {
            String name = parser.getName();
            int count = obj.getPropertyCount();
            boolean found = false;
            for (int i = 0; i < count && !found; i++)
            {
                PropertyInfo info = new PropertyInfo();
                obj.getPropertyInfo(i, properties, info);
                if (name.equals(info.name) && (info.namespace == null || info.namespace.equals(parser.getNamespace())))
                {
                    found = true;
                    obj.setProperty(i, read(parser, obj, i, null, null, info));
                }
            }
            if (!found)
            {
                throw new RuntimeException("Unknown Property: " + name);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, null);
    }

    /**
     * Reads an unmapped element: text gives a SoapPrimitive, child elements a SoapObject.
     */
    protected Object readUnknown(XmlPullParser parser, String typeNamespace, String typeName)
            throws IOException, XmlPullParserException
    {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        parser.next();
        Object result = null;
        String text = null;
        if (parser.getEventType() == XmlPullParser.TEXT)
        {
            text = parser.getText();
            result = new SoapPrimitive(typeNamespace, typeName, text);
            parser.next();
        }
        else if (parser.getEventType() == XmlPullParser.END_TAG)
        {
            result = new SoapObject(typeNamespace, typeName);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG)
        {
            if (text != null && text.trim().length() != 0)
            {
                throw new RuntimeException("Malformed input: Mixed content");
            }
            SoapObject so = new SoapObject(typeNamespace, typeName);
            while (parser.getEventType() != XmlPullParser.END_TAG)
            {
                so.addProperty(parser.getName(), read(parser, so, so.getPropertyCount(), null, null, PropertyInfo.OBJECT_TYPE));
                parser.nextTag();
            }
            result = so;
        }
        parser.require(XmlPullParser.END_TAG, namespace, name);
        return result;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException
    {
        if (bodyOut == null)
        {
            return;
        }
        Object[] qName = getInfo(null, bodyOut);
        String namespace = (String) qName[0];
        String name = (String) qName[1];
        writer.startTag(dotNet ? "" : namespace, name);
        if (dotNet)
        {
            writer.attribute(null, "xmlns", namespace);
        }
        writeElement(writer, bodyOut, null, qName[3]);
        writer.endTag(dotNet ? "" : namespace, name);
    }

    /**
     * Writes each property as an element named by its PropertyInfo.
     */
    public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException
    {
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++)
        {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, properties, info);
            Object value = obj.getProperty(i);
            writer.startTag(info.namespace, info.name);
            writeProperty(writer, value, info);
            writer.endTag(info.namespace, info.name);
        }
    }

    /**
     * Writes the content of one property element: nil for null, else an xsi:type unless types are
     * implicit, then the value.
     */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException
    {
        if (obj == null)
        {
            writer.attribute(xsi, "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        if (!implicitTypes)
        {
            String prefix = writer.getPrefix((String) qName[0], true);
            writer.attribute(xsi, "type", prefix + ":" + qName[1]);
        }
        writeElement(writer, obj, type, qName[3]);
    }

    private void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal) throws IOException
    {
        if (marshal != null)
        {
            ((Marshal) marshal).writeInstance(writer, element);
        }
        else if (element instanceof KvmSerializable)
        {
            writeObjectBody(writer, (KvmSerializable) element);
        }
        else
        {
            throw new RuntimeException("Cannot serialize: " + element);
        }
    }
}
