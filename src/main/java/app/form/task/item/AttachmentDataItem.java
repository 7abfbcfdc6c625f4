/*
 * Stores an optional integer attachment id and a text payload inside the Value element or value
 * object that the base class creates, and reads them back; subclasses call these methods through
 * super and then add their own fields.
 */
package app.form.task.item;

import app.util.AppFiles;

import org.json.JSONObject;
import org.json.JSONException;

import org.w3c.dom.Element;

/**
 * A data item that contains a child Value element holding the data as text and an optional attachmentId attribute.
 */
public abstract class AttachmentDataItem extends ValueDataItem {

    /**
     * The attachment file identifier.
     */
    public Integer attachmentId;

    /**
     * The data.
     */
    public String data = "";

    @Override
    public void writeValueXml(Element valueElement) {
        // A null id is written as an empty attribute, which readValueXml then skips.
        valueElement.setAttribute("attachmentId", attachmentId != null ? attachmentId.toString() : "");
        valueElement.setTextContent(data);
    }

    @Override
    public void writeValueData(JSONObject model) throws JSONException {
        model.put("attachmentId", attachmentId);
        model.put("data", data);
    }

    @Override
    public void readValueXml(Element valueElement) {
        String sAttachmentId = valueElement.getAttribute("attachmentId");
        if (sAttachmentId != null && !AppFiles.isNullOrEmpty(sAttachmentId)) {
            // Non-numeric text throws NumberFormatException; an empty attribute leaves any earlier
            // id in place, unlike readValueData, which resets it to null.
            attachmentId = Integer.valueOf(sAttachmentId);
        }

        data = valueElement.getTextContent();
    }

    @Override
    public void readValueData(JSONObject model) throws JSONException {

        if (model.has("attachmentId") && model.get("attachmentId").toString() != "null") {
            attachmentId = model.getInt("attachmentId");
        }
        else{
            attachmentId = null;
        }

        // A missing or JSON-null data entry sets data to null rather than to the empty default.
        if (model.has("data") && !model.isNull("data")) {
            data = model.get("data").toString();
        }
        else{
            data = null;
        }
    }
}
