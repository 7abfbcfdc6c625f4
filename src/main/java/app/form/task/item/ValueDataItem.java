/*
 * Serves as the base for items with several fields. It adds a child Value element in XML, or a
 * nested value object in JSON, and hands it to the subclass hooks to fill or read. Loading skips
 * the hooks when no such child exists.
 */
package app.form.task.item;

import org.json.JSONObject;
import org.json.JSONException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A data item that contains a child Value element.
 */
public abstract class ValueDataItem extends DataItem {

    public abstract void writeValueXml(Element parent);

    public abstract void writeValueData(JSONObject model) throws JSONException;

    public abstract void readValueXml(Element valueElement);

    public abstract void readValueData(JSONObject model) throws JSONException;

    @Override
    public String getDisplayValue() {
        return "";
    }

    @Override
    public Element toXml(Document targetDoc) {

        Element parentNode = super.toXml(targetDoc);
        Element valueElement = targetDoc.createElement("Value");
        writeValueXml(valueElement);
        parentNode.appendChild(valueElement);
        return parentNode;
    }

    @Override
    public JSONObject toData() throws JSONException {

        JSONObject model = super.toData();
        JSONObject valueModel = new JSONObject();
        writeValueData(valueModel);
        model.put("value", valueModel);
        return model;
    }

    @Override
    public void loadXml(Element parent) {

        super.loadXml(parent);

        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match in document order is used.
        NodeList valueElements = parent.getElementsByTagName("Value");
        Element valueElement = (Element) valueElements.item(0);

        if (valueElement != null) {
            readValueXml(valueElement);
        }
    }

    @Override
    public void loadData(JSONObject model) throws JSONException {

        super.loadData(model);

        if (model.has("value")) {
            // optJSONObject yields null when value is not an object, such as a string or JSON
            // null, so the hook is not called.
            JSONObject valueModel = model.optJSONObject("value");
            if (valueModel != null) {
                readValueData(valueModel);
            }
        }
    }
}
