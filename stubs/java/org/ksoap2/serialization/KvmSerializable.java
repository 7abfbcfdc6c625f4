// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object whose SOAP properties are reached by index.
 */
public interface KvmSerializable
{
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /**
     * Fills in name, namespace and type of the property at index.
     */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
