/*
 * Records when a request was sent and whether it succeeded, stored as attributes of the Value
 * element in XML and as sentAt and succeeded entries in JSON. The display string is the send time,
 * or empty when no time is set.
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
 * A data item that describes an interaction with a request.
 */
public class RequestDataItem extends ValueDataItem {

    /**
     * The time the request was sent.
     */
    public DateTime sentAt;

    /**
     * The success status.
     */
    public Boolean succeeded;

    public RequestDataItem() {
    }

    @Override
    public String getTypeName() {
        return "request";
    }

    @Override
    public String getDisplayValue() {
        return this.sentAt == null ? "" : this.sentAt.toString("yyyy/MM/dd HH:mm:ss");
    }

    @Override
    public void readValueXml(Element valueElement) {

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
        DateTime lSentAt = null;
        String sSentAt = valueElement.getAttribute("sentAt");
        if (sSentAt != null && !AppFiles.isNullOrEmpty(sSentAt)) {
            // A send time that does not match the yyyy/MM/dd HH:mm:ss pattern throws instead of
            // being skipped.
            lSentAt = DateTime.parse(sSentAt, formatter);
        }

        Boolean lSucceeded = null;
        String sSucceeded = valueElement.getAttribute("succeeded");
        if (sSucceeded != null && !AppFiles.isNullOrEmpty(sSucceeded)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
            // text gives false.
            lSucceeded = Boolean.valueOf(sSucceeded);
        }

        // If only one of the two attributes is present, neither field changes and the earlier
        // values stay.
        if (lSentAt != null && lSucceeded != null) {
            /* only if both are valid */
            this.sentAt = lSentAt;
            this.succeeded = lSucceeded;
        }
    }

    @Override
    public void writeValueXml(Element valueElement) {
        valueElement.setAttribute("sentAt", sentAt != null ? sentAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
        valueElement.setAttribute("succeeded", succeeded != null ? succeeded.toString() : "");
    }

    @Override
    public void writeValueData(JSONObject model) throws JSONException {
        // Putting a null value removes the key in org.json, so an unset time or status leaves the
        // entry out.
        model.put("sentAt", this.sentAt == null ? null : this.sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        if (this.succeeded == null) {
            model.put("succeeded", null);
        } else {
            model.put("succeeded", this.succeeded.booleanValue());
        }
    }

    @Override
    public void readValueData(JSONObject model) throws JSONException {

        // A JSON null is turned into Java null before the emptiness check, so only non-empty text
        // is parsed.
        String sentAtString = JSONObject.NULL.equals(model.opt("sentAt")) ? null : model.optString("sentAt");
        if (!AppFiles.isNullOrEmpty(sentAtString)) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
            this.sentAt = DateTime.parse(sentAtString, formatter);
        }

        try {
            if (model.has("succeeded")) {
                // getBoolean also accepts the strings "true" and "false"; any other value throws
                // JSONException, which the catch below swallows, so succeeded keeps its earlier
                // value.
                this.succeeded = model.getBoolean("succeeded");
            }
        } catch (Exception ex) {
            // only JSON errors are ignored
            if (!(ex instanceof JSONException)) {
                throw ex;
            }
        }
    }
}
