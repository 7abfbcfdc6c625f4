package app.services.trust;

import java.util.List;
import java.util.UUID;

/**
 * Entity list of GUID items carrying the namespace and element name used for its items.
 */
public class GuidArray extends PrimitiveCollection<GuidItem> {
    public final String namespace;
    public final String elementName;

    /**
     * No-arg form used by reflective instantiation: an ArrayOfGuid collection with Guid items, all
     * in the tempuri namespace.
     */
    public GuidArray() {
        super("http://tempuri.org/", "ArrayOfGuid");
        namespace = "http://tempuri.org/";
        elementName = "Guid";
    }

    /**
     * An empty guid list gives an empty collection that keeps the given names.
     */
    public static GuidArray fromGuids(
            String collectionNs,
            String collectionName,
            String itemNs,
            String itemName,
            List<UUID> guids) {
        GuidArray result = new GuidArray(collectionNs, collectionName, itemNs, itemName);

        for (UUID guid : guids) {
            result.items.add(new GuidItem("http://tempuri.org/", "Guid", guid));
        }

        return result;
    }

    public GuidArray(String collectionNs, String collectionName, String itemNs, String itemName) {
        // PrimitiveCollection names its elements from the names given to super, which this class
        // hides with its own fields: the item names make each id an arrays:guid element.
        super(itemNs, itemName);
        namespace = itemNs;
        elementName = itemName;
    }
}
