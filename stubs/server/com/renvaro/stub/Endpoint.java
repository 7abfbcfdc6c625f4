// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

/**
 * One service of the back office (one .svc address). Subclasses answer its operations.
 */
public abstract class Endpoint
{
    public static final String TEMPURI = "http://tempuri.org/";
    /** Namespace of the Messaging and Client Validation contracts, as the app writes it. */
    public static final String MOBILE = "http://schemas.vendor.example/2009/01/Mobile";
    public static final String IDENTITY = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    public static final String TASK_QUEUE = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
    public static final String REFERENCE_DATA = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
    public static final String MESSAGING = "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
    public static final String DEVICE_SETTINGS = "http://schemas.datacontract.org/2004/07/Vendor.Interfaces.DeviceSettings";
    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    public enum Security
    {
        /** No WS-Security header is needed; one that is sent is not checked. */
        NONE,
        /** A header is checked when sent; without one the call runs anonymously. */
        OPTIONAL,
        /** A valid token of a signed-in user is needed. */
        REQUIRED
    }

    /** The name Discovery knows the service by, e.g. "Task Queue". */
    public final String serviceName;
    /** Namespace of the operation elements and base of the SOAPAction. */
    public final String contractNamespace;
    /** Contract name in the SOAPAction, e.g. "ITaskQueueService". */
    public final String contract;
    protected final StubServer server;
    protected final BackOffice office;

    protected Endpoint(StubServer server, String serviceName, String contractNamespace, String contract)
    {
        this.server = server;
        this.office = server.office;
        this.serviceName = serviceName;
        this.contractNamespace = contractNamespace;
        this.contract = contract;
    }

    /** Path segment of the address: the service name without blanks plus ".svc". */
    public String path()
    {
        return serviceName.replace(" ", "") + ".svc";
    }

    /** The SOAPAction the app sends for an operation. */
    public String action(String operation)
    {
        return (contractNamespace.endsWith("/") ? contractNamespace : contractNamespace + "/") + contract + "/" + operation;
    }

    public Security security(String operation)
    {
        return Security.REQUIRED;
    }

    /**
     * Answers one call; returns the response element, or null for an operation this service does
     * not have.
     */
    public abstract XmlNode handle(SoapCall call) throws ServiceFault;

    protected XmlNode response(SoapCall call)
    {
        return new XmlNode(contractNamespace, call.operationName() + "Response");
    }

    /**
     * The call's user must be the named user (case is ignored).
     */
    protected BackOffice.User ownUser(SoapCall call, String userName) throws ServiceFault
    {
        BackOffice.User user = office.user(userName);
        if (user == null)
        {
            throw new ServiceFault(ServiceFault.UNKNOWN_USER, "The user '" + userName + "' is not known.");
        }
        if (call.user == null || !call.user.equalsIgnoreCase(user.name))
        {
            throw new ServiceFault(ServiceFault.ACCESS_DENIED, "The signed-in user may not act for '" + userName + "'.");
        }
        return user;
    }

    /** An xs:dateTime in UTC with at most millisecond precision. */
    protected static String iso(Instant instant)
    {
        return instant.truncatedTo(ChronoUnit.MILLIS).toString();
    }

    protected static String base64(byte[] data)
    {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    protected static String base64(String text)
    {
        return text == null ? null : base64(text.getBytes(StandardCharsets.UTF_8));
    }
}
