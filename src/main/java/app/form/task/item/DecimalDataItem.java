/*
 * Holds an optional double parsed from plain text and printed back to it.
 */
package app.form.task.item;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

import com.renvaro.exceptions.FormatException;

/**
 * Represents decimal information collected during a task.
 */
public class DecimalDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public Double value;

    /**
     * Represents decimal information.
     */
    public DecimalDataItem() {
    }

    @Override
    public String getTypeName() {
        return "decimal";
    }

    @Override
    public void setValueText(String text) {
        // Empty or null text clears the value, and getValueText then returns an empty string.
        if (AppFiles.isNullOrEmpty(text)) {
            value = null;
        } else {
            try {
                value = Double.valueOf(text);
            } catch (NumberFormatException ex) {
                // Text such as "1,5" or "abc" fails Double.valueOf and is reported as a
                // FormatException whose localized message includes the item name.
                throw new FormatException(BaseApplication.appContext.getString(StringIds.forms_double_format_error, name));
            }
        }
    }

    @Override
    public String getValueText() {
        return value == null ? "" : value.toString();
    }
}
