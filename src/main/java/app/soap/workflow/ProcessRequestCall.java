package app.soap.workflow;

import app.services.trust.ServiceRequest;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

/**
 * Request with three properties. Indexes 0 to 2 must mean the same field in getPropertyInfo,
 * getProperty, setProperty and getPropertyCount.
 */
public class ProcessRequestCall extends ServiceRequest
{
	public String requestName;
	public String requestData;
	public DateTime sentAt;
	
	
	public ProcessRequestCall() {
		super("ProcessRequest");		
	}

	
	@Override
	public void getPropertyInfo(int index, Hashtable infos, PropertyInfo info) {
		// An index outside 0 to 2 leaves info untouched here, while getProperty and setProperty
		// throw for it.
		switch (index) {
		case 0:
			info.name = "requestName";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "requestData";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "sentAt";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}
	
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0: return requestName;
		case 1: return requestData;
		// sentAt is sent as its string form and must be set before the call is serialised.
		// setProperty parses the string back with DateTime.parse.
		case 2: return sentAt.toString();
		}
		
		throw new IndexOutOfBoundsException();
	}
	
	
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			requestName = (String)value;
			break;
		case 1:
			requestData = (String)value;
			break;
		case 2:
			sentAt = DateTime.parse((String)value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	
	@Override
	public int getPropertyCount() {
		return 3;
	}
}
