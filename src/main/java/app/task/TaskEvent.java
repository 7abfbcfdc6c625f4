/*
 * Represents one outgoing task message as a file-backed event and converts it to and from JSON. A
 * new event gets a random id and a unique file in the messages folder, named from the local task
 * id and the text after the last dot of the message name. save writes the fields as pretty-printed
 * JSON to that file, and load reads them back through fromJson and then fills in missing ids. Byte
 * arrays travel as Base64 strings and ids as UUID strings. The static name helpers build and parse
 * the same dotted '<taskId>.<kind>[.<n>].event' pattern.
 */
package app.task;

import android.util.Base64;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.signature.Uuids;
import app.taskqueue.soap.AttachmentInfo;
import app.taskqueue.soap.FormatType;
import app.taskqueue.soap.TaskData;
import app.taskqueue.soap.TaskMessage;

import com.renvaro.business.tasks.exceptions.FailedToLoadEventException;
import com.renvaro.exceptions.FormatException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import app.util.AppFiles;

public class TaskEvent {

    /**
     * Identifies the event; load replaces an empty value with a random id.
     */
    public UUID eventId;
    /**
     * Stored under IsCompletionEvent and read back as false when absent.
     */
    public boolean isCompletion;
    /**
     * The local task the event belongs to; load falls back to the message's task id when this is
     * empty. Together with the message name it decides equality.
     */
    public UUID localTaskId;
    public TaskMessage message;
    public String userName;
    /**
     * Backing file: save writes to it, and load sets it to the file that was read.
     */
    public File file;

    /**
     * Used by fromJson, which fills the fields itself; file stays null until load or the caller
     * sets it.
     */
    public TaskEvent() {}

    /**
     * message and localTaskId must be assigned before newFileIn runs, because the file name is
     * built from both.
     */
    public TaskEvent(UUID localTaskId, TaskMessage message, String defaultUser)    {
        this.eventId = UUID.randomUUID();
        this.localTaskId = localTaskId;
        this.message = message;
        this.file = newFileIn(TaskEventManager.getMessagesDir());
        this.userName = defaultUser;
    }
    
    /**
     * Parses the text before the first dot of the name returned by AppFiles.stripExtension. If
     * that text has no dot, FormatException is thrown, and a prefix that is not a UUID makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public static UUID parseEventId(File file) {
        String name = AppFiles.stripExtension(file.getName());
        if (!name.contains(".")) throw new FormatException("The TaskEvent filename is not in the expected format");
        int i = name.indexOf('.');
        if(i < 0) throw new IndexOutOfBoundsException();
        UUID eventId = UUID.fromString(name.substring(0,i));
        return eventId;
    }
    
    /**
     * Splits the whole name on dots and returns the second part, so both '<id>.Completed.event'
     * and '<id>.Completed.2.event' give 'Completed'. A name with fewer than three parts throws
     * FormatException.
     */
    public static String parseFileKind(File file) {
        String name = file.getName();
        String[] parts = name.split("\\.");
        if (parts.length < 3) throw new FormatException("The TaskEvent filename is not in the expected format");
        return parts[1];
    }

    /**
     * Tries '<id>.<kind>.event' first, then '<id>.<kind>.1.event', '<id>.<kind>.2.event' and so on
     * until no file of that name exists. For example, the message name 'Task.Completed' gives the
     * kind 'Completed'.
     */
    public final File newFileIn(File outboxFolder) {
        String kind = AppFiles.substringAfterLast(message.messageName, ".");
        String name = fileName(localTaskId,kind);
        File result = new File(outboxFolder, name);
        int index = 1;
        while (result.exists()) {
            kind = AppFiles.substringAfterLast(message.messageName, ".");
            name = fileNameWithIndex(localTaskId,kind,index);
            result = new File(outboxFolder, name);
            index++;
        }
        return result;
    }    
    
    /**
     * Uses the same numbering scheme as newFileIn, but takes the task id and kind as arguments
     * instead of reading them from this event.
     */
    public static File uniqueFile(File folder, UUID taskId, String kind) {
        String name = fileName(taskId,kind);
        File result = new File(folder, name);
        int index = 1;
        while (result.exists()) {
            name = fileNameWithIndex(taskId,kind,index);
            result = new File(folder, name);
            index++;
        }
        return result;
        
    }

    /**
     * Produces '<taskId>.<kind>.event'; parseEventId and parseFileKind rely on this dotted layout.
     */
    public static String fileName( UUID localTaskId, String kind) {
        return String.format("%1$s.%2$s.%3$s", localTaskId.toString(), kind, "event");        
    }
    
    /**
     * Produces '<taskId>.<kind>.<index>.event'; for example, index 2 gives
     * '<taskId>.Completed.2.event'.
     */
    public static String fileNameWithIndex(UUID localTaskId, String kind, int index) {
        return String.format("%1$s.%2$s.%3$d.%4$s", localTaskId.toString(), kind, index, "event");        
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TaskEvent)) {
            return false;
        }
        TaskEvent other = (TaskEvent) o;
        
        // Two events are equal when they share the local task id and the message name; event id,
        // file and user are ignored. hashCode combines the same two values, so the two methods
        // stay consistent.
        if (!this.localTaskId.equals(other.localTaskId)) {
            return false;
        }
        
        return null != other.message && this.message.messageName.equals(other.message.messageName);
    }

    @Override
    public int hashCode() {
        return this.localTaskId.hashCode() ^ this.message.messageName.hashCode();
    }

    @Override
    public String toString() {
        // An event with a non-empty task id shows as '<taskId> <messageName>'. One with the empty
        // id uses the localized unscheduled-event text with the message name inserted.
        return !Uuids.EMPTY.equals(message.taskId) ? String.format("%1$s %2$s", message.taskId.toString(), message.messageName) : BaseApplication.appContext.getString(StringIds.business_unscheduled_task_event, message.messageName);
    }  

    /**
     * Absent strings read as null, absent ids read as Uuids.EMPTY, and an absent Message gives a
     * null message.
     */
    public static TaskEvent fromJson(String json) throws IOException {
        JSONObject jObj = BaseApplication.objectMapper.readValue(json, JSONObject.class);
        TaskEvent result = new TaskEvent();

        result.eventId = readUuid(jObj,"EventId");
        result.isCompletion = jObj.optBoolean( "IsCompletionEvent", false );
        result.localTaskId = readUuid(jObj,"LocalTaskId");
        
        // Each nested object is built only when present, so a missing TaskData leaves
        // message.taskData null, while a TaskData without Attachments still gets an empty list.
        JSONObject msgObj = jObj.optJSONObject( "Message" );
        TaskMessage message=null;
        if (msgObj != null) {
            message = new TaskMessage();
            // An explicit JSON null is checked first because optString would otherwise turn it
            // into the text "null".
            String messageName = JSONObject.NULL.equals(msgObj.opt( "MessageName" )) ? null : msgObj.optString("MessageName" );
            message.messageName = messageName;
            String sentAtStr = JSONObject.NULL.equals(msgObj.opt( "SentAt" )) ? null : msgObj.optString("SentAt" );
            // SentAt is parsed as an ISO date-time, the form DateTime.toString produces in save;
            // an empty value gives null.
            DateTime sendAt = AppFiles.isNullOrEmpty(sentAtStr) ? null : DateTime.parse( sentAtStr );
            message.sentAt = sendAt;
            TaskData taskData = null;
            JSONObject taskDataObj = msgObj.optJSONObject("TaskData");
            if(taskDataObj != null) {
                taskData = new TaskData();
                
                // If there are no attachments, this will be null
                JSONArray attachmentsVector = taskDataObj.optJSONArray( "Attachments" );
                ArrayList<AttachmentInfo> attachments = new ArrayList<>();
                if(attachmentsVector != null) {
                    for(int i=0; i<attachmentsVector.length(); i++) {
                        JSONObject attachmentObj = attachmentsVector.optJSONObject(i);
                        if(attachmentObj != null) {
                            // An attachment without an Index takes its position among the objects
                            // read so far, so entries that are not objects leave no gap. For
                            // example, [obj, null, obj] gives the defaults 0 and 1.
                            int defaultIndex = attachments.size();
                            AttachmentInfo attachment = new AttachmentInfo();
                            attachment.content = readBytes(attachmentObj,"Content");
                            attachment.index = attachmentObj.optInt("Index",defaultIndex);
                            attachments.add(attachment);
                        }
                    }
                }
                taskData.attachments = attachments;
                
                taskData.compressed = taskDataObj.optBoolean("Compressed", false);
                taskData.data = readBytes(taskDataObj,"Content");
                // The format is set to Json regardless of the TaskDataFormat stored in the file.
                taskData.format = FormatType.Json;
            }
            message.taskData = taskData;
            message.taskId = readUuid(msgObj,"TaskId");
        }
        result.message = message;

        String userName = jObj.optString( "UserName" );
        result.userName = userName;

        return result;
    }
    
    public static UUID readUuid(JSONObject jObj, String key) {
        
        String str = JSONObject.NULL.equals(jObj.opt(key)) ? null : jObj.optString(key);
        // An empty or absent value gives Uuids.EMPTY, and a malformed one throws
        // IllegalArgumentException.
        UUID result = AppFiles.isNullOrEmpty(str) ? Uuids.EMPTY : UUID.fromString(str);
        return result;
    }
    
    public static byte[] readBytes(JSONObject jObj, String key) {
        
        // An explicit null, an absent key or an empty string gives null; anything else is decoded
        // as standard Base64, the encoding save uses. As a result, an empty array written by save
        // reads back as null.
        String str = JSONObject.NULL.equals(jObj.opt(key)) ? null : jObj.optString(key);
        byte[] result = AppFiles.isNullOrEmpty(str) ? null : Base64.decode(str, Base64.DEFAULT);
        return result;
    }
    
    /**
     * Any failure, from reading through parsing to the fix-ups below, is logged and rethrown as
     * FailedToLoadEventException with the localized message.
     */
    public static TaskEvent load(File file) throws FailedToLoadEventException {
        try 
        {
            FileReader fr = new FileReader(file);
            String lastChar;
            try {
                char[] buffer = new char[1];
                fr.read(buffer);
                lastChar = new String(buffer);
            } finally {
                fr.close();
            }
            TaskEvent event;
            if("{".equals(lastChar)) 
                event = fromJson(AppFiles.readText(file));
            else
                event = fromJson(AppFiles.readText(file));
            
            // The file that was read becomes the event's file, so a later save overwrites it
            // instead of creating a new one.
            event.file = file;
            
            // An event without its own local task id takes the message's task id; for example, a
            // missing LocalTaskId with TaskId set leaves both equal.
            if (!Uuids.EMPTY.equals(event.message.taskId) && Uuids.EMPTY.equals(event.localTaskId))
                event.localTaskId = event.message.taskId;
            
            // A missing event id is replaced by a random one each time the file is loaded, because
            // load does not write it back.
            if (Uuids.EMPTY.equals(event.eventId))
                event.eventId = UUID.randomUUID();
            
            return event;
        } 
        catch (Throwable e) 
        {
            String error = BaseApplication.appContext.getString(StringIds.business_error_loading_event, e.getMessage());
            FileLogger.logError(e, error);
            throw new FailedToLoadEventException(error, e);
        }
    }
    
    /**
     * Replaces the contents of this.file with every field. eventId, localTaskId and file must be
     * set, and message.taskId must be set whenever message is present.
     */
    public final void save() throws JSONException, IOException 
    {
        JSONObject jObj = new JSONObject();
        
        jObj.put( "EventId", this.eventId.toString() );
        jObj.put( "IsCompletionEvent", this.isCompletion );
        jObj.put( "LocalTaskId", this.localTaskId.toString() );

        JSONObject msgObj;
        if (null != this.message) {
                msgObj = new JSONObject();
                msgObj.put( "MessageName", this.message.messageName );
                // In org.json, putting a null value removes the key, so null fields are left out
                // of the file and fromJson reads them back as absent.
                msgObj.put( "SentAt", null == this.message.sentAt ? null : this.message.sentAt.toString() );
                TaskData taskData = this.message.taskData;
                JSONObject taskDataObject = null;
                if(taskData != null) {
                    taskDataObject = new JSONObject();
                    Collection<AttachmentInfo> attachments = taskData.attachments;
                    JSONArray attachmentsVector = null;
                    // A null or empty attachment collection writes no Attachments key, which
                    // fromJson reads back as an empty list.
                    if(attachments != null && attachments.size() != 0){
                        attachmentsVector = new JSONArray();
                        int index = 0;
                        for(AttachmentInfo a : attachments) {
                            // A null attachment becomes a null slot at its position, which
                            // fromJson skips when reading.
                            JSONObject attachmentObj = a == null ? null : new JSONObject();
                            if(a != null) {
                                byte[] content = a.content;
                                String attachmentContent =  content == null || content.length == 0 ? null : Base64.encodeToString(content, Base64.DEFAULT);
                                attachmentObj.put("Content",attachmentContent);
                                attachmentObj.put("Index",a.index);
                            }
                            // Set the value at the array index, padding with empty values if necessary
                            attachmentsVector.put(index, attachmentObj);
                            index++;
                        }
                    }
                    taskDataObject.put( "Attachments", attachmentsVector);
                    taskDataObject.put( "Compressed", taskData.compressed );
                    byte[] data = taskData.data;
                    String contentStr =  data == null || data.length == 0 ? null : Base64.encodeToString(data, Base64.DEFAULT);
                    taskDataObject.put( "Content", contentStr);
                    // TaskDataFormat is written from the enum name, so format must be non-null
                    // whenever TaskData is present.
                    taskDataObject.put( "TaskDataFormat", taskData.format.name());
                }
                msgObj.put( "TaskData", taskDataObject );
                msgObj.put( "TaskId", this.message.taskId.toString() );
        } else {
            msgObj = null;
        }
        jObj.put( "Message", msgObj );
        jObj.put( "UserName", this.userName );
        String json = BaseApplication.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(jObj);
        AppFiles.writeText(json, this.file);
    }

}
