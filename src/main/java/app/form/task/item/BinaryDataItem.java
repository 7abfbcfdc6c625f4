package app.form.task.item;

import org.json.JSONObject;
import org.json.JSONException;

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
    public void writeValueData(JSONObject model) throws JSONException {
        // Writes the inherited fields itself instead of calling super, so a field added to
        // AttachmentDataItem.writeValueData must be repeated here.
        model.put("attachmentId", attachmentId);
        model.put("data", data);
        model.put("identifier", identifier);
    }

    @Override
    public void readValueData(JSONObject model) throws JSONException {
        super.readValueData(model);
        // identifier is never left null here: a value equal to JSONObject.b and a null from k both give
        // an empty string.
        boolean isNull = JSONObject.NULL.equals(model.opt("identifier"));
        String identifierText = "";
        if (!isNull) {
            Object identifierValue = model.opt("identifier");
            if (identifierValue != null) {
                identifierText = identifierValue.toString();
            }
        }
        identifier = identifierText;
    }
}
