package app.form.task.item;

import app.util.AppFiles;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Represents information about the date (and time) collected during a task.
 */
public class DateTimeDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public DateTime value;

    /**
     * Represents date (and time) information.
     */
    public DateTimeDataItem() {
    }

    @Override
    public String getTypeName() {
        return "dateTime";
    }

    @Override
    public void setValueText(String text) {
        if (AppFiles.isNullOrEmpty(text)) {
            value = null;
        } else {
            String format = "yyyy/MM/dd"; // exactly date only
            // Ten characters is the length of the yyyy/MM/dd pattern. Any other length is parsed
            // with the time pattern appended.
            if (text.length() != 10) // not exactly date only
            {
                format += " HH:mm:ss"; // include time
            }

            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            value = DateTime.parse(text, formatter);
        }
    }

    @Override
    public String getValueText() {
        // Output always carries the time, so it is 19 characters long and is read back through the
        // date-and-time pattern.
        return value == null ? "" : value.toString("yyyy/MM/dd HH:mm:ss");
    }
}
