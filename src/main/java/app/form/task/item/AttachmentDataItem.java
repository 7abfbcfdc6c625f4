package app.form.task.item;

import app.util.AppFiles;

import h.b.b_2;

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
        // A null attachmentId is written as an empty attribute rather than left out.
        valueElement.setAttribute("attachmentId", attachmentId != null ? attachmentId.toString() : "");
        valueElement.setTextContent(data);
    }

    @Override
    public void writeValueData(b_2 model) {
        model.a("attachmentId", attachmentId);
        model.a("data", data);
    }

    @Override
    public void readValueXml(Element valueElement) {
        String sAttachmentId = valueElement.getAttribute("attachmentId");
        // DOM getAttribute returns an empty string for a missing attribute. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException. When skipped, attachmentId keeps its
        // earlier value.
        if (sAttachmentId != null && !AppFiles.isNullOrEmpty(sAttachmentId)) {
            attachmentId = Integer.valueOf(sAttachmentId);
        }

        data = valueElement.getTextContent();
    }

    @Override
    public void readValueData(b_2 model) {

        // Unlike the XML path, a missing key here resets attachmentId, and also data, to null.
        if (model.a.containsKey("attachmentId") && model.a("attachmentId").toString() != "null") {
            attachmentId = model.d("attachmentId");
        }
        else{
            attachmentId = null;
        }

        if (model.a.containsKey("data") && model.a("data").toString() != "null") {
            data = model.a("data").toString();
        }
        else{
            data = null;
        }
    }
}
