/*
 * Sends a task message to the registration service's SendRequest SOAP operation and returns the
 * TaskData it answers with. sendRequest wraps the message in a request object and has the
 * inherited buildRequest turn it into an envelope. It then registers the reply types on that
 * envelope, calls the inherited invoke and unpacks the reply body.
 */
package app.registration.soap;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.SendRequestRequest;
import app.taskqueue.soap.SendRequestResponse;
import app.taskqueue.soap.TaskMessage;

import com.renvaro.services.InvalidResultException;

import java.net.URL;

public class RegistrationService extends ServiceClient {
    public RegistrationService(URL url,boolean useCaseSensitiveTicket) {
        super(url,useCaseSensitiveTicket,"","");
    }

    public TaskData sendRequest(TaskMessage message) throws InvalidResultException {
        SendRequestRequest request=new SendRequestRequest();

        request.message=message;

        SoapMessage envelope=buildRequest(request,false);

        // Both mappings must be added before invoke, so the reply body is read as a
        // SendRequestResponse whose SendRequestResult element becomes TaskData.
        envelope.addMapping("http://tempuri.org/","SendRequestResponse",SendRequestResponse.class,null);
        envelope.addMapping("http://tempuri.org/","SendRequestResult",TaskData.class,null);

        ComplexRequest body;

        try {
            invoke(envelope,"http://tempuri.org/IRegistrationService/SendRequest");

            // A body of another type throws ClassCastException here, which is reported as
            // InvalidResultException.
            body = envelope.bodyIn != null ? (ComplexRequest) envelope.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        SendRequestResponse response=(SendRequestResponse) body;

        // A reply with no body yields null rather than an exception.
        return response != null ? response.result : null;
    }
}
