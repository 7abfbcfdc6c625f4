// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

/**
 * IRegistrationService: SendRequest before sign-in (registration and forgotten-password forms),
 * without WS-Security; answered like the Task Queue's SendRequest.
 */
public class RegistrationEndpoint extends Endpoint
{
    public RegistrationEndpoint(StubServer server)
    {
        super(server, "Registration", TEMPURI, "IRegistrationService");
    }

    @Override
    public Security security(String operation)
    {
        return Security.NONE;
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        if (!"SendRequest".equals(call.operationName()))
        {
            return null;
        }
        return TaskQueueEndpoint.sendRequest(this, call, null);
    }
}
