// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Element;

/**
 * ITaskQueueService: hands out the signed-in user's tasks (as updates against the tasks the
 * device holds, and one by one), takes the events sent for them in blocks (a completion event
 * completes the task, a TaskDelivered event marks it delivered), takes requests, and serves task
 * resources.
 */
public class TaskQueueEndpoint extends Endpoint
{
    /** Task resource names asked for under another name (GetResourceWithSearchString). */
    private final Map<String, String> resourceAliases = new HashMap<>();

    public TaskQueueEndpoint(StubServer server)
    {
        super(server, "Task Queue", TEMPURI, "ITaskQueueService");
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        switch (call.operationName())
        {
            case "GetExistingTaskUpdates2":
            case "GetTaskUpdates2":
                return taskUpdates(call);
            case "GetTask2":
                return getTask(call);
            case "SendRequest":
                return sendRequest(this, call, call.user);
            case "SendTaskEventData":
                return sendTaskEventData(call);
            case "GetResource":
                return response(call).value("GetResourceResult", resource(call.required("fileName")).length);
            case "GetResourceWithSearchString":
            {
                String fileName = call.required("fileName");
                String search = call.text("searchString");
                String name = search != null && office.taskResources.containsKey(search) ? search : fileName;
                byte[] data = resource(name);
                resourceAliases.put(fileName, name);
                return response(call).value("GetResourceWithSearchStringResult", data.length);
            }
            case "GetResourceData":
            {
                byte[] data = resource(call.required("fileName"));
                byte[] block = ReferenceData.block(data, call.integer("fileOffset", 0), call.integer("numberOfBytes", 0));
                return response(call).value("GetResourceDataResult", base64(block));
            }
            default:
                return null;
        }
    }

    private byte[] resource(String name) throws ServiceFault
    {
        byte[] data = office.taskResources.get(resourceAliases.getOrDefault(name, name));
        if (data == null)
        {
            throw new ServiceFault(ServiceFault.NOT_FOUND, "The task resource '" + name + "' is not known.");
        }
        return data;
    }

    /**
     * Tasks of the user the device does not hold come as New (until they have been delivered);
     * tasks it holds come as Updated when their data was not sent since the start, and as Deleted
     * when they were completed or are not the user's. Task data is sent along, unless it is over
     * the back office's inline limit: the device then fetches it with GetTask2.
     */
    private XmlNode taskUpdates(SoapCall call) throws ServiceFault
    {
        String userName = call.required("userName");
        ownUser(call, userName);
        String format = formatOf(call);
        Set<UUID> onDevice = new HashSet<>(call.guids("tasksOnDevice"));

        XmlNode response = response(call);
        XmlNode result = response.add(call.operationName() + "Result");
        for (BackOffice.Task task : office.tasksOf(call.user))
        {
            boolean held = onDevice.remove(task.id);
            String kind;
            if (held)
            {
                kind = task.completed ? "Deleted" : task.sent ? null : "Updated";
            }
            else
            {
                kind = task.completed || task.delivered ? null : "New";
            }
            if (kind != null)
            {
                XmlNode info = result.add(TASK_QUEUE, "TaskUpdateInfo").value("CreatedAt", iso(task.createdAt))
                        .value("FormTypeId", task.formTypeId.toString()).value("Id", task.id.toString()).value("Status", kind);
                if (!"Deleted".equals(kind) && !office.leftOut(task))
                {
                    taskData(info.add("TaskData"), task, format);
                    task.sent = true;
                }
                else
                {
                    info.value("TaskData", null);
                }
                info.value("UserName", task.user);
            }
        }
        for (UUID unknown : onDevice)
        {
            result.add(TASK_QUEUE, "TaskUpdateInfo").value("CreatedAt", iso(java.time.Instant.now())).value("FormTypeId", EMPTY_GUID)
                    .value("Id", unknown.toString()).value("Status", "Deleted").value("TaskData", null).value("UserName", call.user);
        }
        return response;
    }

    private XmlNode getTask(SoapCall call) throws ServiceFault
    {
        UUID id = SoapCall.uuid(call.required("taskId"), "task id");
        String format = formatOf(call);
        BackOffice.Task task = office.tasks.get(id);
        if (task == null || !task.user.equalsIgnoreCase(call.user) || task.completed)
        {
            throw new ServiceFault(ServiceFault.UNKNOWN_TASK, "The task " + id + " is not known.");
        }
        XmlNode response = response(call);
        XmlNode result = response.add("GetTask2Result").value("CreatedAt", iso(task.createdAt)).value("FormTypeId", task.formTypeId.toString())
                .value("Id", task.id.toString()).value("LastMessageSent", task.lastMessageSent).value("Status", task.status);
        taskData(result.add("TaskData"), task, format);
        result.value("UserName", task.user).value("OwnerId", task.ownerId == null ? EMPTY_GUID : task.ownerId.toString())
                .value("SourceServiceName", task.sourceServiceName);
        task.sent = true;
        return response;
    }

    private static String formatOf(SoapCall call) throws ServiceFault
    {
        String format = call.text("format");
        if (format == null || format.isEmpty())
        {
            return "Json";
        }
        if (!"Json".equals(format) && !"Xml".equals(format))
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "Unknown format '" + format + "'.");
        }
        return format;
    }

    /**
     * Fills a TaskData element; its members are in the TaskQueue data-contract namespace.
     */
    private static void taskData(XmlNode node, BackOffice.Task task, String format) throws ServiceFault
    {
        if (!task.format.equals(format))
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The task " + task.id + " is held as " + task.format + ", not " + format + ".");
        }
        if (task.attachments.isEmpty())
        {
            node.value(TASK_QUEUE, "Attachments", null);
        }
        else
        {
            XmlNode list = node.add(TASK_QUEUE, "Attachments");
            for (int i = 0; i < task.attachments.size(); i++)
            {
                list.add(TEMPURI, "AttachmentInfo").value("Content", base64(task.attachments.get(i))).value("Index", i);
            }
        }
        node.value(TASK_QUEUE, "Compressed", false).value(TASK_QUEUE, "Content", base64(task.content)).value(TASK_QUEUE, "Format", format);
    }

    /**
     * SendRequest of the Task Queue and of Registration: the request's TaskMessage goes to the
     * back office, and its answer comes back as TaskData in the request's format.
     */
    static XmlNode sendRequest(Endpoint endpoint, SoapCall call, String user) throws ServiceFault
    {
        Element message = call.param("message");
        if (message == null)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "message is required");
        }
        Element data = SoapCall.child(message, "TaskData");
        String format = "Json";
        String content = null;
        if (data != null && !SoapCall.isNil(data))
        {
            String f = SoapCall.text(data, "Format");
            format = f == null || f.isEmpty() ? "Json" : f;
            byte[] bytes = SoapCall.base64(SoapCall.text(data, "Content"));
            if (bytes != null && SoapCall.bool(data, "Compressed"))
            {
                bytes = gunzip(bytes);
            }
            content = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
        UUID taskId = optionalGuid(SoapCall.text(message, "TaskId"));
        if (taskId != null)
        {
            BackOffice.Task task = endpoint.office.tasks.get(taskId);
            if (task == null || user == null || !task.user.equalsIgnoreCase(user))
            {
                throw new ServiceFault(ServiceFault.UNKNOWN_TASK, "The task " + taskId + " is not known.");
            }
            task.lastMessageSent = SoapCall.text(message, "MessageName");
        }
        BackOffice.ReceivedRequest r = endpoint.office.receiveRequest(endpoint.serviceName, user, SoapCall.text(message, "MessageName"), taskId,
                format, content);

        XmlNode response = endpoint.response(call);
        response.add("SendRequestResult").value(TASK_QUEUE, "Attachments", null).value(TASK_QUEUE, "Compressed", false)
                .value(TASK_QUEUE, "Content", base64(r.response)).value(TASK_QUEUE, "Format", format);
        return response;
    }

    /**
     * One block of an event. Blocks are kept by offset; once they cover DataTransportSize bytes
     * the event is complete (and unzipped when it was sent compressed) and acts on its task.
     */
    private XmlNode sendTaskEventData(SoapCall call) throws ServiceFault
    {
        Element block = SoapCall.firstElement(call.operation);
        if (block == null || SoapCall.isNil(block))
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The event data block is missing.");
        }
        String eventIdText = SoapCall.text(block, "EventId");
        if (eventIdText == null)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "EventId is required.");
        }
        UUID eventId = SoapCall.uuid(eventIdText, "event id");
        UUID taskId = optionalGuid(SoapCall.text(block, "TaskId"));
        String eventUser = SoapCall.text(block, "UserName");
        if (taskId != null)
        {
            BackOffice.Task task = office.tasks.get(taskId);
            if (task == null || !(task.user.equalsIgnoreCase(call.user) || task.user.equalsIgnoreCase(eventUser)))
            {
                throw new ServiceFault(ServiceFault.UNKNOWN_TASK, "The task " + taskId + " is not known.");
            }
        }
        for (BackOffice.TaskEvent done : office.events)
        {
            if (done.eventId.equals(eventId))
            {
                // A block sent again after the event completed changes nothing.
                return response(call);
            }
        }

        BackOffice.TaskEvent event = office.partialEvent(eventId);
        event.taskId = taskId;
        event.user = eventUser == null || eventUser.isEmpty() ? call.user : eventUser;
        event.messageName = SoapCall.text(block, "MessageName");
        event.format = SoapCall.text(block, "Format");
        event.completion = SoapCall.bool(block, "IsCompletionEvent");
        event.compressed = SoapCall.bool(block, "IsDataCompressed");
        event.scheduled = SoapCall.bool(block, "IsTaskScheduled");
        String size = SoapCall.text(block, "DataTransportSize");
        String offset = SoapCall.text(block, "Offset");
        try
        {
            event.transportSize = size == null || size.isEmpty() ? 0 : Integer.parseInt(size.trim());
            byte[] data = SoapCall.base64(SoapCall.text(block, "Data"));
            event.blocks.put(offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset.trim()), data == null ? new byte[0] : data);
        }
        catch (NumberFormatException e)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "Offset and DataTransportSize must be numbers.");
        }

        byte[] whole = assemble(event);
        if (whole != null)
        {
            event.data = event.compressed && whole.length > 0 ? gunzip(whole) : whole;
            office.partialEvents.remove(eventId);
            office.events.add(event);
            apply(event);
        }
        return response(call);
    }

    /**
     * The event's bytes when its blocks cover 0..transportSize without a gap, else null.
     */
    private static byte[] assemble(BackOffice.TaskEvent event) throws ServiceFault
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int next = 0;
        while (next < event.transportSize)
        {
            byte[] part = event.blocks.get(next);
            if (part == null || part.length == 0)
            {
                return null;
            }
            out.write(part, 0, part.length);
            next += part.length;
        }
        if (next != event.transportSize)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The blocks of event " + event.eventId + " hold " + next + " bytes, not " + event.transportSize + ".");
        }
        return out.toByteArray();
    }

    private void apply(BackOffice.TaskEvent event)
    {
        BackOffice.Task task = event.taskId == null ? null : office.tasks.get(event.taskId);
        if (task == null)
        {
            return;
        }
        task.lastMessageSent = event.messageName;
        if (event.messageName != null && event.messageName.endsWith(".TaskDelivered"))
        {
            task.delivered = true;
        }
        if (event.completion)
        {
            task.completed = true;
        }
    }

    static UUID optionalGuid(String text) throws ServiceFault
    {
        if (text == null || text.trim().isEmpty() || EMPTY_GUID.equals(text.trim()))
        {
            return null;
        }
        return SoapCall.uuid(text, "identifier");
    }

    static byte[] gunzip(byte[] data) throws ServiceFault
    {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data)))
        {
            return in.readAllBytes();
        }
        catch (IOException e)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The data is marked compressed but is not gzip data.");
        }
    }
}
