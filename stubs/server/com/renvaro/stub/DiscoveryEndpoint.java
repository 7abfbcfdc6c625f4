// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.Arrays;
import java.util.List;

/**
 * IDiscoveryService: GetServiceAddress answers with this server's own address of the named service
 * in the environment that was asked, for the host name the client used.
 */
public class DiscoveryEndpoint extends Endpoint
{
    /** The names the app asks for. */
    public static final List<String> SERVICES = Arrays.asList("Identity", "Logging", "Reference Data", "Task Queue", "Messaging",
            "Notification", "Device Settings", "Integration Workflow", "Registration", "Client Validation");

    public DiscoveryEndpoint(StubServer server)
    {
        super(server, "Discovery", TEMPURI, "IDiscoveryService");
    }

    @Override
    public Security security(String operation)
    {
        return Security.NONE;
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        if (!"GetServiceAddress".equals(call.operationName()))
        {
            return null;
        }
        String serviceType = call.required("serviceType");
        if (!SERVICES.contains(serviceType) || office.disabledServices.contains(serviceType))
        {
            throw new ServiceFault(ServiceFault.SERVICE_NOT_AVAILABLE, "The service '" + serviceType + "' is not available in the environment '" + call.environment + "'.");
        }
        return response(call).value("GetServiceAddressResult", server.url(call.host, call.environment, serviceType));
    }
}
