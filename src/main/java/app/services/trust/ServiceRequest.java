package app.services.trust;

import h.d.a.c.h_2;

public abstract class ServiceRequest extends h_2 {

    public ServiceRequest(String ns, String name) {
        super(ns, name);
    }

    /**
     * The single-name form defaults the namespace to tempuri.
     */
    public ServiceRequest(String name) {
        super("http://tempuri.org/", name);
    }
}
