/*
 * Keeps one task's record (identity, form type, owner, status, flags and navigation history)
 * together with a tree of WorkingTask objects, which is flattened into workingTasks with one of
 * them marked as current. A task is built from its saved file, from a form type id with optional
 * initial data, or from a TaskUpdateInfo; the last two save at once so that the file exists. save
 * writes the whole JSON record to getFile(). updateStatus and saveNavigationHistory read that
 * existing file and rewrite part of it, so they need it on disk. Status changes go to
 * PropertyListeners as "Status" events, and onResourceChanged moves the task to Complete.
 */
package app.task;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToCreateTaskException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToOpenTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.TaskDeletedException;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import app.resources2.FormCache;
import app.resources2.StringIds;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.dialog.BaseApplication;
import app.form.model.Form;
import app.form.model.FormInfo;
import app.form.model.FormSource;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.signature.JsonUtils;
import app.signature.PropertyChangeNotifier;
import app.signature.PropertyChangedDispatcher;
import app.signature.PropertyListener;
import app.taskqueue.soap.TaskUpdateInfo;
import app.task.navigation.NavigationHistory;
import app.util.AppFiles;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Task implements PropertyChangeNotifier, ResourceChangeListener
{
	/**
	 * Dispatched with a ChangeEvent for this task only when abandon moves an in-progress task to
	 * Abandoned.
	 */
	public ResourceCallbackDispatcher childTasks = new ResourceCallbackDispatcher();
	/**
	 * Receives the "Status" PropertyChangeEvents fired by setStatus and updateStatus; addListener
	 * and removeListener edit its list directly.
	 */
	public PropertyChangedDispatcher listeners = new PropertyChangedDispatcher();
	public UUID taskId;

	public UUID formTypeId;

	public DateTime createdAt;

	public boolean isScheduled;
	public boolean isMandatory;
	public String userName;
	public String userDisplayName;
	/**
	 * New until a constructor or loadFromJson sets it; the saved name is read back with
	 * TaskState.valueOf, so it must match an enum constant exactly.
	 */
	public TaskState status = TaskState.New;
	/**
	 * The working task being edited. openTask, selectWorkingTask, addForm and applyData move it
	 * around the tree, and most data operations act on it.
	 */
	public WorkingTask currentWorkingTask;
	public String formName;
	/**
	 * Set by applyData to the id of the working task it has just saved, before the current task
	 * steps back to its parent.
	 */
	public UUID currentFormId;
	public String name;
	/**
	 * Loaded from the "flags" array and written back by save; loadFromJson appends to this list
	 * and does not clear it first.
	 */
	public ArrayList<FormInfo> flags = new ArrayList<FormInfo>();


	/**
	 * Flat list of every working task: the root first, then its descendants in depth-first order
	 * from addChildTasks. addForm appends the new child at the end.
	 */
	public List<WorkingTask> workingTasks = new ArrayList<>();

	/**
	 * Notified by openTask and applyData with the working task that is current after the call.
	 */
	public TaskCallbackAdapter openListeners = new TaskCallbackAdapter();
	private static final String STATUS = "status";
	private static final String NAVIGATION_HISTORY = "navigationHistory";
	/**
	 * Used both to write createdAt in save and addForm and to read it in loadFromJson, so changing
	 * it makes older files unreadable.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * May be null until loaded or set; save writes it only when non-null, and getNavigationHistory
	 * creates it lazily.
	 */
	public NavigationHistory navigationHistory;

	/**
	 * Event property name; updateStatus uses the same "Status" literal.
	 */
	private static final String STATUS_PROPERTY = "Status";


	@Override
	public void addListener(PropertyListener listener)
	{
		listeners.listeners.add(listener);
	}

	@Override
	public void removeListener(PropertyListener listener)
	{
		listeners.listeners.remove(listener);
	}

	/**
	 * Changes only the in-memory status and always fires an event, even when the value is
	 * unchanged. Unlike updateStatus, it does not write the file, so it is used where the file is
	 * missing or about to be written anyway.
	 */
	public void setStatus(TaskState status)
	{
		this.status = status;
		if (listeners.hasListeners())
		{
			PropertyChangeEvent event = new PropertyChangeEvent(this, STATUS_PROPERTY, null, null);
			listeners.dispatch(event);
		}
	}

	public boolean hasForm()
	{
		return FormCache.instance.hasFormFile(formTypeId);
	}

	/**
	 * Looks the name up only while formName is null and the form file exists; an unknown form
	 * leaves it null. As a side effect, an empty task name is filled from the current working
	 * task's summary. IO and parse failures are logged as warnings, and the cached value, possibly
	 * null, is returned.
	 */
	public String getFormName() {
		try {
			if (formName == null) {
				if (FormCache.instance.hasFormFile(formTypeId)) {
					try {
						formName = FormCache.instance.getFormNameById(formTypeId);

					} catch (UnknownFormException e) {
						// the form name stays unknown
					}
				}
				if (AppFiles.isNullOrEmpty(name)) {
					name = currentWorkingTask.getSummary();
				}
			}
		} catch (IOException e) {
			FileLogger.log(null, LogSeverity.Warning, e, null, null);
		} catch (UnknownFormException e) {
			FileLogger.log(null, LogSeverity.Warning, e, null, null);
		} catch (XmlPullParserException e) {
			FileLogger.log(null, LogSeverity.Warning, e, null, null);
		}
		return formName;
	}

	public UUID getCurrentFormId()
	{
		return currentFormId;
	}

	/**
	 * Every checked failure from reading or parsing the file is wrapped in
	 * FailedToLoadTaskException with the original as cause.
	 */
	public Task(File fileName) throws FailedToLoadTaskException
	{
		try
		{
			String text = AppFiles.readText(fileName);
			loadFromJson(text);
		} catch (IOException e)
		{
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e)
		{
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (UnknownFormException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (XmlPullParserException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Required keys (status, ids, user names, name, createdAt, the two booleans) must be present,
	 * otherwise a JSONException is thrown and wrapped. "flags" and "navigationHistory" are
	 * optional. After the fields, the working-task tree is built from this task and flattened.
	 */
	public final void loadFromJson(String text) throws FailedToLoadTaskException, IOException, GeneralSecurityException,
			JSONException, UnknownFormException, XmlPullParserException, AuthenticationException {
		try {
			JSONObject json = BaseApplication.objectMapper.readValue(text, JSONObject.class);
			setStatus(TaskState.valueOf(json.get(STATUS).toString()));
			taskId = JsonUtils.readUuid(json, "taskId");
			formTypeId = JsonUtils.readUuid(json, "formTypeId");
			userName = json.get("userName").toString();
			userDisplayName = json.get("userDisplayName").toString();
			name = json.get("name").toString();
			createdAt = AppFiles.readDate(json, "createdAt", DEFAULT_DATE_FORMAT);
			isScheduled = json.getBoolean("isScheduled");
			isMandatory = json.getBoolean("isMandatory");

			// Entries that are not JSON objects are skipped instead of failing the load.
			final JSONArray flags = json.optJSONArray("flags");
			if (flags != null) {
				for (int i = 0; i < flags.length(); i++) {
					JSONObject form = flags.optJSONObject(i);
					if (form != null) {
						this.flags.add(new FormInfo(form));
					}
				}
			}

			try {
				// saveNavigationHistory also rewrites the task file on disk with the history. Only
				// its own failure is swallowed here, so the load goes on without it.
				saveNavigationHistory(new NavigationHistory(json.optJSONObject(NAVIGATION_HISTORY)));
			} catch (FailedToStoreNavigationHistoryException e) {
				// failed to load navigation history, no need to stop task loading process
				e.printStackTrace();
			}

		} catch (JsonMappingException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		}
		TaskResourceFactory settings =
				TaskManager.defaultSettings;
		// The working task is built from this task, so the fields above must be set first; this
		// task is then registered as its listener and the tree is flattened into workingTasks.
		currentWorkingTask = new WorkingTask(this);
		currentWorkingTask.listeners.listeners.add(this);
		workingTasks.add(currentWorkingTask);
		addChildTasks(currentWorkingTask);

		// An empty stored name falls back to the working task's summary when the form file exists;
		// otherwise it becomes the localized "form definition not found" text, formatted with
		// formTypeId. save stores that text back as "".
		if (AppFiles.isNullOrEmpty(this.name)) {
			this.name = (hasForm()) ? currentWorkingTask.getSummary() : BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, formTypeId);
		}
	}

	/**
	 * Throws TaskDeletedException once delete has set the status to Deleted, so callers cannot
	 * edit a removed task.
	 */
	public WorkingTask getCurrentWorkingTask()
	{
		if (isDeleted())
		{
			throw new TaskDeletedException("The task has been deleted");
		}
		return currentWorkingTask;
	}

	/**
	 * Pre-order, depth-first. For example, children A (with child B) and C are appended as A, B, C
	 * after whatever the list already holds.
	 */
	public final void addChildTasks(WorkingTask parent)
	{
		for(WorkingTask child: parent.children)
		{
			workingTasks.add(child);
			addChildTasks(child);
		}
	}

	public boolean isComplete()
	{
		return status == TaskState.Complete;
	}

	public boolean isDeleted()
	{
		return status == TaskState.Deleted;
	}

	/**
	 * Writes InProgress to the file first, then clears completedAt and commits the working task.
	 * Every failure is rethrown unchecked as RuntimeException.
	 */
	public void startSaving() {
		try
		{
			updateStatus(TaskState.InProgress);
			try
			{
				currentWorkingTask.data.completedAt = null;
				currentWorkingTask.commit(true);
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			// Registers the task on the working task's listeners again; onResourceChanged removes
			// it from every working task.
			this.currentWorkingTask.listeners.listeners.add(this);
		} catch (FailedToSaveTaskException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares TaskState codes, so any state whose code is above NotStarted's counts as started;
	 * the result depends on how those codes are ordered.
	 */
	public boolean isStarted()
	{
		return status.code > TaskState.NotStarted.code;
	}

	/**
	 * An unstarted task is deleted outright. A started task changes only when it is InProgress,
	 * and then becomes Abandoned. Any other started state is left as it is.
	 */
	public void abandon() throws FailedToSaveTaskException
	{
		if (isStarted())
		{
			if (status == TaskState.InProgress)
			{
				updateStatus(TaskState.Abandoned);
				if (childTasks.hasListeners())
				{
					childTasks.dispatch(new ChangeEvent(this, this));
				}
			}
		}
		else
		{
			delete();
		}

	}

	/**
	 * Builds the complete record from the fields and overwrites the task file with it. Unlike
	 * updateStatus, it does not read the existing file, so it can create the file.
	 */
	public final void save() throws FailedToSaveTaskException, IOException, GeneralSecurityException
	{
		FileLogger.log(null, LogSeverity.Trace, String.format("Saving task %1$s of type %2$s", this.name, formTypeId.toString()), null);
		String text;
		try
		{
			JSONObject json = new JSONObject();
			json.put(STATUS, status.toString());
			json.put("userName", userName);
			json.put("userDisplayName", userDisplayName);
			json.put("taskId", taskId.toString());
			// the placeholder name for a missing form definition is not stored
			json.put("name",
					name.equals(BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, formTypeId)) ? "" : name);
			json.put("formTypeId", formTypeId);
			json.put("isScheduled", isScheduled);
			json.put("isMandatory", isMandatory);
			// Formatted with DEFAULT_DATE_FORMAT so loadFromJson can parse it back with the same
			// pattern.
			json.put("createdAt", createdAt.toString(DEFAULT_DATE_FORMAT));
			JSONArray flagsJson = new JSONArray();
			for (FormInfo flag : flags)
			{
				JSONObject flagJson = flag.toNode();
				flagsJson.put(flagJson);
			}
			json.put("flags", flagsJson);
			// A null history leaves the key out, and loadFromJson reads it with optJSONObject.
			if (navigationHistory != null)
			{
				json.put(NAVIGATION_HISTORY, navigationHistory.data);
			}
			text = BaseApplication.objectMapper.writeValueAsString(json);
		} catch (JsonMappingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JsonProcessingException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
		AppFiles.writeText(text, getFile());
	}

	/**
	 * Rejects any change once the task is Deleted. The new status is written to the file before
	 * the field changes, so if the write fails the in-memory status stays as it was. The event
	 * fires only on an actual change.
	 */
	public final void updateStatus(TaskState status) throws FailedToSaveTaskException
	{
		if(isDeleted())
		{
			throw new TaskDeletedException("The task has been deleted");
		}
		else
		{
			writeEncrypted(STATUS, status.name());
			boolean statusChanged = this.status != status;
			this.status = status;
			if (statusChanged && listeners.hasListeners())
			{
				PropertyChangeEvent event = new PropertyChangeEvent(this, "Status", null, null);
				listeners.dispatch(event);
			}
		}
	}

	public void delete()
	{
		// started tasks may only be deleted once abandoned or complete, or when neither scheduled nor mandatory
		if (!isStarted() ||
				status == TaskState.Abandoned ||
				isComplete() ||
				(!isScheduled && !isMandatory))
		{
			// The task file goes first, then each working task's own storage.
			FileLogger.log(null, LogSeverity.Information,  "Deleting task " + this.name, null);
			File file = getFile();
			file.delete();

			for (WorkingTask task : this.workingTasks)
			{
				FileLogger.log(null, LogSeverity.Information,  "Deleting working task for form ID " + task.data.formTypeId, null);
				task.delete();
			}
			// setStatus is used here because updateStatus would read and rewrite the task file
			// that has just been removed.
			setStatus(TaskState.Deleted);
			TaskResourceStore.Instance.purgeUnused();
		}
		else
		{
			// For example, a started, InProgress, mandatory task gets the mandatory message. A
			// started, InProgress, scheduled, non-mandatory task gets the second message.
			if (isMandatory)
			{
				throw new IllegalStateException("A mandatory task cannot be deleted");
			}
			else
			{
				throw new IllegalStateException("Only abandoned scheduled tasks can be deleted");
			}
		}
	}

	/**
	 * The file is named after taskId with a "task" extension inside the directory TaskManager
	 * gives for this task, so taskId must be set before any read or write.
	 */
	public File getFile()
	{
		String fileName = taskId.toString();
		File directory = TaskManager.getTaskDirectory(this);
		return new File(directory, AppFiles.changeExtension(fileName, "task"));
	}

	/**
	 * Creates an unscheduled task with a fresh random id, the current time and the localized
	 * default name. Without credentials, both user fields become "anonymous". The record is saved
	 * at the end, so the file exists before any later updateStatus.
	 */
	public Task(UUID formTypeId, boolean isMandatory, JSONObject initialData) throws FailedToLoadTaskException
	{
		try
		{
			this.taskId = UUID.randomUUID();
			this.formTypeId = formTypeId;
			setStatus(TaskState.New);
			this.createdAt = new DateTime();
			this.name = BaseApplication.appContext.getString(StringIds.business_unscheduled_task);
			this.isMandatory = isMandatory;
			AccountCredentials credentials = CredentialsManager.instance.credentials;
			if (credentials == null)
			{
				CredentialsManager.instance.isConfigured();
				userName = "anonymous";
				userDisplayName = "anonymous";
			}
			else
			{
				userName = credentials.account.name;
				userDisplayName = credentials.displayName;
			}

			// The form model gets its own random id, separate from taskId. isScheduled is still
			// false here because this constructor never sets it.
			app.form.model.Task form = new app.form.model.Task();
			form.id = UUID.randomUUID();
			form.setUserName(userName);
			form.setUserDisplayName(userDisplayName);
			form.formTypeId = this.formTypeId;
			form.formTypeName = getFormName();
			form.isScheduled = isScheduled;
			form.isMandatory = this.isMandatory;
			form.createdAt = createdAt;
			// Initial values are merged over the stamped fields, then the model is serialized to
			// build the root working task.
			if (initialData != null)
			{
				form.mergeJson(initialData);
			}
			String json = TaskManager.callbackHandler.serialize(form);
			TaskResourceFactory settings =
					TaskManager.defaultSettings;
			currentWorkingTask = new WorkingTask(this, json);
			currentWorkingTask.listeners.listeners.add(this);
			workingTasks.add(currentWorkingTask);

			save();
		} catch (FailedToSaveTaskException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToLoadTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Creates a scheduled, non-mandatory task from server data. The display name comes from the
	 * stored credentials, so they must be set. The task is saved before it returns.
	 */
	public Task(TaskUpdateInfo updateInfo) throws FailedToLoadTaskException {

		try {

			FileLogger.log(null, LogSeverity.Trace,  "Creating new task", null);
			this.taskId = updateInfo.id;
			this.formTypeId = updateInfo.formTypeId;
			setStatus(TaskState.New);
			this.createdAt = updateInfo.createdAt;
			this.isScheduled = true;
			this.isMandatory = false;
			this.userName = updateInfo.userName;
			this.userDisplayName = CredentialsManager.instance.credentials.displayName;
			String json = updateInfo.taskData.getContent();
			TaskResourceFactory settings =
					TaskManager.defaultSettings;
			currentWorkingTask = new WorkingTask(this, json);
			currentWorkingTask.addListener(this);
			workingTasks.add(currentWorkingTask);
			addChildTasks(currentWorkingTask);
			// With the form file present, the name is the working task's summary. Otherwise the
			// form name comes from the working task's data and the name becomes the "not found"
			// placeholder.
			if (FormCache.instance.hasFormFile(formTypeId)) {
				formName = FormCache.instance.getFormNameById(formTypeId);
				this.name = currentWorkingTask.getSummary();
			}
			else {
				formName = currentWorkingTask.data.formTypeName;
				this.name = BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, formTypeId);
			}
			// Flags are copied from the root working task's data into this task's record.
			for (FormInfo form : currentWorkingTask.data.flags)
			{
				this.flags.add(form);
			}
			save();
		} catch (FailedToSaveTaskException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		} catch (UnknownFormException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		} catch (XmlPullParserException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new  FailedToLoadTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Loads the form definition by name and stamps data, which the caller passed in and which is
	 * changed here, with the new id, type, version, creation time and user. The new WorkingTask is
	 * a child of the current one and becomes current. It is not saved here; applyData saves it and
	 * steps back to the parent.
	 */
	public UUID addForm(String formTypeName, JSONObject data) throws FailedToCreateTaskException {
		try {
			UUID id = UUID.randomUUID();
			Form definition = (Form) FormCache.instance.loadFormDefinition(formTypeName);

			data.put("id", id.toString());
			data.put("formTypeId", ((Form) definition).id);
			data.put("formTypeName", formTypeName);
			// formVersion and minimumFormVersion are both set to the definition's version.
			data.put("formVersion", ((Form) definition).version);
			data.put("isScheduled", isScheduled);
			data.put("minimumFormVersion", ((Form) definition).version);
			data.put("createdAt", new DateTime().toString(DEFAULT_DATE_FORMAT));
			data.put("userName", this.userName);
			app.form.model.Task task = new app.form.model.Task();
			task.readFromJson(data);
			String json = task.toJsonString();
			TaskResourceFactory settings =
					TaskManager.defaultSettings;
			currentWorkingTask = new WorkingTask(currentWorkingTask, json);
			workingTasks.add(currentWorkingTask);
			return id;
		} catch (UnknownFormException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		} catch (FailedToLoadTaskException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		} catch (FailedToSaveTaskException e) {
			throw new FailedToCreateTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Applies the values to the current working task and saves it. It records its id in
	 * currentFormId and makes the parent current, which undoes the step taken by addForm.
	 * openListeners then see the parent.
	 */
	public void applyData(JSONObject json) throws FailedToSaveTaskException {
		try {
			currentWorkingTask.applyJson(json);
			currentWorkingTask.save();
			currentFormId = currentWorkingTask.taskId;
			currentWorkingTask = currentWorkingTask.parent;
			if (openListeners.hasListeners()) {
				openListeners.dispatch(new ChangeEvent(this, currentWorkingTask));
			}
		} catch (XmlPullParserException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (UnknownFormException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		}
	}

	/**
	 * A null id falls back to the task's own taskId. If no working task matches, the current one
	 * is kept and the values are merged into it. Any failure, even an unchecked one, is wrapped in
	 * FailedToOpenTaskException.
	 */
	public void openTask(UUID workingTaskId, JSONObject openingValues) throws FailedToOpenTaskException
	{
		try {
			if (workingTaskId == null)
			{
				workingTaskId = this.taskId;
			}
			for (WorkingTask task : workingTasks) {
				if (task.taskId.equals(workingTaskId)) {
					currentWorkingTask = task;
					break;
				}
			}
			if (openingValues != null) {
				currentWorkingTask.data.mergeJson(openingValues);
			}
		} catch (Throwable th) {
			throw new FailedToOpenTaskException(th.getMessage(), th);
		}

		// Placed outside the try, so exceptions from listeners are not wrapped.
		if (openListeners.hasListeners()) {
			openListeners.dispatch(new ChangeEvent(this, currentWorkingTask));
		}
	}

	/**
	 * Moves the task only to Completing; Complete is set later by onResourceChanged. The
	 * IllegalStateException and TaskDeletedException are not caught here, so they reach the
	 * caller.
	 */
	public void complete() throws FailedToSaveTaskException
	{
		try {
			if (isComplete())
			{
				throw new IllegalStateException("The task is already complete");
			}
			if (isDeleted()) {
				throw new TaskDeletedException("The task has been deleted");
			}
			updateStatus(TaskState.Completing);
			currentWorkingTask.save();
		} catch (UnknownFormException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (XmlPullParserException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		}
	}

	/**
	 * Detaches this task from every working task first, so a later event does not complete it
	 * again. A failure to record Complete is logged, not thrown.
	 */
	@Override
	public void onResourceChanged(EventObject event)
	{
		try
		{
			for (WorkingTask working : this.workingTasks)
			{
				working.listeners.listeners.remove(this);
			}
			updateStatus(TaskState.Complete);
		} catch (FailedToSaveTaskException e)
		{
			FileLogger.logError(e, "Unable to set task status to complete.");
		}
	}

	/**
	 * Reads the whole task file and hands its text, with the key and value, to the callback
	 * handler's encrypt. The returned text replaces the file, which must already exist.
	 */
	public final void writeEncrypted(String key, String value) throws FailedToSaveTaskException
	{
		try
		{
			File file = getFile();
			String encodedText = AppFiles.readText(file);
			String text = TaskManager.callbackHandler.encrypt(encodedText, key, value);
			AppFiles.writeText(text, file);
		} catch (FailedToSaveTaskException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (IOException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new  FailedToSaveTaskException(e.getMessage(), e);
		}
	}


	/**
	 * Does nothing if no working task has the id, and unlike openTask it notifies no listener.
	 */
	public void selectWorkingTask(UUID taskId)
	{
		for(WorkingTask working : this.workingTasks)
		{
			if (working.taskId.equals(taskId))
			{
				this.currentWorkingTask = working;
				break;
			}
		}
	}

	public void removeChildTask(UUID uuid) throws FailedToSaveTaskException {

		FileLogger.log(null, LogSeverity.Information, "Deleting subtask for ID " + uuid, null);
		try {
			// Delete the first working task with this ID, detach it from its parent and save the parent
			for (Iterator<WorkingTask> iterator = workingTasks.iterator(); iterator.hasNext(); ) {
				WorkingTask value = iterator.next();
				// The loop stops right after workingTasks.remove, because continuing with the
				// iterator after removing from the list directly would throw
				// ConcurrentModificationException.
				if(value.taskId.equals(uuid)){
					value.delete();
					value.parent.removeChild(value);
					workingTasks.remove(value);
					value.parent.commit(false);
					break;
				}

			}
		} catch (IOException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}

	}

	/**
	 * The field is assigned before the check, and the instanceof test fails only for null. A null
	 * history therefore clears the field and then throws. Otherwise the task file is parsed, its
	 * navigationHistory key replaced and the file rewritten, so the file must exist.
	 */
	public void saveNavigationHistory (NavigationHistory history) throws FailedToStoreNavigationHistoryException {
		try {
			this.navigationHistory = history;
			// Update the navigation history in the file
			if (!(history instanceof NavigationHistory)) {
				throw new FailedToStoreNavigationHistoryException("Navigation history of unexpected type");
			}
			JSONObject navigationHistoryJson = ((NavigationHistory) history).data;

			// Read and parse the file
			File file = this.getFile();
			String contents = AppFiles.readText(file);
			ObjectMapper mapper = BaseApplication.objectMapper;
			JSONObject json = mapper.readValue(contents, JSONObject.class);
			json.put(NAVIGATION_HISTORY, navigationHistoryJson);
			String text = mapper.writeValueAsString(json);
			AppFiles.writeText(text, file);

		} catch (JsonParseException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
		}


	}

	/**
	 * The empty history created here is not written to disk until save or saveNavigationHistory
	 * runs.
	 */
	public NavigationHistory getNavigationHistory() {
		if (navigationHistory == null) {
			navigationHistory = new NavigationHistory(new JSONObject());
		}
		return navigationHistory;
	}
}
