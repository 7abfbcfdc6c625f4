/*
 * Holds an optional date-time, read and written as text in the fixed pattern yyyy/MM/dd HH:mm:ss.
 */
package app.form.task.item;

import app.util.AppFiles;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Represents event information collected during a task.
 */
public class EventDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public DateTime value;

    /**
     * Represents event information.
     */
    public EventDataItem() {
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    @Override
    public void setValueText(String text) {
        if (AppFiles.isNullOrEmpty(text)) {
            value = null;
        } else {
            // Unlike DateTimeDataItem, this accepts no date-only form: text without the time part
            // fails to parse and throws.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
            value = DateTime.parse(text, formatter);
        }
    }

    @Override
    public String getValueText() {
        return value == null ? "" : value.toString("yyyy/MM/dd HH:mm:ss");
    }
}
