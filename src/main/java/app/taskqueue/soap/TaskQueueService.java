/*
 * Client for the task-queue SOAP service. Each public method fills one request object, turns it
 * into a SoapMessage through the inherited buildRequest, and registers the response types. It then
 * calls invoke with the operation's SOAP action and returns one field of the parsed body. Mappings
 * are added before invoke because the response is parsed during that call. A missing body gives
 * null, or 0 for the int-returning resource calls, and a body that is not a ComplexRequest
 * surfaces as InvalidResultException.
 */
package app.taskqueue.soap;

import app.services.trust.GuidArray;
import app.services.trust.ServiceClient;
import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;

import com.renvaro.services.InvalidResultException;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class TaskQueueService extends ServiceClient
{
    public TaskQueueService(URL url, boolean isSecure, String userName, String password)
    {
        // Connection details are handed to ServiceClient, whose buildRequest and invoke every
        // method here uses.
        super(url, isSecure, userName, password);
    }


    public List<TaskUpdateInfo> getTasksOnDevice(List<UUID> tasksOnDevice, String clientVersion, FormatType format) throws InvalidResultException
    {
        GetExistingTaskUpdates2Request req = new GetExistingTaskUpdates2Request();
        // Wraps the device's task ids in a GuidArray whose container element is named
        // tasksOnDevice and whose items are named guid.
        req.tasksOnDevice = GuidArray.fromGuids("http://tempuri.org/", "tasksOnDevice", "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid", tasksOnDevice);
        req.userName = clientVersion;
        req.format = format;

        SoapMessage env = buildRequest(req, true);
        // Response types are registered on this message before invoke, since parsing happens
        // inside that call.
        GetExistingTaskUpdates2Response.registerTypes(env);

        String namespace = "http://tempuri.org/";
        String operation = req.operationName;
        // The action is the namespace, then ITaskQueueService/, then the request's operationName.
        // An operationName of GetTask2 would give the same action that getTask2 spells out in
        // full.
        String action = namespace + "ITaskQueueService/" + operation;

        ComplexRequest result;
        try
        {
            invoke( env, action );
            // bodyIn holds the parsed response after invoke. A null body leaves result null, and a
            // body of another type raises the ClassCastException caught below.
            result = env.bodyIn != null ? (ComplexRequest) env.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetExistingTaskUpdates2Response response = (GetExistingTaskUpdates2Response) result;
        // A missing body yields null, so callers must accept a null list.
        return response != null ? response.taskUpdates : null;
    }


    /**
     * Same flow as getTasksOnDevice, but with the GetTaskUpdates2 request and response types and
     * their operation name.
     */
    public List<TaskUpdateInfo> getTasksOnDeviceAlt(List<UUID> tasksOnDevice, String clientVersion, FormatType format) throws InvalidResultException
    {
        GetTaskUpdates2Request request = new GetTaskUpdates2Request();
        request.tasksOnDevice = GuidArray.fromGuids("http://tempuri.org/", "tasksOnDevice", "http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid", tasksOnDevice);
        request.userName = clientVersion;
        request.format = format;


        SoapMessage soap = buildRequest(request, true);
        GetTaskUpdates2Response.registerTypes(soap);

        String namespace = "http://tempuri.org/";
        String operation = request.operationName;
        String action = namespace + "ITaskQueueService/" + operation;

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetTaskUpdates2Response response = (GetTaskUpdates2Response) result;
        return response != null ? response.taskUpdates : null;
    }

    public TaskInfo getTask2(UUID id, FormatType format) throws InvalidResultException
    {
        GetTask2Request request = new GetTask2Request();
        request.taskId = id;
        request.format = format;


        SoapMessage soap = buildRequest(request, true);
        // Three mappings cover the response wrapper, its GetTask2Result element read as TaskInfo,
        // and the nested TaskData, so the whole task comes back typed.
        soap.addMapping("http://tempuri.org/", "GetTask2Response", GetTask2Response.class, null);
        soap.addMapping("http://tempuri.org/", "GetTask2Result", TaskInfo.class, null);
        soap.addMapping("http://tempuri.org/", "TaskData", TaskData.class, null);

        String action = "http://tempuri.org/ITaskQueueService/GetTask2";

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetTask2Response response = (GetTask2Response) result;
        return response != null ? response.result : null;
    }

    public TaskData sendRequest(TaskMessage message) throws InvalidResultException
    {
        SendRequestRequest request = new SendRequestRequest();
        request.message = message;

        SoapMessage soap = buildRequest(request, true);
        soap.addMapping("http://tempuri.org/", "SendRequestResponse", SendRequestResponse.class, null);
        // The result element is mapped straight to TaskData, which is what this method returns.
        soap.addMapping("http://tempuri.org/", "SendRequestResult", TaskData.class, null);

        String action = "http://tempuri.org/ITaskQueueService/SendRequest";

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        SendRequestResponse response = (SendRequestResponse) result;
        return response != null ? response.result : null;
    }


    public int getResource(String fileName) throws InvalidResultException
    {
        GetResourceRequest request = new GetResourceRequest();
        request.fileName = fileName;

        SoapMessage soap = buildRequest(request, true);
        soap.addMapping("http://tempuri.org/", "GetResourceResponse", GetResourceResponse.class, null);

        String action = "http://tempuri.org/ITaskQueueService/GetResource";

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetResourceResponse response = (GetResourceResponse) result;
        // Returns 0 rather than null when no body came back, so a caller cannot tell a missing
        // body from a result of 0.
        return response != null ? response.result : 0;
    }

    public int getResourceWithSearchString(String fileName, String defaultFileName) throws InvalidResultException
    {
        GetResourceWithSearchStringRequest request = new GetResourceWithSearchStringRequest();
        request.fileName = fileName;
        // The second argument is sent as the request's searchString.
        request.searchString = defaultFileName;

        SoapMessage soap = buildRequest(request, true);
        soap.addMapping("http://tempuri.org/", "GetResourceWithSearchStringResponse", GetResourceWithSearchStringResponse.class, null);

        String action = "http://tempuri.org/ITaskQueueService/GetResourceWithSearchString";

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetResourceWithSearchStringResponse response = (GetResourceWithSearchStringResponse) result;
        return response != null ? response.result : 0;
    }

    public byte[] getResourceData(String id, int revisionId, int taskId) throws InvalidResultException
    {
        GetResourceDataRequest request = new GetResourceDataRequest();
        // The arguments go, in order, into the request's fileName, fileOffset and numberOfBytes
        // fields.
        request.fileName = id;
        request.fileOffset = revisionId;
        request.numberOfBytes = taskId;

        SoapMessage soap = buildRequest(request, true);
        soap.addMapping("http://tempuri.org/", "GetResourceDataResponse", GetResourceDataResponse.class, null);

        String action = "http://tempuri.org/ITaskQueueService/GetResourceData";

        ComplexRequest result;
        try
        {
            invoke( soap, action );
            result = soap.bodyIn != null ? (ComplexRequest) soap.bodyIn : null;
        }
        catch (ClassCastException ex)
        {
            throw new InvalidResultException(ex);
        }
        GetResourceDataResponse response = (GetResourceDataResponse) result;
        // Null when the service returned no body.
        return response != null ? response.data : null;
    }

}
