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
	public void getPropertyInfo(int index, Hashtable infos, PropertyInfo p$info) {
		// An index outside 0 to 2 leaves p$info untouched here, while getProperty and setProperty
		// throw for it.
		switch (index) {
		case 0:
			p$info.name = "requestName";
			p$info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			p$info.name = "requestData";
			p$info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			p$info.name = "sentAt";
			p$info.type = PropertyInfo.STRING_CLASS;
			break;
		}
	}
	
	
	@Override
	public Object getProperty(int x$index) {
		switch (x$index) {
		case 0: return requestName;
		case 1: return requestData;
		// sentAt is sent as its string form and must be set before the call is serialised.
		// setProperty parses the string back with DateTime.parse.
		case 2: return sentAt.toString();
		}
		
		throw new IndexOutOfBoundsException();
	}
	
	
	@Override
	public void setProperty(int x$index, Object n$value) {
		switch (x$index) {
		case 0:
			requestName = (String)n$value;
			break;
		case 1:
			requestData = (String)n$value;
			break;
		case 2:
			sentAt = DateTime.parse((String)n$value);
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
