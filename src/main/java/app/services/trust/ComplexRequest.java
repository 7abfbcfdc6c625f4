/*
 * Abstract SoapComplexType subtype whose constructors only forward namespace and name.
 */
package app.services.trust;

public abstract class ComplexRequest extends SoapComplexType {
    public ComplexRequest(String ns, String name) {
        super(ns, name);
    }

    public ComplexRequest(String name) {
        super(name);
    }
}
