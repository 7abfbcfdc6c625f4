/*
 * Calls a SOAP service's ProcessRequest operation: processRequest fills a ProcessRequestCall,
 * builds and sends the envelope through the inherited ServiceClient methods, and returns the
 * string result from the reply, or null when the reply has no body.
 */
package app.soap.workflow;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import com.renvaro.services.InvalidResultException;

import org.joda.time.DateTime;

import java.net.URL;

public class IntegrationWorkflowClient extends ServiceClient
{

	public IntegrationWorkflowClient(URL url, boolean mtomEnabled, String username, String password) {
		super(url, mtomEnabled, username, password);
	}


	public String processRequest(String requestName, String requestData, DateTime sentAt) throws InvalidResultException {
		ProcessRequestCall call = new ProcessRequestCall();
		
		call.requestName = requestName;
		call.requestData = requestData;
		call.sentAt = sentAt;
		
		SoapMessage envelope = buildRequest(call, true);
		ComplexRequest response;
		String result = null;
		// Maps the ProcessRequestResponse element to WorkflowResponse so the reply body is read
		// into that class before the casts below.
		envelope.addMapping("http://tempuri.org/", "ProcessRequestResponse", WorkflowResponse.class, null);
		
		try {
			invoke(envelope, "http://tempuri.org/IIntegrationWorkflowService/ProcessRequest");
			
			if (envelope.bodyIn != null)
				response = (ComplexRequest)envelope.bodyIn;
			else
				response = null;
		}
		catch (ClassCastException cce) {
			// A reply body that is not a ComplexRequest fails the cast and is reported as
			// InvalidResultException.
			throw new InvalidResultException(cce);
		}
		
		if (response != null)
			result = ((WorkflowResponse)response).result;
		
		return result;
	}
}
