/*
 * Serves as the base for items whose whole value is one piece of text. Subclasses convert between
 * their typed field and that text through setValueText and getValueText, and this class writes the
 * text as element content in XML and under a value key in JSON. The same text also serves as the
 * display string.
 */
package app.form.task.item;

import org.json.JSONObject;
import org.json.JSONException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A data item whose value is stored as the text content of its element.
 */
public abstract class TypedValueDataItem extends DataItem {

    @Override
    public String getDisplayValue() {
        return getValueText();
    }

    public abstract void setValueText(String text);

    public abstract String getValueText();

    @Override
    public String getValue() {
        return getValueText();
    }

    @Override
    public Element toXml(Document targetDoc){

        Element rtn = super.toXml(targetDoc);
        // Serialization refuses null text, so getValueText must not return null for an unset
        // value.
        if (getValueText() == null){
            throw new IllegalArgumentException(
                    String.format(
                            "Cannot save TaskDataItem %1$s with null value",
                            this.toString()));
        }
        rtn.appendChild(targetDoc.createTextNode(getValueText()));
        return rtn;
    }

    @Override
    public JSONObject toData() throws JSONException {

        JSONObject model = super.toData();
        if (this.getValueText() == null) {
            throw new IllegalStateException(String.format("Cannot save TaskDataItem %1$s with null value", this.toString()));
        }
        model.put("value", this.getValueText());
        return model;
    }

    @Override
    public void loadXml(Element parent) {
        super.loadXml(parent);

        // getTextContent joins all descendant text, and an element with no text gives an empty
        // string.
        String value = parent.getTextContent();
        this.setValueText(value);
    }

    @Override
    public void loadData(JSONObject model) throws JSONException {
        super.loadData(model);
        // A value equal to JSONObject.b reaches setValueText as null, not as its string form.
        if (JSONObject.NULL.equals(model.opt("value"))){
            this.setValueText(null);
        }
        else{
            // Entries that are not strings are turned into text first, so a JSON number 5 reaches
            // setValueText as "5".
            this.setValueText(model.get("value").toString());
        }
    }

    @Override
    public String toString() {
        return String.format("%1$s [%2$s]: %3$s", this.name, this.getTypeName(), this.getValueText());
    }
}
