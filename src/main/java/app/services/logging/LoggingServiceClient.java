/*
 * Sends log data to the logging SOAP service through the inherited request building and invoke
 * methods. Each public method fills a request object, builds a message, registers the response
 * element against its reply class and invokes the named action. On a FaultException it builds a
 * second message from the same request object and sends it once more. A reply body that is not a
 * ComplexRequest becomes an InvalidResultException, while a null reply body passes without error.
 */
package app.services.logging;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;

import java.net.URL;
import java.util.UUID;

/**
 * Client for the Logging Service.
 *
 */
public class LoggingServiceClient extends ServiceClient {

    /**
     * Passes the endpoint, security flag, token and branch straight to the base client, which
     * builds and sends each message.
     */
    public LoggingServiceClient(final URL endpoint,
                                final boolean isSecure,
                                final String authenticationToken,
                                final String branchId) {
        super(endpoint, isSecure, authenticationToken, branchId);
    }

    /**
     * Add an attachment to a log entry.
     *
     * @param logEntryId    The related log entry.
     * @param fileName      The filename of the attachment.
     * @param attachmentRaw The raw data of the attachment.
     * @throws InvalidResultException If the result from the server does not correspond to that expected.
     */
    public void addLogEntryAttachment(final UUID logEntryId,
                                      final String fileName,
                                      final byte[] attachmentRaw)
            throws InvalidResultException {
        // The request fields are read later by ksoap2 through getProperty, so they must be set
        // before buildRequest.
        final AddLogEntryAttachmentRequest addLogEntryAttachmentRequest = new AddLogEntryAttachmentRequest();
        addLogEntryAttachmentRequest.attachmentId = logEntryId;
        addLogEntryAttachmentRequest.fileName = fileName;
        addLogEntryAttachmentRequest.fileData = attachmentRaw;

        // Send request.
        final SoapMessage addLogEntryAttachmentRequestSoapMessage = this.buildRequest(addLogEntryAttachmentRequest, true);
        // Registers the reply element name with its class so the reply body can be read as
        // AddLogEntryAttachmentResponse.
        addLogEntryAttachmentRequestSoapMessage.addMapping("http://tempuri.org/", "AddLogEntryAttachmentResponse", AddLogEntryAttachmentResponse.class, null);
        ComplexRequest addLogEntryAttachmentResponse;
        try {
            this.invoke(addLogEntryAttachmentRequestSoapMessage, "http://tempuri.org/ILoggingService/AddLogEntryAttachment");
            if (addLogEntryAttachmentRequestSoapMessage.bodyIn != null) {
                // The cast only checks the reply type; a wrong type throws ClassCastException,
                // which is wrapped below.
                addLogEntryAttachmentResponse = (ComplexRequest) addLogEntryAttachmentRequestSoapMessage.bodyIn;
            }
        } catch (final ClassCastException cce) {
            throw new InvalidResultException(cce);
        } catch (final FaultException fe) {
            // Build the request again and resend it.
            final SoapMessage addLogEntryAttachmentRequestSoapMessageRetry = this.buildRequest(addLogEntryAttachmentRequest, false);
            addLogEntryAttachmentRequestSoapMessageRetry.addMapping("http://tempuri.org/", "AddLogEntryAttachmentResponse", AddLogEntryAttachmentResponse.class, null);
            try {
                // Only one resend is made; a fault from it is not caught here and reaches the
                // caller.
                this.invoke(addLogEntryAttachmentRequestSoapMessageRetry, "http://tempuri.org/ILoggingService/AddLogEntryAttachment");
                if (addLogEntryAttachmentRequestSoapMessageRetry.bodyIn != null) {
                    addLogEntryAttachmentResponse = (ComplexRequest) addLogEntryAttachmentRequestSoapMessageRetry.bodyIn;
                }
            } catch (final ClassCastException cce) {
                throw new InvalidResultException(cce);
            }
        }
    }

    /**
     * Add the log data.
     *
     * @param environmentName    The environment name.
     * @param userName           The user name.
     * @param compressedLogFile  The compressed log files.
     * @throws InvalidResultException If the result from the server does not correspond to that expected.
     */
    public void addMobileLogData(final String environmentName,
                                 final String userName,
                                 final byte[] compressedLogFile)
            throws InvalidResultException {
        // Null bytes are allowed and are sent as a null property value.
        final AddMobileLogDataRequest addMobileLogDataRequest = new AddMobileLogDataRequest();
        addMobileLogDataRequest.environment = environmentName;
        addMobileLogDataRequest.user = userName;
        addMobileLogDataRequest.compressedLogFile = compressedLogFile;

        // Send request.
        final SoapMessage addMobileLogDataSoapMessage = this.buildRequest(addMobileLogDataRequest, true);
        // Without this mapping the reply would not be tied to AddMobileLogDataResponse.
        addMobileLogDataSoapMessage.addMapping("http://tempuri.org/", "AddMobileLogDataResponse", AddMobileLogDataResponse.class, null);
        ComplexRequest addMobileLogDataResponse;
        try {
            this.invoke(addMobileLogDataSoapMessage, "http://tempuri.org/ILoggingService/AddMobileLogData");
            if (addMobileLogDataSoapMessage.bodyIn != null) {
                // A reply body of another type throws ClassCastException, turned into
                // InvalidResultException below.
                addMobileLogDataResponse = (ComplexRequest) addMobileLogDataSoapMessage.bodyIn;
            }
        } catch (final ClassCastException cce) {
            throw new InvalidResultException(cce);
        } catch (final FaultException fe) {
            // Build the request again and resend it.
            final SoapMessage addMobileLogDataSoapMessageRetry = this.buildRequest(addMobileLogDataRequest, false);
            addMobileLogDataSoapMessageRetry.addMapping("http://tempuri.org/", "AddMobileLogDataResponse", AddMobileLogDataResponse.class, null);
            try {
                this.invoke(addMobileLogDataSoapMessageRetry, "http://tempuri.org/ILoggingService/AddMobileLogData");
                if (addMobileLogDataSoapMessageRetry.bodyIn != null) {
                    addMobileLogDataResponse = (ComplexRequest) addMobileLogDataSoapMessageRetry.bodyIn;
                }
            } catch (final ClassCastException cce) {
                throw new InvalidResultException(cce);
            }
        }
    }
}
