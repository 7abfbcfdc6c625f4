/*
 * Stores a time-of-day item's value as a Joda LocalTime and converts it to and from 24-hour
 * "HH:mm:ss" text, so "14:05:30" round-trips. Null or empty text means no value.
 */
package app.form.task.item;

import app.util.AppFiles;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class TimeField extends TypedValueDataItem {
	public LocalTime timeValue;
	
	@Override
	public void setValueText(String text) {
		if(AppFiles.isNullOrEmpty(text)) timeValue = null;
		else timeValue = LocalTime.parse(text, DateTimeFormat.forPattern("HH:mm:ss"));
	}

	@Override
	public String getValueText() {
		if(timeValue == null) return "";
		return DateTimeFormat.forPattern("HH:mm:ss").print(timeValue);
	}

	@Override
	public String getTypeName() {
		return "time";
	}
}
