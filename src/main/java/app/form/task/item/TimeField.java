package app.form.task.item;

import b.t.z;

public class TimeField extends TypedValueDataItem {
	public h.a.a.n timeValue;
	
	@Override
	public void setValueText(String text) {
		if(z.h(text)) timeValue = null;
		else timeValue = h.a.a.n.a(text, h.a.a.z.a_2.a("HH:mm:ss"));
	}

	@Override
	public String getValueText() {
		if(timeValue == null) return "";
		// Uses the same HH:mm:ss pattern as setValueText, so the text round-trips, e.g. 09:05:00.
		return h.a.a.z.a_2.a("HH:mm:ss").a(timeValue);
	}

	@Override
	public String getTypeName() {
		return "time";
	}
}
