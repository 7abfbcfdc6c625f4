/*
 * Base for SOAP clients. buildRequest wraps a ServiceRequest in a SoapMessage and can add a
 * WS-Security header with a timestamp and the stored username and password; invoke then sends that
 * message to url with a soap action, over DefaultHttpsTransport when secure is set and
 * DefaultHttpTransport otherwise. Each transport sits in activeTransports only while its call
 * runs. A SoapFault body is turned into a typed exception by throwFault, I/O and XML parse errors
 * become ServiceCallFailedException, and a socket timeout is rethrown as is.
 */
package app.services.trust;

import app.util.AppFiles;

import com.renvaro.services.FaultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.ksoap2.SoapFault;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ServiceClient {
    /**
     * Connection settings are public and read at each buildRequest or invoke, so a change applies
     * from the next call on.
     */
    public URL url;
    public String username;
    public String password;
    public boolean secure;
    /**
     * Guarded by synchronizing on the set itself, as HashSet is not thread-safe; it holds only
     * transports whose call has not yet returned.
     */
    public final Set<HttpsTransportSE> activeTransports = new HashSet<>();

    public ServiceClient(URL url, boolean secure, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.secure = secure;
    }

    // Always throws: a service fault when the detail carries one, otherwise a generic fault.
    public final void throwFault(SoapFault fault, HttpsTransportSE transport) throws FaultException, SecurityTokenExpiredException, ServiceFaultException {
        FaultInfo fi = null;

        // Only the first child element of the detail is examined; it needs at least one child and
        // a ServiceFault element in the Mobile namespace, or fi stays null.
        if (fault.detail != null && fault.detail.getChildCount() > 0) {
            Node detailClone = fault.detail.getElement(0);

            if (detailClone.getChildCount() >= 1 && detailClone.indexOf("http://schemas.1sttouch.com/2009/01/Mobile", "ServiceFault", 0) != -1) {
                Node serviceFaultClone = detailClone.getElement("http://schemas.1sttouch.com/2009/01/Mobile", "ServiceFault");

                try {
                    // When either the ErrorCode or Message lookup gives null, fi stays null and
                    // the generic FaultException is thrown.
                    Node errorCodeClone = serviceFaultClone.getElement("http://schemas.1sttouch.com/2009/01/Mobile", "ErrorCode");
                    Node messageClone = serviceFaultClone.getElement("http://schemas.1sttouch.com/2009/01/Mobile", "Message");

                    if (errorCodeClone != null && messageClone != null) {
                        // Non-numeric ErrorCode text throws NumberFormatException, caught below so
                        // the generic fault is used. Example: ErrorCode 54011 with message
                        // "expired" ends as SecurityTokenExpiredException("expired").
                        fi = new FaultInfo(Integer.parseInt(errorCodeClone.getText(0)), messageClone.getText(0));
                    }
                } catch (NumberFormatException ex) {
                    fi = null;
                }
            }
        } else {
            // With no detail, an ActionNotSupported fault maps to code 50012, with fault.faultstring as
            // the message.
            if (fault.faultcode.equals("a:ActionNotSupported")) {
                fi = new FaultInfo(50012, fault.faultstring);
            } else {
                fi = null;
            }
        }

        if (fi == null) {
            // The request and response dumps are turned into strings with the platform default
            // charset.
            throw new FaultException(fault, new String(transport.requestDump), new String(transport.responseDump));
        } else {
            // Code 54011 alone maps to SecurityTokenExpiredException, which carries only the
            // message and no dumps.
            if (fi.getCode() == 54011) {
                throw new SecurityTokenExpiredException(fi.message);
            } else {
                throw new ServiceFaultException(fi, new String(transport.requestDump), new String(transport.responseDump));
            }
        }
    }

    /**
     * Maps the request's namespace and name to its class with no marshal. When useWsSecurity is
     * set, it adds one Security block marked mustUnderstand="1" holding a Timestamp and a
     * UsernameToken whose Username and Password are plain text.
     */
    public SoapMessage buildRequest(ServiceRequest request, boolean useWsSecurity) {
        SoapMessage soapMessage = new SoapMessage(request);

        soapMessage.addMapping(request.getNamespace(), request.getName(), request.getClass(), null);

        if (useWsSecurity) {
            // Credentials are read from the fields at build time, so later field changes do not
            // alter this message.
            String username1 = this.username;
            String password1 = this.password;

            Element securityElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
            securityElement.setAttribute("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand", "1");

            Node timestampElement = (new Element()).createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Timestamp");
            DateTime createTimestamp = new DateTime();
            // Validity is five minutes from the device clock: created 12:00:00.000 gives expires
            // 12:05:00.000, both printed as full ISO date-times with milliseconds and zone offset.
            DateTime expireTimestamp = createTimestamp.plusMinutes(5);

            DateTimeFormatter dateFormat = ISODateTimeFormat.dateTime();
            String dateCreated = dateFormat.print(createTimestamp);
            Node createdElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Created");
            // Where AppFiles.isNullOrEmpty(value) holds, empty text is written instead.
            createdElement.addChild(Node.TEXT, AppFiles.isNullOrEmpty(dateCreated) ? "" : dateCreated);
            timestampElement.addChild(Node.ELEMENT, createdElement);

            String dateExpires = dateFormat.print(expireTimestamp);
            Node expiresElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Expires");
            expiresElement.addChild(Node.TEXT, AppFiles.isNullOrEmpty(dateExpires) ? "" : dateExpires);
            timestampElement.addChild(Node.ELEMENT, expiresElement);

            securityElement.addChild(Node.ELEMENT, timestampElement);

            Node usernamePasswordElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
            Node usernameTokenElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Username");
            usernameTokenElement.addChild(Node.TEXT, AppFiles.isNullOrEmpty(username1) ? "" : username1);
            usernamePasswordElement.addChild(Node.ELEMENT, usernameTokenElement);

            Node passwordTokenElement = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Password");
            passwordTokenElement.addChild(Node.TEXT, AppFiles.isNullOrEmpty(password1) ? "" : password1);
            usernamePasswordElement.addChild(Node.ELEMENT, passwordTokenElement);
            securityElement.addChild(Node.ELEMENT, usernamePasswordElement);

            Element[] secHeaders = new Element[]{securityElement};

            // Existing headers are kept and the Security block is appended after them: with two
            // existing headers finalLength is 3 and Security lands at index 2.
            if (soapMessage.headerOut == null) {
                soapMessage.headerOut = secHeaders;
            } else {
                Element[][] headerBlocks = new Element[][]{secHeaders};
                int oldLength = soapMessage.headerOut.length;
                int finalLength = oldLength;

                // Both loops run over the single block in headerBlocks; the bound of 1 matches its
                // length.
                for (int i = 0; i < 1; ++i) {
                    finalLength += headerBlocks[i].length;
                }

                // copyOf pads the added slots with null until arraycopy fills them.
                Element[] resultArray = Arrays.copyOf(soapMessage.headerOut, finalLength);
                int currentIndex = oldLength;

                for (int i = 0; i < 1; ++i) {
                    Element[] headers = headerBlocks[i];
                    System.arraycopy(headers, 0, resultArray, currentIndex, headers.length);
                    currentIndex += headers.length;
                }

                soapMessage.headerOut = resultArray;
            }
        }

        return soapMessage;
    }

    /**
     * Makes a new transport per call, sends the message, and hands a SoapFault body to throwFault.
     * No checked exceptions are declared, yet any caught Throwable, checked ones included, leaves
     * through sneakyThrow unchanged.
     */
    public void invoke(SoapMessage soapMessage, String soapAction) {
        try {
            HttpsTransportSE httptransport;

            if (this.secure) {
                httptransport = new DefaultHttpsTransport(url);
            } else {
                httptransport = new DefaultHttpTransport(url);
            }

            // Registered before the call and removed in finally, so a failed call never leaves its
            // transport in the set.
            synchronized (this.activeTransports) {
                this.activeTransports.add(httptransport);
            }

            try {
                httptransport.call(soapAction, soapMessage);

                if (soapMessage.bodyIn instanceof SoapFault) {
                    throwFault((SoapFault) soapMessage.bodyIn, httptransport);
                }
            } catch (SocketTimeoutException ste) {
                // Must precede the IOException handler, since SocketTimeoutException is an
                // IOException subclass and would otherwise be wrapped.
                throw ste;
            } catch (IOException ioException) {
                // Other I/O and XML parse failures become ServiceCallFailedException carrying the
                // request and response dumps.
                throw new ServiceCallFailedException(ioException, new String(httptransport.requestDump), new String(httptransport.responseDump));
            } catch (XmlPullParserException pullException) {
                throw new ServiceCallFailedException(pullException, new String(httptransport.requestDump), new String(httptransport.responseDump));
            } finally {
                synchronized (this.activeTransports) {
                    this.activeTransports.remove(httptransport);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so no throws clause is needed, and the
        // erased cast leaves the original exception object unchanged; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
