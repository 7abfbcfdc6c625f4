/*
 * Adds the time a picture was taken to the attachment id and data, storing it as a takenAt
 * attribute in XML and a takenAt entry in JSON, both in the pattern yyyy/MM/dd HH:mm:ss.
 */
package app.form.task.item;

import app.util.AppFiles;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.json.JSONException;

import org.w3c.dom.Element;

/**
 * Represents information about an image attachment  from  a photograph.
 */
public class ImageDataItem extends AttachmentDataItem {

    /**
     * The time the picture was taken.
     */
    public DateTime takenAt;

    /**
     * Represents a photograph.
     */
    public ImageDataItem() {
    }

    @Override
    public String getTypeName() {
        return "image";
    }

    @Override
    public void readValueXml(Element valueElement) {

        super.readValueXml(valueElement);

        String sTakenAt = valueElement.getAttribute("takenAt");
        if (sTakenAt != null && !AppFiles.isNullOrEmpty(sTakenAt)) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
            // An empty or missing attribute leaves any earlier takenAt unchanged.
            takenAt = DateTime.parse(sTakenAt, formatter);
        }
    }

    @Override
    public void writeValueXml(Element valueElement) {
        super.writeValueXml(valueElement);
        valueElement.setAttribute("takenAt", takenAt != null ? takenAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
    }

    @Override
    public void writeValueData(JSONObject model) throws JSONException {
        // The base fields are written here directly instead of through super, so any change to the
        // base layout must be repeated here.
        model.put("attachmentId", attachmentId);
        model.put("data", data);
        model.put("takenAt", takenAt == null ? "" : takenAt.toString("yyyy/MM/dd HH:mm:ss"));
    }

    @Override
    public void readValueData(JSONObject model) throws JSONException {

        super.readValueData(model);
        // get throws JSONException when takenAt is absent, so the model must carry the entry, even
        // as the empty string that writeValueData produces.
        String takenAtText = model.get("takenAt").toString();
        if (!AppFiles.isNullOrEmpty(takenAtText)) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
            takenAt = DateTime.parse(takenAtText, formatter);
        }
    }
}
