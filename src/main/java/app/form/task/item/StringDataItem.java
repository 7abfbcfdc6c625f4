/*
 * Holds a text value that is never null and whose characters outside the XML 1.0 range are
 * replaced by spaces. It also holds an optional display text, which is shown instead of the value
 * when non-empty and is serialized only in that case.
 */
package app.form.task.item;

import app.util.AppFiles;

import org.json.JSONObject;
import org.json.JSONException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents textual information collected during a task.
 */
public class StringDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public String value;
    /**
     * Written to XML or data only when AppFiles.isNullOrEmpty(displayValue) is false.
     */
    public String displayValue;

    /**
     * Represents textual information.
     */
    public StringDataItem() {
        // Starting from an empty string keeps getValueText non-null, which the base serializers
        // require.
        this.setValue("");
    }

    @Override
    public String getTypeName() {
        return "string";
    }

    @Override
    public String getDisplayValue() {
        if (AppFiles.isNullOrEmpty(this.displayValue))
            return this.value;
        else
            return this.displayValue;
    }

    @Override
    public void setValueText(String text) {
        this.setValue(text);
    }

    @Override
    public String getValueText() {
        return this.value;
    }

    public void setValue(final String value) {

        String safeValue = value;

        if (value == null) {
            safeValue = "";
        } else {
            // this enforces that we do not store control characters.
            if (!AppFiles.isNullOrEmpty(value)) {

                StringBuilder valueBuilder = new StringBuilder(value);
                for (int i = 0; i < valueBuilder.length(); i++) {
                    int c = valueBuilder.codePointAt(i);

                    // The accepted ranges match the XML 1.0 character set, so the stored value can
                    // be written as XML text.
                    boolean valid = (c == 0x9 /* TAB */ ||
                            c == 0xA /* LF */ ||
                            c == 0xD /* CR */ ||
                            (c >= 0x20 && c <= 0xD7FF) ||
                            (c >= 0xE000 && c <= 0xFFFD) ||
                            (c >= 0x10000 && c <= 0x10FFFF));

                    if (!valid) {
                        // String.replace swaps every occurrence of the bad character at once, so a
                        // text holding two BEL characters gets both turned into spaces. A lone
                        // surrogate is tested as its own code unit, falls in the excluded range,
                        // and is also replaced.
                        safeValue = safeValue.replace(valueBuilder.substring(i, i + 1), " ");
                    } else if (Character.isSupplementaryCodePoint(c)) {
                        // A valid surrogate pair forms one code point, so the low half is skipped
                        // and never tested on its own.
                        i++;
                    }
                }
            }
        }

        this.value = safeValue;
    }

    @Override
    public void loadXml(Element parent){
        super.loadXml(parent);

        // DOM getAttribute returns an empty string for a missing attribute, so displayValue
        // becomes empty rather than null.
        this.displayValue = parent.getAttribute("displayValue");
    }

    @Override
    public Element toXml(Document targetDoc){
        Element rtn = super.toXml(targetDoc);

        if (!AppFiles.isNullOrEmpty(this.displayValue)) {
            rtn.setAttribute("displayValue", this.displayValue);
        }

        return rtn;
    }

    @Override
    public void loadData(JSONObject model) throws JSONException {
        super.loadData(model);

        if (model.has("displayValue")){
            this.displayValue = model.get("displayValue").toString();
        }
    }

    @Override
    public JSONObject toData() throws JSONException {

        JSONObject model = super.toData();
        if (!AppFiles.isNullOrEmpty(this.displayValue)){
            model.put("displayValue", this.displayValue);
        }
        return model;
    }
}
