/*
 * Holds an optional integer parsed from decimal text and printed back to it.
 */
package app.form.task.item;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

import com.renvaro.exceptions.FormatException;

/**
 * Represents integer information collected during a task.
 */
public class IntDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public Integer value;

    /**
     * Represents integer information.
     */
    public IntDataItem() {
    }

    @Override
    public String getTypeName() {
        return "int";
    }

    @Override
    public void setValueText(String text) {
        // Null or empty text clears the value instead of failing.
        if (AppFiles.isNullOrEmpty(text)) {
            value = null;
        } else {
            try {
                // Integer.valueOf accepts only whole numbers in int range: "42" gives 42, while
                // "4.2" or "3000000000" throw and become a FormatException naming the item.
                value = Integer.valueOf(text);
            } catch (NumberFormatException ex) {
                throw new FormatException(BaseApplication.appContext.getString(StringIds.forms_integer_format_error, name));
            }
        }
    }

    @Override
    public String getValueText() {
        return value == null ? "" : value.toString();
    }
}
