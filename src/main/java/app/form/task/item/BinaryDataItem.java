package app.form.task.item;

import h.b.b_2;

import org.w3c.dom.Element;

/**
 * Represents the information from an arbitrary binary file attached to a form item.
 */
public class BinaryDataItem extends AttachmentDataItem {

    /**
     * The binary identifier.
     */
    public String identifier;

    /**
     * Represents a binary file attachment.
     */
    public BinaryDataItem() {
    }

    @Override
    public String getTypeName() {
        return "binary";
    }

    @Override
    public void readValueXml(Element valueElement) {
        super.readValueXml(valueElement);
        // A missing identifier attribute reads as an empty string, not null.
        identifier = valueElement.getAttribute("identifier");
    }

    @Override
    public void writeValueXml(Element valueElement) {
        super.writeValueXml(valueElement);
        valueElement.setAttribute("identifier", identifier);
    }

    @Override
    public void writeValueData(b_2 model) {
        // Writes the inherited fields itself instead of calling super, so a field added to
        // AttachmentDataItem.writeValueData must be repeated here.
        model.a("attachmentId", attachmentId);
        model.a("data", data);
        model.a("identifier", identifier);
    }

    @Override
    public void readValueData(b_2 model) {
        super.readValueData(model);
        // identifier is never left null here: a value equal to b_2.b and a null from k both give
        // an empty string.
        boolean isNull = b_2.b.equals(model.k("identifier"));
        String identifierText = "";
        if (!isNull) {
            Object identifierValue = model.k("identifier");
            if (identifierValue != null) {
                identifierText = identifierValue.toString();
            }
        }
        identifier = identifierText;
    }
}
