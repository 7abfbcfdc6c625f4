package app.form.task.item;

import b.t.z;

import h.a.a.c_2;
import h.a.a.z.a_2;

/**
 * Represents event information collected during a task.
 */
public class EventDataItem extends TypedValueDataItem {

    /**
     * The value.
     */
    public c_2 value;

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
        if (z.h(text)) {
            value = null;
        } else {
            // Unlike DateTimeDataItem, date-only text gets no separate pattern here; only the full
            // date-and-time pattern is used.
            a_2 formatter = a_2.a("yyyy/MM/dd HH:mm:ss");
            value = c_2.a(text, formatter);
        }
    }

    @Override
    public String getValueText() {
        return value == null ? "" : value.a("yyyy/MM/dd HH:mm:ss");
    }
}
