/*
 * SoapPrimitive holding a UUID; the parent receives its string form, which toString also returns
 * from the public guid field.
 */
package app.services.trust;

import java.util.UUID;

public class GuidItem extends SoapPrimitive<UUID> {
    public UUID guid;

    public GuidItem(String ns, String name, UUID guid) {
        super(ns, name, guid.toString());
        this.guid = guid;
    }

    @Override
    public String toString() {
        return guid.toString();
    }
}
