// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A complex value with the namespace and name of its type and a list of named properties.
 * Subclasses may override the KvmSerializable methods to expose fields of their own.
 */
public class SoapObject implements KvmSerializable
{
    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value)
    {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        info.value = value;
        properties.addElement(info);
        return this;
    }

    @Override
    public Object getProperty(int index)
    {
        return properties.elementAt(index).value;
    }

    @Override
    public int getPropertyCount()
    {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value)
    {
        properties.elementAt(index).value = value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
    {
        PropertyInfo p = properties.elementAt(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties)
        {
            buf.append(p.name).append('=').append(p.value).append("; ");
        }
        return buf.append('}').toString();
    }
}
