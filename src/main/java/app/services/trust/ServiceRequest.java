/*
 * Abstract SoapObject base; the one-argument constructor places the request name in a fixed
 * default namespace.
 */
package app.services.trust;

import org.ksoap2.serialization.SoapObject;

public abstract class ServiceRequest extends SoapObject {

    public ServiceRequest(String ns, String name) {
        super(ns, name);
    }

    public ServiceRequest(String name) {
        super("http://tempuri.org/", name);
    }
}
