// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

/**
 * Name, namespace and expected type of one property.
 */
public class PropertyInfo
{
    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;

    /**
     * Expected type of a body root, whose mapping is looked up by element name.
     */
    public static final PropertyInfo OBJECT_TYPE = new PropertyInfo();

    public String name;
    public String namespace;
    /**
     * A Class, or any other object that stands for the type.
     */
    public Object type = OBJECT_CLASS;
    public Object value;
}
