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


	/**
	 * Returns null when the reply has no body. A body that is not a ComplexRequest is rethrown as
	 * InvalidResultException, but the WorkflowResponse cast further down sits outside that try.
	 */
	public String processRequest(String r$requestName, String r$requestData, DateTime r$sentAt) throws InvalidResultException {
		ProcessRequestCall m$call = new ProcessRequestCall();
		
		m$call.requestName = r$requestName;
		m$call.requestData = r$requestData;
		m$call.sentAt = r$sentAt;
		
		SoapMessage _envelope = buildRequest(m$call, true);
		ComplexRequest _response;
		String x_result = null;
		// The response type is registered before invoke so that a ProcessRequestResponse element
		// maps to WorkflowResponse, the type the result is read from below.
		_envelope.addMapping("http://tempuri.org/", "ProcessRequestResponse", WorkflowResponse.class, null);
		
		try {
			invoke(_envelope, "http://tempuri.org/IIntegrationWorkflowService/ProcessRequest");
			
			if (_envelope.bodyIn != null)
				_response = (ComplexRequest)_envelope.bodyIn;
			else
				_response = null;
		}
		catch (ClassCastException cce) {
			throw new InvalidResultException(cce);
		}
		
		if (_response != null)
			x_result = ((WorkflowResponse)_response).result;
		
		return x_result;
	}
}
