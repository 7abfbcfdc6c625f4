/*
 * Receives the reply to a ProcessRequest call: its one string property, ProcessRequestResult, is
 * kept in result, which IntegrationWorkflowClient returns.
 */
package app.soap.workflow;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class WorkflowResponse extends ComplexRequest
{
	public String result;
	
	
	public WorkflowResponse() {
		super("ProcessRequestResponse");
	}
	
	
	// The response has a single property, so every index describes it
	@Override
	public void getPropertyInfo(int index, Hashtable infos, PropertyInfo info) {
		info.name = "ProcessRequestResult";
		info.type = PropertyInfo.STRING_CLASS;
	}
	
	
	@Override
	public Object getProperty(int index) {
		return result;
	}
	
	
	@Override
	public void setProperty(int index, Object value) {
		// Any non-null value is stored as its toString text; null stays null.
		result = (value == null ? null : value.toString());
	}
	
	
	@Override
	public int getPropertyCount() {
		return 1;
	}
}
