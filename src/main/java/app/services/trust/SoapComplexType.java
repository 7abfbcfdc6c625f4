package app.services.trust;

import org.ksoap2.serialization.KvmSerializable;

/**
 * Base of the service data types. Subclasses expose their fields by index through
 * KvmSerializable; the namespace and element name name the type itself.
 */
public abstract class SoapComplexType implements KvmSerializable {
    public final String namespace;
    public final String elementName;

    public SoapComplexType(String namespace, String elementName) {
        this.namespace = namespace;
        this.elementName = elementName;
    }

    /**
     * The single-name form defaults the namespace to tempuri, as ServiceRequest does.
     */
    public SoapComplexType(String elementName) {
        this("http://tempuri.org/", elementName);
    }
}
