// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * IIdentityService: signs users in (user name and password, and a verification code as a second
 * step for users that have one), hands out the security tokens the other services then take in
 * the WS-Security header, and answers the signed-in user's details, permissions, properties,
 * encryption key and password expiry, and password changes.
 */
public class IdentityEndpoint extends Endpoint
{
    public IdentityEndpoint(StubServer server)
    {
        super(server, "Identity", TEMPURI, "IIdentityService");
    }

    @Override
    public Security security(String operation)
    {
        // The sign-in calls carry the user name with an empty password; there is no token yet.
        return "Authenticate".equals(operation) || "AuthenticateUser".equals(operation) ? Security.NONE : Security.REQUIRED;
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        XmlNode response = response(call);
        switch (call.operationName())
        {
            case "Authenticate":
            {
                Element details = call.param("authenticationDetails");
                if (details == null)
                {
                    throw new ServiceFault(ServiceFault.INVALID_REQUEST, "authenticationDetails is required");
                }
                String userName = SoapCall.text(details, "UserName");
                String password = SoapCall.text(details, "Password");
                String state = SoapCall.text(details, "State");
                String code;
                String data;
                if (state != null && !state.isEmpty())
                {
                    BackOffice.User user = office.checkVerification(userName, state, password);
                    code = "Succeeded";
                    data = office.issueToken(user);
                }
                else
                {
                    BackOffice.User user = office.checkPassword(userName, password);
                    if (user.verificationCode != null)
                    {
                        code = "AdditionalVerificationRequired";
                        data = office.startVerification(user);
                    }
                    else
                    {
                        code = "Succeeded";
                        data = office.issueToken(user);
                    }
                }
                response.add("AuthenticateResult").value(IDENTITY, "ResultCode", code).value(IDENTITY, "ResultData", data);
                return response;
            }
            case "AuthenticateUser":
            {
                BackOffice.User user = office.checkPassword(call.text("userName"), call.text("password"));
                if (user.verificationCode != null)
                {
                    throw new ServiceFault(ServiceFault.INVALID_CREDENTIALS, "The account needs a verification code; sign in with Authenticate.");
                }
                return response.value("AuthenticateUserResult", office.issueToken(user));
            }
            case "GetUser":
            {
                BackOffice.User user = ownUser(call, call.required("userName"));
                XmlNode result = response.add(IDENTITY, "GetUserResult").value("DisplayName", user.displayName).value("UserName", user.name);
                properties(result.add("Properties"), user.properties);
                return response;
            }
            case "GetUserPermissions":
            {
                BackOffice.User user = ownUser(call, call.required("userName"));
                XmlNode result = response.add("GetUserPermissionsResult");
                for (BackOffice.Permission p : user.permissions)
                {
                    result.add(IDENTITY, "Permission").value("Action", p.action).value("DisplayName", p.displayName)
                            .value("ExternalName", p.externalName).value("Resource", p.resource);
                }
                return response;
            }
            case "GetUserProperties":
            {
                BackOffice.User user = ownUser(call, call.required("userName"));
                properties(response.add("GetUserPropertiesResult"), user.properties);
                return response;
            }
            case "GetEncryptionKey":
                return response.value("GetEncryptionKeyResult", base64(office.user(call.user).encryptionKey));
            case "GetPasswordExpiryTime":
            {
                BackOffice.User user = ownUser(call, call.required("userName"));
                return response.value("GetPasswordExpiryTimeResult", iso(office.passwordExpiry(user)));
            }
            case "ChangePassword":
            {
                BackOffice.User user = ownUser(call, call.required("userName"));
                office.changePassword(user, call.text("oldPassword"), call.text("newPassword"));
                return response;
            }
            default:
                return null;
        }
    }

    private static void properties(XmlNode list, Map<String, String> properties)
    {
        for (Map.Entry<String, String> p : properties.entrySet())
        {
            list.add(IDENTITY, "NameValuePair").value("Name", p.getKey()).value("Value", p.getValue());
        }
    }
}
