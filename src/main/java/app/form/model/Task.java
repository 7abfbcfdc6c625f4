/*
 * Holds one form task (identity, form type, timestamps, user, data items, groups, attachments,
 * flags and nested sub-tasks) and converts it to and from JSON and XML. Reading goes through
 * parseXml or readFromJson, and both replace the task's collections rather than adding to them.
 * Writing goes through toJsonObject/toJsonString or toXmlElement/toXmlString, and the JSON writer
 * only leaves out keys that the JSON reader treats as empty or absent. Sub-tasks are FormReference
 * entries whose form is itself a Task, so JSON reading and writing, user name propagation and
 * attachment encoding all recurse down that tree. The attachment methods synchronize on the
 * attachments list itself, while readFromJson and toJsonObject lock the task object.
 */
package app.form.model;

import android.util.Base64;

import app.signature.Uuids;
import app.dialog.BaseApplication;
import app.services.logging.LogSeverity;
import app.form.task.item.AttachmentDataItem;
import app.form.task.item.DataGroup;
import app.form.task.item.DataItem;
import app.form.task.item.DataItemCollection;
import app.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import app.util.AppFiles;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Task extends DataItemCollection {

    /*
     *  Public fields
     */

    public UUID formTypeId;
    public String formTypeName;
    /**
     * Nullable, unlike minimumFormVersion: toJsonObject and toXmlElement only write it when set,
     * and readFromJson stores 0 when the key is missing.
     */
    public Integer formVersion;
    /**
     * Defaults to 0 whenever the XML attribute is empty; readFromJson keeps the current value when
     * the key is absent.
     */
    public int minimumFormVersion;
    /**
     * Starts as true from the constructor, but parseXml overwrites it from the attribute, so a
     * missing attribute there yields false.
     */
    public boolean isScheduled;
    public boolean isMandatory;
    public DateTime createdAt;
    public DateTime completedAt;
    /**
     * Each reference carries an id used by getSubTask and removeSubTask, plus the nested Task,
     * which may be null after reading JSON that had no "task" object.
     */
    public ArrayList<FormReference> subTasks = new ArrayList<>();
    /**
     * Also serves as the lock for every attachment method, so ids from nextAttachmentId and the
     * list contents change together.
     */
    public ArrayList<FormFile> attachments = new ArrayList<>();
    public ArrayList<String> resourceNames = new ArrayList<>();
    public ArrayList<FormInfo> flags = new ArrayList<>();
    /**
     * A random id is assigned on construction and is replaced by parseXml only when the XML
     * carries a non-empty id, and by readFromJson always.
     */
    public UUID id = UUID.randomUUID();
    /**
     * Set by addSubTask to the owning task's id and restored by readFromJson; parseXml does not
     * assign it.
     */
    public UUID parentTaskId;
    public String userName;
    public String userDisplayName;

    public Task() {
        // Gives tasks built in code a scheduled state by default; both readers overwrite it.
        this.isScheduled = true;
    }

    /*
     *  Parent classes overrides
     */

    @Override
    public void loadData(JSONArray dataItems) throws JSONException {
        // The list is cleared first, so a null or empty array leaves the task with no data items,
        // and entries that are not JSON objects are skipped rather than failing.
        this.dataItems.clear();
        if (dataItems != null) {
            for (int i = 0; i < dataItems.length(); i++) {
                JSONObject dataObject = dataItems.optJSONObject(i);
                if (dataObject != null) {
                    // DataItem.create chooses the concrete item from the JSON object's own
                    // content.
                    DataItem dataItem = DataItem.create(dataObject);
                    this.dataItems.add(dataItem);
                }
            }
        }
    }

    /**
     * Replaces the attachment list under its lock; a null element, as when the task XML has no
     * Attachments element, leaves the list empty.
     */
    public final void parseAttachmentsXml(Element element) {
        synchronized (this.attachments) {
            this.attachments.clear();
            if (element != null) {
                // getElementsByTagName searches all descendants in document order, so each
                // Attachment element below this element becomes one FormFile, in that order.
                NodeList ports = element.getElementsByTagName("Attachment");
                for (int i = 0; i < ports.getLength(); i++) {
                    org.w3c.dom.Element itemElement = (org.w3c.dom.Element)ports.item(i);
                    FormFile attachment = new FormFile();
                    attachment.parse(itemElement);
                    this.attachments.add(attachment);
                }
            }
        }
    }

    public void setUserName(String value) {
        // Assigning the field and then recursing keeps the whole sub-task tree on the same user
        // name.
        this.userName = value;
        // Also set user name for subtasks
        for (Task item: this.getSubTaskTasks()) {
            item.setUserName(value);
        }
    }

    public void setUserDisplayName(String value) {
        this.userDisplayName = value;
        // Also set user display name for subtasks
        for (Task item: this.getSubTaskTasks()) {
            item.setUserDisplayName(value);
        }
    }

    // Returns the tasks held by the sub-task references
    public Collection<Task> getSubTaskTasks() {
        // Results follow the order of subTasks, and a reference whose form was never loaded adds a
        // null entry.
        ArrayList<Task> result = new ArrayList<>();
        for (FormReference item: this.subTasks) {
            result.add(item.form);
        }
        return result;
    }

    /**
     * Fills the data field of each attachment data item with the Base64 text of the matching
     * attachment's bytes, then does the same for every loaded sub-task.
     */
    public void encodeAttachmentImages() throws IOException {
        synchronized (this.attachments) {
            if (this. attachments.size() > 0) {
                ArrayList<AttachmentDataItem> dataItems = new ArrayList<>();
                // Gathers the task's AttachmentDataItem instances into dataItems; an attachment is
                // encoded only when one of them has an attachmentId equal to its id.
                this.collectAttachments(dataItems, this.attachments.size());
                for (FormFile attachment: this.attachments) {
                    AttachmentDataItem dataItem = null;
                    for (AttachmentDataItem item: dataItems)
                        if (item.attachmentId != null && attachment != null && item.attachmentId.equals(attachment.id)) {
                            dataItem = item;
                            break;
                        }
                    if (dataItem != null) {
                        // Encrypted files are decoded into memory before encoding
                        if (attachment.content == null && attachment.file != null) {
                            try {
                                // The file is first read as text and Base64-decoded; if that
                                // throws, the catch below logs the error and falls back to the
                                // file's raw bytes.
                                attachment.content = Base64.decode(AppFiles.readText(attachment.file), Base64.DEFAULT);
                            }
                            catch (Exception e) {
                                // We failed to read encrypted file, treat it as not encrypted
                                FileLogger.log(null, LogSeverity.Error, e, "Error decrypting image file", null);
                                attachment.content = AppFiles.readBytes(attachment.file);
                            }
                        }
                        // Re-encodes the in-memory bytes with Base64.DEFAULT, which inserts line
                        // breaks into long output.
                        dataItem.data = Base64.encodeToString(attachment.content, Base64.DEFAULT);
                    }
                }
            }
        }
        // The recursion runs after the lock is released, and each sub-task locks only its own
        // attachment list.
        for (FormReference subTaskReference: this.subTasks) {
            if (subTaskReference.form != null) {
                subTaskReference.form.encodeAttachmentImages();
            }
        }
    }

    /*
     *   Public methods
     */

    public void parseXml(Document document) {
        // Only the first Task element in document order is used, and it can sit anywhere in the
        // document.
        NodeList tasks = document.getElementsByTagName("Task");
        org.w3c.dom.Element taskElement = (org.w3c.dom.Element)tasks.item(0);
        if (taskElement == null) {
            throw new IllegalArgumentException("Task element was not found");
        }
        if (!taskElement.getNodeName().equals("Task")) {
            throw new IllegalArgumentException(new StringBuilder()
                    .append("Task expects 'Task' element, actual element name was ").append(taskElement.getNodeName()).toString());
        }

        // All attribute parsing is wrapped so that a bad UUID, date or number surfaces as an
        // IllegalArgumentException carrying the original message and cause.
        try {
            String taskIdValue = taskElement.getAttribute("id");
            if (!AppFiles.isNullOrEmpty(taskIdValue)) {
                this.id = UUID.fromString(taskIdValue);
            }
            // DOM getAttribute returns an empty string for a missing attribute, so the user name
            // becomes empty rather than null and is also pushed to any existing sub-tasks.
            this.setUserName(taskElement.getAttribute("userName"));
            String createdAt = taskElement.getAttribute("createdAt");
            // createdAt is required: an empty or differently formatted value, such as 2024-01-05
            // instead of the slash pattern, makes DateTime.parse throw.
            this.createdAt = DateTime.parse(createdAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            String formId = taskElement.getAttribute("formTypeId");
            // An empty formTypeId falls back to a fixed UUID instead of leaving the field null, so
            // toJsonObject and toXmlElement can still call toString on it.
            this.formTypeId = AppFiles.isNullOrEmpty(formId) ? UUID.fromString("00000000-0000-0000-0000-000000000000") : UUID.fromString(formId);
            this.formTypeName = taskElement.getAttribute("formTypeName");
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes", "1" or
            // a missing attribute all give false.
            this.isScheduled = Boolean.parseBoolean(taskElement.getAttribute("isScheduled"));
            this.isMandatory = Boolean.parseBoolean(taskElement.getAttribute("isMandatory"));
            String completedAt = taskElement.getAttribute("completedAt");
            // When completedAt is empty, any value already held is kept.
            if (!AppFiles.isNullOrEmpty(completedAt))
                this.completedAt = DateTime.parse(completedAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            taskElement.getAttribute("parentTaskId");
            String str = taskElement.getAttribute("minimumFormVersion");
            this.minimumFormVersion = AppFiles.isNullOrEmpty(str) ? 0 : Integer.parseInt(str);
            str = taskElement.getAttribute("formVersion");
            // When formVersion is empty, the field keeps its earlier value, which is null on a new
            // task.
            if (!AppFiles.isNullOrEmpty(str)) {
                this.formVersion = Integer.parseInt(str);
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException(new StringBuilder().append("Error parsing Task XML: ")
                    .append(e.getMessage()).toString(), e);
        }

        // The DataItems element is required; its absence throws before any collection is cleared.
        org.w3c.dom.Element dataItemsElement = (org.w3c.dom.Element)taskElement.getElementsByTagName("DataItems").item(0);
        if (dataItemsElement == null) {
            throw new RuntimeException("Task DataItems element is missing");
        }
        // Items and groups are cleared here, so an unexpected element further on throws after some
        // items have already been loaded.
        this.dataItems.clear();
        this.groups.clear();
        this.groups.clear();
        // Only direct children are examined; text and comment nodes between elements fail the
        // instanceof check and are skipped.
        NodeList dataList = dataItemsElement.getChildNodes();
        for (int i = 0; i < dataList.getLength(); i++) {
            if (dataList.item(i) instanceof  org.w3c.dom.Element) {
                org.w3c.dom.Element dataItemElement = (org.w3c.dom.Element) dataList.item(i);
                if (dataItemElement.getTagName().equals("DataItem")) {
                    String typeName = dataItemElement.getAttribute("type");
                    // The type attribute selects the concrete DataItem subclass, which then reads
                    // the rest of the element itself.
                    DataItem dataItem = DataItem.forTypeName(typeName);
                    dataItem.loadXml(dataItemElement);
                    this.dataItems.add(dataItem);
                }
                else {
                    if (dataItemElement.getTagName().equals("GroupDataItem")) {
                        DataGroup group = new DataGroup();
                        group.loadXml(dataItemElement);
                        this.groups.add(group);
                    }
                    else {
                        throw new RuntimeException(String.format("Unexpected data item element '%1$s' in task XML", dataItemElement.getTagName()));
                    }
                }
            }
        }

        // When the task has no Attachments element, item(0) is null and parseAttachmentsXml just
        // empties the list.
        this.parseAttachmentsXml((org.w3c.dom.Element)taskElement.getElementsByTagName("Attachments").item(0));

        // Flags are optional: with no Flags element the list ends up empty, and each Flag
        // descendant is turned into a FormInfo.
        org.w3c.dom.Element flagsElement = (org.w3c.dom.Element)taskElement.getElementsByTagName("Flags").item(0);
        this.flags.clear();
        if (flagsElement != null) {
            NodeList flagsList = flagsElement.getElementsByTagName("Flag");
            for (int i = 0; i < flagsList.getLength(); i++) {
                org.w3c.dom.Element flagElement = (org.w3c.dom.Element)flagsList.item(i);
                this.flags.add(new FormInfo(flagElement));
            }
        }
    }

    /**
     * Searches the sub-task references by id and returns the first match's form, which may be
     * null; an unknown id throws IllegalArgumentException.
     */
    public Task getSubTask(UUID formId) {
        FormReference foundReference = null;
        for (FormReference reference: this.subTasks) {
            if (reference.id.equals(formId)) {
                foundReference = reference;
                break;
            }
        }
        if (foundReference == null) {
            throw new IllegalArgumentException(String.format("Sub-task with Id %1$s does not exist", formId.toString()));
        }
        return foundReference.form;
    }

    /**
     * Links the child back to this task before adding the reference, so serializing the child
     * writes its parentTaskId.
     */
    public void addSubTask(Task subTask) {
        subTask.parentTaskId = this.id;
        this.subTasks.add(new FormReference(subTask));
    }

    /**
     * Removes only the first reference with a matching id; an unknown id is silently ignored.
     */
    public void removeSubTask(UUID formId) {
        FormReference foundReference = null;
        for (FormReference reference: this.subTasks) {
            if (reference.id.equals(formId)) {
                foundReference = reference;
                break;
            }
        }
        if (foundReference != null) {
            this.subTasks.remove(foundReference);
        }
    }

    /**
     * Computing the id and adding the file happen under one lock, so two concurrent calls cannot
     * receive the same id.
     */
    public FormFile addAttachment() {
        FormFile attachment = null;
        synchronized (this.attachments) {
            int id = this.nextAttachmentId();
            attachment = new FormFile(id);
            this.attachments.add(attachment);
        }
        return attachment;
    }

    /**
     * An id that matches no attachment leaves the list unchanged.
     */
    public void removeAttachment(int attachmentId) {
        synchronized (this.attachments) {
            FormFile foundAttachment = null;
            for (FormFile attachment: this.attachments) {
                if (attachment.id == attachmentId) {
                    foundAttachment = attachment;
                    break;
                }
            }
            if (foundAttachment != null) {
                this.attachments.remove(foundAttachment);
            }
        }
    }

    /**
     * Unlike removeAttachment, a missing id throws IndexOutOfBoundsException instead of returning
     * null.
     */
    public FormFile getAttachment(int attachmentId) {
        synchronized (this.attachments) {
            FormFile attachment = null;
            for (FormFile item: this.attachments) {
                if (item.id == attachmentId) {
                    attachment = item;
                    break;
                }
            }
            if (attachment == null) {
                throw new IndexOutOfBoundsException(String.format("The specified attachment could not be found %1$d", attachmentId));
            }
            return attachment;
        }
    }

    /*
     *  For reading from JSON
     */

    public void readFromJson(JSONObject value) throws JSONException {
        // Locks the task object, which is the same lock toJsonObject takes, so a read cannot
        // overlap a write of the same task.
        synchronized (this) {
            // id, createdAt, userName, formTypeName and isScheduled are required; a missing key
            // makes get or getBoolean throw JSONException.
            this.id = UUID.fromString(value.get("id").toString());
            this.createdAt = DateTime.parse(value.get("createdAt").toString(), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            this.userName = value.get("userName").toString();
            this.formTypeName = value.get("formTypeName").toString();
            this.isScheduled = value.getBoolean("isScheduled");
            // A missing or non-boolean isMandatory is treated as false rather than failing the
            // whole read.
            try {
                this.isMandatory = value.getBoolean("isMandatory");
            }
            catch (JSONException e) {
                this.isMandatory = false;
            }
            // An explicit JSON null, a missing key and an empty string all count as absent, and
            // for formTypeId that means the Uuids.EMPTY fallback.
            String formTypeValue = JSONObject.NULL.equals(value.opt("formTypeId")) ? null : value.optString("formTypeId");
            this.formTypeId = AppFiles.isNullOrEmpty(formTypeValue) ? Uuids.EMPTY : UUID.fromString(formTypeValue);
            // completedAt, parentTaskId and userDisplayName keep their earlier values when absent
            // instead of being reset to null.
            String completedAt = JSONObject.NULL.equals(value.opt("completedAt")) ? null : value.optString("completedAt");
            if (!AppFiles.isNullOrEmpty(completedAt))
                this.completedAt = DateTime.parse(completedAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            String parentTaskId = JSONObject.NULL.equals(value.opt("parentTaskId")) ? null : value.optString("parentTaskId");
            if (!AppFiles.isNullOrEmpty(parentTaskId))
                this.parentTaskId = UUID.fromString(parentTaskId);
            String userDisplayName = JSONObject.NULL.equals(value.opt("userDisplayName")) ? null : value.optString("userDisplayName");
            if (!AppFiles.isNullOrEmpty(userDisplayName))
                this.userDisplayName = userDisplayName;
            if (value.has("minimumFormVersion"))
                this.minimumFormVersion = value.optInt("minimumFormVersion", 0);
            // Unlike minimumFormVersion, this always assigns: a task written without formVersion
            // reads back with 0, not null.
            this.formVersion = value.optInt("formVersion", 0);

            // Each nested collection is replaced, not merged; a missing array leaves that
            // collection empty.
            this.loadData(value.optJSONArray("dataItems"));
            this.loadGroups(value.optJSONArray("groupDataItems"));
            this.parseAttachmentsJson(value.optJSONArray("attachments"));
            // Sub-tasks are read recursively as full Task objects through readFromJson.
            this.parseSubTasksJson(value.optJSONArray("subTasks"));

            JSONArray resources = value.optJSONArray("resourceNames");
            this.resourceNames.clear();
            if (resources != null) {
                for (int i = 0; i < resources.length(); i++) {
                    String item = resources.optString(i);
                    // optString returns an empty string rather than null for a missing entry, so
                    // this check does not exclude empty names.
                    if (item != null) {
                        this.resourceNames.add(item);
                    }
                }
            }

            JSONArray flags = value.optJSONArray("flags");
            this.flags.clear();
            if (flags != null) {
                for (int i = 0; i < flags.length(); i++) {
                    JSONObject flag = flags.optJSONObject(i);
                    if (flag != null) {
                        this.flags.add(new FormInfo(flag));
                    }
                }
            }
        }
    }

    /**
     * Parses the string through the application's shared objectMapper into a JSONObject and
     * applies readFromJson; any failure is rethrown unchecked.
     */
    public void fromJsonString(String value) {
        try {
            JSONObject item = BaseApplication.objectMapper.readValue(value, JSONObject.class);
            this.readFromJson(item);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike readFromJson, this leaves every other field alone and only upserts data items and
     * groups by name.
     */
    public void mergeJson(JSONObject dataObject) throws JSONException {
        JSONArray dataItems = dataObject.optJSONArray("dataItems");
        if (dataItems != null) {
            for (int i = 0; i < dataItems.length(); i++) {
                JSONObject item = dataItems.optJSONObject(i);
                // Array entries are not null-checked here, unlike the group loop below.
                DataItem dataItem = DataItem.create(item);

                DataItem existingItem = null;
                for (DataItem i2: this.dataItems) {
                    // Only the first item with the same name is replaced, and the new item is
                    // appended at the end: with items a, b, c and an incoming b, the order becomes
                    // a, c, b.
                    if (i2.name.equals(dataItem.name)) {
                        existingItem = i2;
                        break;
                    }
                }
                if (existingItem != null) {
                    this.dataItems.remove(existingItem);
                }
                this.dataItems.add(dataItem);
            }
        }

        JSONArray groups = dataObject.optJSONArray("groupDataItems");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject item = groups.optJSONObject(i);
                if (item != null) {
                    DataGroup group = new DataGroup();
                    group.loadJson(item);

                    DataGroup existingItem = null;
                    // Groups follow the same rule: the first group with the same name is dropped
                    // and the incoming group goes to the end.
                    for (DataGroup g2: this.groups) {
                        if (g2.name.equals(group.name)) {
                            existingItem = g2;
                            break;
                        }
                    }
                    if (existingItem != null) {
                        this.groups.remove(existingItem);
                    }
                    this.groups.add(group);
                }
            }
        }
    }

    /**
     * Replaces the attachment list under its lock; FormFile.parse reads each JSON entry, and
     * non-object entries are skipped.
     */
    public final void parseAttachmentsJson(JSONArray attachments) {
        synchronized (this.attachments) {
            this.attachments.clear();
            if (attachments != null) {
                for (int i = 0; i < attachments.length(); i++) {
                    JSONObject item = attachments.optJSONObject(i);
                    if (item != null) {
                        FormFile attachment = new FormFile();
                        attachment.parse(item);
                        this.attachments.add(attachment);
                    }
                }
            }
        }
    }

    public final void parseSubTasksJson(JSONArray subTasks) throws JSONException {
        this.subTasks.clear();
        if (subTasks != null) {
            for (int i = 0; i < subTasks.length(); i++) {
                JSONObject item = subTasks.optJSONObject(i);
                if (item != null) {
                    FormReference reference = new FormReference();
                    // Every sub-task entry needs an id; a missing one makes get throw and stops
                    // the read.
                    reference.id = UUID.fromString(item.get("id").toString());
                    JSONObject taskObject = item.optJSONObject("task");
                    // Without a "task" object the reference is still added, but its form stays
                    // null.
                    if (taskObject != null) {
                        reference.form = new Task();
                        reference.form.readFromJson(taskObject);
                    }
                    this.subTasks.add(reference);
                }
            }
        }
    }

    /*
     *   For saving to JSON
     */

    public JSONObject toJsonObject() throws JSONException {
        // Expects id, createdAt and formTypeId to be set, since their toString is called
        // unconditionally.
        synchronized (this) {
            JSONObject root = new JSONObject();
            root.put("id", this.id.toString());
            root.put("createdAt", this.createdAt.toString("yyyy/MM/dd HH:mm:ss"));
            root.put("userName", this.userName);
            root.put("formTypeId", this.formTypeId.toString());
            root.put("formTypeName", this.formTypeName);
            root.put("isScheduled", this.isScheduled);
            root.put("isMandatory", this.isMandatory);
            // Optional values are written only when present, matching how readFromJson treats
            // missing keys as absent.
            if (this.formVersion != null) {
                root.put("formVersion", this.formVersion);
            }
            root.put("minimumFormVersion", this.minimumFormVersion);
            if (this.completedAt != null) {
                root.put("completedAt", this.completedAt.toString("yyyy/MM/dd HH:mm:ss"));
            }
            if (this.parentTaskId != null) {
                root.put("parentTaskId", this.parentTaskId.toString());
            }
            if (this.userDisplayName != null) {
                root.put("userDisplayName", this.userDisplayName);
            }

            JSONArray dataItems = new JSONArray();
            for (DataItem item: this.dataItems) {
                JSONObject dataItem = item.toData();
                dataItems.put(dataItem);
            }
            root.put("dataItems", dataItems);
            // Groups are serialized by the inherited toData, not by this class.
            root.put("groupDataItems", this.toData());

            // Empty collections are left out entirely; readFromJson reads a missing array as an
            // empty collection.
            if (this.attachments.size() > 0) {
                root.put("attachments", this.buildAttachmentsJson());
            }
            if (this.subTasks.size() > 0) {
                root.put("subTasks", this.buildSubTasksJson());
            }

            if (this.resourceNames.size() > 0) {
                JSONArray resources = new JSONArray();
                for (String resourceName : this.resourceNames) {
                    resources.put(resourceName);
                }
                root.put("resourceNames", resources);
            }

            if (this.flags.size() > 0) {
                root.put("flags", this.buildFlagsJson());
            }
            return root;
        }
    }

    /**
     * Serializes the JSONObject built by toJsonObject with the shared objectMapper, wrapping any
     * failure unchecked.
     */
    public String toJsonString() {
        try {
            return BaseApplication.objectMapper.writeValueAsString(this.toJsonObject());
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes only each attachment's id and file path, never its content, so every attachment must
     * have a file set.
     */
    public final JSONArray buildAttachmentsJson() throws JSONException {
        synchronized (this.attachments) {
            JSONArray attachments = new JSONArray();
            for (FormFile attachment: this.attachments) {
                JSONObject item = new JSONObject();
                item.put("id", attachment.id);
                item.put("fileName", attachment.file.getPath());
                attachments.put(item);
            }
            return attachments;
        }
    }

    public final JSONArray buildSubTasksJson() throws JSONException {
        JSONArray subTasks = new JSONArray();
        for (FormReference subTask: this.subTasks) {
            JSONObject item = new JSONObject();
            item.put("id", subTask.id.toString());
            if (subTask.form == null) {
                // With org.json, putting a null value leaves the key out, which parseSubTasksJson
                // reads back as a reference with no form.
                item.put("task", null);
            }
            else {
                // Serializes the sub-task recursively, including its own sub-tasks.
                item.put("task", subTask.form.toJsonObject());
            }
            subTasks.put(item);
        }
        return subTasks;
    }

    public final JSONArray buildFlagsJson() throws JSONException {
        JSONArray flags = new JSONArray();
        for (FormInfo flag: this.flags) {
            JSONObject flagObject = new JSONObject();
            // Only name and description are written for each flag.
            flagObject.put("name", flag.name);
            flagObject.put("description", flag.description);
            flags.put(flagObject);
        }
        return flags;
    }

    /*
     *   For saving to XML
     */

    public Element toXmlElement() {

        Element dataItems;
        try {
            // Each call builds a new DOM document; the inherited writeXml fills the DataItems
            // element before the Task element is created in that same document.
            dataItems = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("DataItems");
            this.writeXml(dataItems);
        }
        catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
        // The Task element is created in the document but never attached as its root, so callers
        // receive a detached element.
        Element root = dataItems.getOwnerDocument().createElement("Task");
        root.setAttribute("id", this.id.toString());
        root.setAttribute("userName", this.userName);
        // Uses the same slash-separated pattern parseXml expects, so the dates read back
        // unchanged.
        root.setAttribute("createdAt", this.createdAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        root.setAttribute("formTypeId", this.formTypeId.toString());
        root.setAttribute("formTypeName", this.formTypeName);
        root.setAttribute("isScheduled", Boolean.toString(this.isScheduled));
        if (this.formVersion != null)
            root.setAttribute("formVersion", this.formVersion.toString());
        root.setAttribute("minimumFormVersion", Integer.toString(this.minimumFormVersion));

        if (this.completedAt != null) {
            root.setAttribute("completedAt", this.completedAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }

        // DataItems is appended first, then Attachments and Flags only when they are non-empty,
        // which is the layout parseXml reads.
        root.appendChild(dataItems);
        if (this.attachments.size() > 0) {
            root.appendChild(this.buildAttachmentsXml(root.getOwnerDocument()));
        }

        if (this.flags.size() > 0) {
            Document document = root.getOwnerDocument();
            Element flagsRoot = document.createElement("Flags");
            for (FormInfo item: this.flags) {
                Element itemElement = document.createElement("Flag");
                itemElement.setAttribute("name", item.name);
                itemElement.setAttribute("description", item.description);
                flagsRoot.appendChild(itemElement);
            }
            root.appendChild(flagsRoot);
        }

        return root;
    }

    /**
     * Serializes the Task element with a default Transformer, which copies the tree unchanged into
     * a string; configuration and transform errors are rethrown unchecked.
     */
    public String toXmlString() {

        String xml;
        try {
            Element root = this.toXmlElement();
            DOMSource domSource = new DOMSource(root);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);

            xml = writer.toString();
        }
        catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        }
        catch (TransformerException e) {
            throw new RuntimeException(e);
        }

        return xml;
    }

    /**
     * Creates the elements in the caller's document so they can be appended there, using the tag
     * names parseAttachmentsXml looks for.
     */
    public final Element buildAttachmentsXml(Document document) {
        synchronized (this.attachments) {
            Element root = document.createElement("Attachments");
            for (FormFile attachment: this.attachments) {
                Element attachmentElement = document.createElement("Attachment");
                attachmentElement.setAttribute("id", Integer.toString(attachment.id));
                // Needs a non-null file on each attachment, as buildAttachmentsJson does.
                attachmentElement.setAttribute("fileName", attachment.file.getPath());
                root.appendChild(attachmentElement);
            }
            return root;
        }
    }

    /**
     * Returns one more than the highest id present, or 0 when the list is empty: for ids 0, 3, 1
     * the running value becomes 1, then 4, and the final 1 leaves it at 4.
     */
    public final int nextAttachmentId() {
        synchronized (this.attachments) {
            int id = 0;
            for (FormFile attachment : this.attachments) {
                if (id <= attachment.id) {
                    id = attachment.id + 1;
                }
            }
            return id;
        }
    }
}
