/*
 * Sends a device's details to the CheckClientDetails operation and returns the parsed verdict. It
 * fills a CheckClientDetailsRequest and lets the ServiceClient base build the envelope. It then
 * registers the reply types so ksoap2 can instantiate them, invokes with the request's action, and
 * checks the body type before unwrapping.
 */
package app.clientvalidation;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import com.renvaro.services.InvalidResultException;

import java.net.URL;

public class ClientValidationService extends ServiceClient
{
    public ClientValidationService(URL url, boolean b, String vaAddress, String iaAddress)
    {
        super(url, b, vaAddress, iaAddress);
    }

    /**
     * Checks the client details.
     * @throws InvalidResultException
     */
    public ClientValidationResult checkClientDetails(ClientDetails clientDetails) throws InvalidResultException
    {
        CheckClientDetailsRequest request = new CheckClientDetailsRequest();

        request.clientDetails = clientDetails;

        SoapMessage message = this.buildRequest(request, true);

        ComplexRequest body = null;

        // Mappings must be added before invoke, since parsing happens inside it. The result
        // element is mapped under a different namespace from the response wrapper.
        message.addMapping("http://schemas.vendor.example/2009/01/Mobile","CheckClientDetailsResponse", CheckClientDetailsResponse.class, null);
        message.addMapping("http://tempuri.org/", "CheckClientDetailsResult", ClientValidationResult.class, null);

        String soapAction = CheckClientDetailsRequest.soapAction;

        try
        {
            invoke(message, soapAction);

            if (message.bodyIn != null)
            {
                // A body of any other type makes this cast fail, and the catch turns that into
                // InvalidResultException.
                body = (ComplexRequest) message.bodyIn;
            }
        }
        catch (ClassCastException e)
        {
            throw new InvalidResultException(e);
        }

        // Also rejects a null body, since instanceof is false for null.
        if (!(body instanceof CheckClientDetailsResponse))
        {
            throw new InvalidResultException(new ClassCastException("Unexpected response body"));
        }

        return ((CheckClientDetailsResponse)body).result;
    }
}
