// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

/**
 * IIntegrationWorkflowService: ProcessRequest hands a named request to the back office (see
 * BackOffice.receiveRequest) and answers with its result text.
 */
public class WorkflowEndpoint extends Endpoint
{
    public WorkflowEndpoint(StubServer server)
    {
        super(server, "Integration Workflow", TEMPURI, "IIntegrationWorkflowService");
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        if (!"ProcessRequest".equals(call.operationName()))
        {
            return null;
        }
        String data = call.text("requestData");
        String format = data != null && data.trim().startsWith("<") ? "Xml" : "Json";
        BackOffice.ReceivedRequest r = office.receiveRequest(serviceName, call.user, call.required("requestName"), null, format, data);
        return response(call).value("ProcessRequestResult", r.response);
    }
}
