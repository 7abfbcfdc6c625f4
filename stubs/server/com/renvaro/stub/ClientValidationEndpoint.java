// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import org.w3c.dom.Element;

/**
 * IClientValidation: CheckClientDetails compares the app's version with the minimum version
 * set for its operating system in backoffice.xml.
 */
public class ClientValidationEndpoint extends Endpoint
{
    public ClientValidationEndpoint(StubServer server)
    {
        super(server, "Client Validation", MOBILE, "IClientValidation");
    }

    @Override
    public Security security(String operation)
    {
        return Security.NONE;
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        if (!"CheckClientDetails".equals(call.operationName()))
        {
            return null;
        }
        Element details = call.param("clientDetails");
        if (details == null)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "clientDetails is required");
        }
        String os = SoapCall.text(details, "ClientOperatingSystem");
        Element version = SoapCall.child(details, "Version");
        int[] v = new int[4];
        String[] parts = {"_Major", "_Minor", "_Build", "_Revision"};
        for (int i = 0; i < 4; i++)
        {
            String s = SoapCall.text(version, parts[i]);
            v[i] = s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        }
        BackOffice.ClientVersion minimum = os == null ? null : office.clientVersions.get(os);
        boolean ok = minimum == null || compare(v, minimum.minimum) >= 0;
        String message = ok ? null : String.format("Version %d.%d.%d.%d of the app is no longer supported; please install version %d.%d.%d.%d or later.",
                v[0], v[1], v[2], v[3], minimum.minimum[0], minimum.minimum[1], minimum.minimum[2], minimum.minimum[3]);
        XmlNode response = response(call);
        response.add(TEMPURI, "CheckClientDetailsResult").value("Message", message).value("UpdateUrl", ok ? null : minimum.updateUrl)
                .value("ValidationSucceeded", ok);
        return response;
    }

    private static int compare(int[] a, int[] b)
    {
        for (int i = 0; i < 4; i++)
        {
            if (a[i] != b[i])
            {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
