package app.form.task.item;

import app.util.AppFiles;

import app.signature.Signature;

/**
 * Represents information about a signature attachment captured during a task.
 */
public class SignatureDataItem extends TypedValueDataItem {

    /**
     * The signature value.
     */
    public Signature value;

    /**
     * Represents a signature attachment.
     */
    public SignatureDataItem() {
    }

    @Override
    public String getTypeName() {
        return "signature";
    }

    @Override
    public void setValueText(String text) {
        if (AppFiles.isNullOrEmpty(text)) {
            value = null;
        } else {
            // getValueText writes back value.toString(), so reloaded XML or data passes that
            // string to this constructor.
            value = new Signature(text);
        }
    }

    @Override
    public String getValueText() {
        return value == null ? "" : value.toString();
    }
}
