package app.soap.workflow;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

/**
 * Reply body for ProcessRequest. Its single ProcessRequestResult value ends up in result.
 */
public class WorkflowResponse extends ComplexRequest
{
	public String result;
	
	
	public WorkflowResponse() {
		super("ProcessRequestResponse");
	}
	
	
	// The response has a single property, so every index describes it
	@Override
	public void describeProperty(int index, Hashtable infos, g_2 p$info) {
		p$info.b = "ProcessRequestResult";
		p$info.f = g_2.j;
	}
	
	
	@Override
	public Object getProperty(int index) {
		return result;
	}
	
	
	@Override
	public void setProperty(int index, Object n$value) {
		// The index is ignored. Any value is kept as its text, and null clears result.
		result = (n$value == null ? null : n$value.toString());
	}
	
	
	@Override
	public int getPropertyCount() {
		return 1;
	}
}
