// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

/**
 * A SOAP fault to answer with. With an error code it carries detail/ServiceFault{ErrorCode,
 * Message}; without one (faultCode form) it has no detail, like a fault raised by the SOAP stack.
 */
public class ServiceFault extends Exception
{
    private static final long serialVersionUID = 1L;

    /** Wrong user name or password, or a wrong verification code. */
    public static final int INVALID_CREDENTIALS = 54004;
    /** The account is locked. */
    public static final int ACCOUNT_LOCKED = 54024;
    /** The security token is unknown or has expired. */
    public static final int TOKEN_EXPIRED = 54011;
    /** A new password does not meet the password policy. */
    public static final int PASSWORD_POLICY = 54021;
    /** The user is not known. */
    public static final int UNKNOWN_USER = 54001;
    /** The caller may not act on another user's data. */
    public static final int ACCESS_DENIED = 54002;
    /** The named service is not offered in this environment. */
    public static final int SERVICE_NOT_AVAILABLE = 51001;
    /** The log attachment is not accepted; the client may drop its copy. */
    public static final int LOG_ATTACHMENT_REJECTED = 52000;
    /** Unknown reference-data item. */
    public static final int UNKNOWN_REFERENCE_ITEM = 56004;
    /** Unknown task. */
    public static final int UNKNOWN_TASK = 58000;
    /** Unknown task resource, message or notification, or a request the server cannot serve. */
    public static final int NOT_FOUND = 50001;
    /** A request whose content the server cannot use. */
    public static final int INVALID_REQUEST = 50002;

    public final int code;
    public final String faultCode;

    public ServiceFault(int code, String message)
    {
        super(message);
        this.code = code;
        this.faultCode = "s:Client";
    }

    private ServiceFault(String faultCode, String message)
    {
        super(message);
        this.code = 0;
        this.faultCode = faultCode;
    }

    /**
     * A fault without detail, e.g. "a:ActionNotSupported" (which the client maps to 50012).
     */
    public static ServiceFault withoutDetail(String faultCode, String message)
    {
        return new ServiceFault(faultCode, message);
    }

    public boolean hasDetail()
    {
        return code != 0;
    }
}
