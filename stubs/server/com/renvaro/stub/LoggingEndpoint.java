// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.UUID;

/**
 * ILoggingService: keeps uploaded log files and log-entry attachments. A token is checked when one
 * is sent; uploads without one are taken too (the app retries without WS-Security after a fault).
 */
public class LoggingEndpoint extends Endpoint
{
    public LoggingEndpoint(StubServer server)
    {
        super(server, "Logging", TEMPURI, "ILoggingService");
    }

    @Override
    public Security security(String operation)
    {
        return Security.OPTIONAL;
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        switch (call.operationName())
        {
            case "AddMobileLogData":
            {
                byte[] data = SoapCall.base64(call.text("compressedLogFile"));
                if (data == null || data.length == 0)
                {
                    throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The log file is empty.");
                }
                BackOffice.LogUpload upload = new BackOffice.LogUpload();
                upload.environment = call.text("environment");
                upload.user = call.text("user");
                upload.data = data;
                office.logUploads.add(upload);
                return response(call);
            }
            case "AddLogEntryAttachment":
            {
                UUID id = SoapCall.uuid(call.required("logEntryId"), "log entry id");
                String fileName = call.required("fileName");
                byte[] data = SoapCall.base64(call.text("fileData"));
                // 52000 tells the app it may drop its copy: the attachment is empty or was taken
                // already.
                if (data == null || data.length == 0)
                {
                    throw new ServiceFault(ServiceFault.LOG_ATTACHMENT_REJECTED, "The attachment " + fileName + " holds no data.");
                }
                for (BackOffice.LogAttachment a : office.logAttachments)
                {
                    if (a.logEntryId.equals(id) && a.fileName.equals(fileName))
                    {
                        throw new ServiceFault(ServiceFault.LOG_ATTACHMENT_REJECTED, "The attachment " + fileName + " of log entry " + id + " has already been received.");
                    }
                }
                BackOffice.LogAttachment attachment = new BackOffice.LogAttachment();
                attachment.logEntryId = id;
                attachment.fileName = fileName;
                attachment.data = data;
                office.logAttachments.add(attachment);
                return response(call);
            }
            default:
                return null;
        }
    }
}
