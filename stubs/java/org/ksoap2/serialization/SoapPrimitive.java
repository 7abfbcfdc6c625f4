// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

/**
 * A simple value with the namespace and name of its type, kept as text.
 */
public class SoapPrimitive
{
    protected String namespace;
    protected String name;
    protected Object value;

    public SoapPrimitive(String namespace, String name, String value)
    {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof SoapPrimitive))
        {
            return false;
        }
        SoapPrimitive p = (SoapPrimitive) o;
        return name.equals(p.name) && (namespace == null ? p.namespace == null : namespace.equals(p.namespace))
                && (value == null ? p.value == null : value.equals(p.value));
    }

    @Override
    public int hashCode()
    {
        return name.hashCode() ^ (namespace == null ? 0 : namespace.hashCode());
    }

    @Override
    public String toString()
    {
        return value != null ? value.toString() : null;
    }
}
