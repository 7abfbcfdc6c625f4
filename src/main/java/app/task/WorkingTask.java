/*
 * Holds one form task as an in-memory tree that mirrors the task model's sub-tasks, and keeps it
 * in step with one JSON file per root task in the in-progress directory. Each WorkingTask wraps a
 * model object in data, and children holds one wrapper per model sub-task. Changes to a sub-task
 * are also written into the copy of it reached from each ancestor's data, and persist climbs to
 * the root, which serializes the whole tree. Attachments are kept as separate Base64 files beside
 * the task file and referenced by id. save stamps completion details, writes, and then notifies
 * listeners.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import app.dialog.BaseApplication;
import app.form.model.Form;
import app.form.model.FormFile;
import app.form.model.FormMarker;
import app.form.model.FormSource;
import app.form.task.item.AttachmentDataItem;
import app.form.task.item.DataGroup;
import app.form.task.item.DataItem;
import app.form.task.item.DataItemCollection;
import app.form.task.item.ImageDataItem;
import app.form.task.item.ItemGroup;
import app.logging.FileLogger;
import app.resources2.FormCache;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;

import org.joda.time.DateTime;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;
import app.util.AppFiles;

public class WorkingTask implements FormMarker 
{

    /**
     * Null for a root task; persist and the ancestor walks follow this link upward.
     */
    public WorkingTask parent;
    /**
     * Holds one wrapper per model sub-task; removeChild and applyJson keep it aligned with data's
     * sub-tasks.
     */
    public List<WorkingTask> children = new ArrayList();
    public app.form.model.Task data;
    /**
     * The form definition, loaded lazily by getCachedTask and reused on later calls.
     */
    public FormSource cachedTask;
    public UUID taskId;
    /**
     * When true, persist writes through the parent instead of to a file of its own, so parent must
     * be set.
     */
    public boolean isSubTask;
    /**
     * Receives an EventObject for this task after each save.
     */
    public ResourceChangeDispatcher listeners = new ResourceChangeDispatcher();

    /**
     * Loads an existing root task from '<taskId>.task' in the in-progress directory and wraps each
     * model sub-task through the default settings factory.
     */
    public WorkingTask(Task task) throws IOException, FailedToLoadTaskException
    {
        this.taskId = task.taskId;
        final File f = getTaskFile(this.taskId);
        String json = AppFiles.readText(f);
        loadTask(json);
        for (app.form.model.Task taskItem : data.getSubTaskTasks())
            children.add(TaskManager.defaultSettings.create(taskItem, this));
    }
   
    /**
     * Wraps a model object that is already loaded. isSubTask follows from whether a parent is
     * given, and each sub-task gets its own wrapper recursively.
     */
    public WorkingTask(app.form.model.Task dataObj, WorkingTask parent) 
    {
        this.taskId = dataObj.id;
        data = dataObj;
        this.parent = parent;
        this.isSubTask = parent != null;
        for (app.form.model.Task o : data.getSubTaskTasks())
            children.add(TaskManager.defaultSettings.create(o, this));
    }
    
    /**
     * Creates a task from received JSON. After loading and wrapping the sub-tasks, it moves inline
     * attachment data across the whole tree into attachment files, writes the task file, and then
     * requests every named resource.
     */
    public WorkingTask(Task task, String json) throws FailedToLoadTaskException, FailedToSaveTaskException, IOException
    {
        this.taskId = task.taskId;
        loadTask(json);
        for (app.form.model.Task o : data.getSubTaskTasks())
            children.add(TaskManager.defaultSettings.create(o, this));
        
        // Replace inline attachment data with stored attachment references
        // before the task is written to the file system.
        resolveAttachments(data);
        this.persist();
        
        // Pre-load the task's resources.
        List<String> resourceNames = data.resourceNames;
        for(String name : resourceNames) {
            TaskResourceStore.Instance.requestResource(name, null);
        }
    }

    /**
     * Creates a new sub-task of parent from JSON and registers it both in parent's model and in
     * the copy of parent held under each higher ancestor.
     */
    public WorkingTask(WorkingTask parent, String json) throws FailedToLoadTaskException, FailedToSaveTaskException, IOException, GeneralSecurityException
    {
        loadTask(json);
        this.taskId = data.id;
        this.parent = parent;
        parent.children.add(this);
        parent.data.addSubTask(data);

        // Add the new sub-task to the copy of the task tree held at each ancestor level.
        WorkingTask currentTask = parent.parent;
        // Holds the path of ids from the ancestor being updated down to parent. At the grandparent
        // it is [parent], at the great-grandparent [grandparent, parent], with each new level
        // prepended.
        ArrayList<UUID> subTaskIds = new ArrayList<>();
        subTaskIds.add( 0, parent.taskId );

        while(currentTask != null)
        {
            app.form.model.Task task = currentTask.data;

            for ( UUID id : subTaskIds )
                task = task.getSubTask( id );

            // Removing before adding keeps an ancestor from holding the sub-task twice.
            task.removeSubTask( data.id );
            task.addSubTask( data );

            subTaskIds.add( 0, currentTask.taskId );
            currentTask = currentTask.parent;
        }
        // Set before persist so that the write goes up the parent chain to the root file, rather
        // than to a file named after this sub-task.
        this.isSubTask = true;
        persist();
    }

    /**
     * Walks data items and nested item groups depth first. It descends into child tasks only when
     * called with this task's own data, compared by reference, so nested groups do not revisit the
     * children.
     */
    public final void resolveAttachments(DataItemCollection collection) {
        List<DataItem> dataItems = collection.dataItems;
        if (dataItems != null) {
            for (DataItem dataItem : dataItems) {
                if (dataItem instanceof AttachmentDataItem) {
                    resolveAttachment((AttachmentDataItem)dataItem);
                }
            }
        }
        List<DataGroup> groups = collection.groups;
        if (groups != null) {
            for (DataGroup group : groups) {
                for(ItemGroup verticalGroup : group.itemGroups) {
                    resolveAttachments(verticalGroup);
                }
            }
        }
        if(collection == this.data) {
            if(this.children != null) {
                for(WorkingTask t : this.children){
                    t.resolveAttachments(t.data);
                }
            }
        }
    }

    /**
     * A failure is only printed, leaving the item's inline data and null attachment id as they
     * were.
     */
    private void resolveAttachment(AttachmentDataItem dataItem) {
        // If it has an attachment Id it is already saved correctly.
        if(dataItem.attachmentId == null){
            // If the value isn't empty, it is stored as an attachment and
            // replaced by the attachment id.
            if(!AppFiles.isNullOrEmpty(dataItem.data)) {
                try {
                    // String.getBytes uses the platform default charset.
                    byte [] decoded = dataItem.data.getBytes();
                    FormFile attachment;
                    if(dataItem instanceof ImageDataItem){
                        // Image data is base64 and is re-encoded as PNG.
                        byte[] decodedString = Base64.decode(decoded, Base64.DEFAULT);
                        Bitmap b =
                                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        attachment = saveBitmap(b);
                    } else {
                        attachment = this.saveAttachment(decoded);
                    }
                    // Clear the inline value and keep only the reference
                    // to the saved attachment.
                    if (attachment != null) {
                        dataItem.data = null;
                        dataItem.attachmentId = attachment.id;
                    }
                } catch (IOException | GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null if saving fails, which resolveAttachment treats as a reason to leave the item
     * unchanged.
     */
    public FormFile saveBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte [] data = byteArrayOutputStream.toByteArray();
            return saveAttachment(data);
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SneakyThrows
    public final void loadTask(String json) throws FailedToLoadTaskException
    {
        app.form.model.Task task;
        try {
            task = new app.form.model.Task();
            // The session is the signed-in account's credentials; the task model has no user id,
            // so only the user name is taken from them.
            AccountCredentials session = CredentialsManager.instance.credentials;
            task.readFromJson(BaseApplication.objectMapper.readValue(json, JSONObject.class));
            // Without a signed-in account, the user name is left as readFromJson set it.
            if (session != null) {
                task.setUserName(session.account.name);
            }
        } catch (JsonParseException ex) {
            throw new FailedToLoadTaskException(ex.getMessage(), ex);
        } catch (JSONException ex) {
            throw new FailedToLoadTaskException(ex.getMessage(), ex);
        } catch (JsonMappingException ex){
            throw new FailedToLoadTaskException(ex.getMessage(), ex);        
        } catch (IOException ex) {
            throw new FailedToLoadTaskException(ex.getMessage(), ex);        
        }
        this.data = task;
    }
    
    public void addListener(ResourceChangeListener listener) {
        listeners.listeners.add(listener);
    }

    /**
     * Stamps the completion time and the cached form's version, writes with attachment images
     * encoded, and only then notifies listeners, so handlers see the saved state. Loading the form
     * definition can throw before anything is written.
     */
    public void save() throws UnknownFormException, XmlPullParserException, IOException, GeneralSecurityException, AuthenticationException {
        data.completedAt = new DateTime();
        data.formVersion = ((Form) getCachedTask()).version;
        this.commit(true);
        
        if (this.listeners.hasListeners()) 
            this.listeners.dispatch(new EventObject(this));
    }

    /**
     * Deletes the attachment files first and then the task file; an attachment file that does not
     * exist is logged as a warning and skipped.
     */
    public void delete() 
    {
        FileLogger.log(null, LogSeverity.Information, "Deleting working task ID " + this.taskId, null);
        for (FormFile formFile : data.attachments) {
            File attachmentTmp = formFile.file;
            if(attachmentTmp.exists()) {
                FileLogger.log(null, LogSeverity.Information, String.format("Deleting task attachment %1$s (Id %2$d)", attachmentTmp.getPath(), formFile.id), null);   
                attachmentTmp.delete();
            } else {
                FileLogger.log(null, LogSeverity.Warning, String.format("Cannot delete task attachment %1$s (Id %2$d) because the file does not exist", attachmentTmp.getPath(), formFile.id), null);   
            }
        }
        
        final File f = getTaskFile(this.taskId);
        f.delete();
    }    
    
    /**
     * Root task files and attachment files both live in TaskManager's in-progress directory.
     */
    public static File getTaskFile(UUID id) 
    {
        return new File(TaskManager.getInProgressDirectory(), AppFiles.changeExtension(id.toString(), "task"));
    }
    
    /**
     * Registers a new attachment with the model to get its id, then writes the bytes as Base64
     * text to '<taskId>_<id>.att'; for example, id 3 gives '<taskId>_3.att'. If writing fails, the
     * registration is removed before the exception is rethrown.
     */
    public FormFile saveAttachment(byte[] bytes) throws IOException, GeneralSecurityException
    {
        FormFile formFile = null;
        try {
            formFile = data.addAttachment();
            String tmpFileName = String.format("%1$s_%2$d.att", this.taskId.toString(), formFile.id);
            File f = new File(TaskManager.getInProgressDirectory(), tmpFileName);
            formFile.file = f;
            String base64encoded =  Base64.encodeToString(bytes, Base64.DEFAULT);
            
            AppFiles.writeText(base64encoded, f);
            
            return formFile;
        } catch (IOException ex) {
            if (formFile != null) data.removeAttachment(formFile.id);
            
            throw ex;
        }
    }

    public void removeAttachment(int id) 
    {
        // The attachment is looked up before removal because its file reference is still needed
        // afterwards.
        FormFile formFile = data.getAttachment(id);
        data.removeAttachment(id);
        File tmp = formFile.file;
        tmp.delete();
    }

    public FormSource getCachedTask() throws UnknownFormException, XmlPullParserException, IOException
    {
        if (cachedTask == null)
            cachedTask = FormCache.instance.loadFormDefinitionById(data.formTypeId);

        return cachedTask;
    }

    /**
     * Changes memory only; the change reaches disk on the next persist.
     */
    public void removeChild(WorkingTask task) 
    {
        children.remove(task);
        data.removeSubTask(task.taskId);
    }

    @SneakyThrows
    public final void persist()
    {
        if (isSubTask) {
            parent.persist();
        } else {
            String content;
            try {
                content = BaseApplication.objectMapper.writeValueAsString(data.toJsonObject());
            } catch (JSONException ex) {
                throw new FailedToSaveTaskException(ex.getMessage(), ex);
            } catch (JsonProcessingException ex) {
                throw new FailedToSaveTaskException(ex.getMessage(), ex);
            }
            File f = getTaskFile(this.taskId);
            AppFiles.writeText(content, f);
        }
    }
    
    /**
     * With release set, the model's attachment images are encoded before the write.
     */
    public void commit(boolean release) throws IOException, GeneralSecurityException, AuthenticationException
    {
        if (release) data.encodeAttachmentImages();
        persist();
    }

    /**
     * Joins the display values of the form's name fields found in the task with single spaces and
     * trims the result; for example, Name 'Ann' and Town 'Leeds' give 'Ann Leeds'. An empty result
     * for an unscheduled task becomes the localized unscheduled-task text, while a scheduled task
     * can return an empty string.
     */
    public String getSummary() throws UnknownFormException, XmlPullParserException, IOException
    {
        Form form = (Form) getCachedTask();
        // The summary field names are read from the form definition on first use.
        if (form.nameFields == null) {
            Element definition = form.element;
            if (definition == null)
                form.nameFields = new ArrayList<>();
            else
                form.readNameFields(definition);
        }

        Collection<String> summaryItemNames = form.nameFields;

        StringBuilder builder = new StringBuilder();
        if (summaryItemNames != null) {
            for (String itemName : summaryItemNames) {
                app.form.task.item.DataItem item = data.findDataItem(itemName);
                if (item != null)
                    builder.append(item.getDisplayValue()).append(" ");
            }
        }
        // Drops the trailing space appended after the last value.
        String res = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        res = res.toString().trim();
        if(!data.isScheduled && AppFiles.isNullOrEmpty(res)){
            res = BaseApplication.appContext.getString(StringIds.business_unscheduled_task);
        }
        return res;
    }

    public JSONObject toJson() throws JSONException
    {
        return data.toJsonObject();
    }

    /**
     * Applies the JSON to this task's model and then to the copy of it under each ancestor, before
     * relinking the children and persisting.
     */
    public void applyJson(JSONObject obj) throws JSONException
    {
        data.readFromJson(obj);
        WorkingTask currentTask = parent;
        
        // The Ids of the sub tasks are needed to go up the task tree
        // through each sub task to find that parent WorkingTask object and apply the json to the Task object
        // as we go.
        //
        ArrayList<UUID> subTaskIds = new ArrayList<>();
        subTaskIds.add( 0, this.taskId );
        
        while(currentTask != null)
        {
            app.form.model.Task task = currentTask.data;
            
            // Find the correct sub-task we need to apply the json to at THIS level
            // of the task tree. Not the root.
            //
            for ( UUID id : subTaskIds )
                task = task.getSubTask( id );
            
            task.readFromJson( obj );
            
            // Prepending the current id extends the path for the next level up; at the grandparent
            // the path is [parent, this].
            subTaskIds.add( 0, currentTask.taskId );
            currentTask = currentTask.parent;
        }

        // Each child's model object is removed and re-added, so this model's sub-tasks are the
        // same objects the children wrap.
        for (WorkingTask child : children) {
            data.removeSubTask(child.taskId);
            data.addSubTask(child.data);
        }
        persist();
    }

}
