package app.form.task.item;

import app.util.AppFiles;

import org.json.JSONObject;
import org.json.JSONException;

import java.util.UUID;

import org.w3c.dom.Element;

/**
 * A data item that references an arbitrary task.
 */
public class TaskDataItem extends ValueDataItem {

    /**
     * The identifier of the referenced task.
     */
    public UUID taskId;

    /**
     * The task status.
     */
    public String status;

    public TaskDataItem() {
    }

    @Override
    public String getTypeName() {
        return "task";
    }

    @Override
    public String getDisplayValue() {
        // Shows the status only; it can be null after readValueData.
        return this.status;
    }

    @Override
    public void readValueXml(Element valueElement) {
        String lStatus = valueElement.getAttribute("status");
        String sTaskId = valueElement.getAttribute("taskId");

        // status changes only when AppFiles.isNullOrEmpty(lStatus) is false, but taskId is cleared in the matching
        // case. Malformed text makes UUID.fromString throw IllegalArgumentException.
        if (!AppFiles.isNullOrEmpty(lStatus))
            this.status = lStatus;

        if (!AppFiles.isNullOrEmpty(sTaskId))
            this.taskId = UUID.fromString(sTaskId);
        else
            this.taskId = null;
    }

    @Override
    public void writeValueXml(Element valueElement) {
        // Nulls are written as empty attributes, so both attributes are always present.
        valueElement.setAttribute("status", this.status == null ? "" : this.status);
        valueElement.setAttribute("taskId", this.taskId != null ? this.taskId.toString() : "");
    }

    @Override
    public void writeValueData(JSONObject model) throws JSONException {
        model.put("status", this.status);
        model.put("taskId", this.taskId == null ? null : this.taskId.toString());
    }

    @Override
    public String toString() {
        if (this.taskId == null) {
            return String.format("%1$s [%2$s]: %3$s", this.name, this.getTypeName(), this.status);
        } else {
            return String.format("%1$s [%2$s]: %3$s (%4$s)", this.name, this.getTypeName(), this.status, this.taskId.toString());
        }
    }

    @Override
    public void readValueData(JSONObject model) {
        // status is always overwritten and becomes null when the entry equals JSONObject.b. taskId keeps
        // its earlier value when no text is present, the reverse of readValueXml.
        this.status = JSONObject.NULL.equals(model.opt("status")) ? null : model.optString("status");

        String sTaskId = JSONObject.NULL.equals(model.opt("taskId")) ? null : model.optString("taskId");
        if (!AppFiles.isNullOrEmpty(sTaskId))
            this.taskId = UUID.fromString(sTaskId);
    }
}
