// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The data and rules of the stand-in back office: users with passwords, properties and permissions,
 * security tokens, tasks and the events sent for them, messages, requests, uploaded logs,
 * notification clients, device settings and reference data. It loads from backoffice.xml in the
 * data directory (see that file for the format) and keeps everything the app sends, so that a test
 * can look at it. Every public method locks on this object.
 */
public class BackOffice
{
    public static final Instant NEVER = Instant.parse("9999-12-31T23:59:59Z");

    public final Set<String> environments = new HashSet<>();
    public Duration tokenLifetime = Duration.ofHours(8);
    /** Days a password stays valid after it was set; 0 means it never expires. */
    public int passwordLifetimeDays = 90;
    public int minimumPasswordLength = 8;
    /** Bytes of task data that task updates carry; a task with more is left out and fetched with GetTask2 (0: no limit). */
    public int taskDataInlineLimit;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<UUID, Task> tasks = new LinkedHashMap<>();
    public final Map<UUID, Message> messages = new LinkedHashMap<>();
    public final Map<String, String> deviceSettings = new LinkedHashMap<>();
    public final Map<String, ClientVersion> clientVersions = new HashMap<>();
    /** Response templates for SendRequest and ProcessRequest, by request name. */
    public final Map<String, String> requestTemplates = new HashMap<>();
    /** Task resources (GetResource/GetResourceData) by name. */
    public final Map<String, byte[]> taskResources = new LinkedHashMap<>();
    /** Discovery names of services this environment does not offer. */
    public final Set<String> disabledServices = new HashSet<>();
    /** "Service/Operation" pairs answered with a:ActionNotSupported. */
    public final Set<String> unsupportedOperations = new HashSet<>();
    public final ReferenceData referenceData = new ReferenceData();

    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, String> verificationStates = new HashMap<>();
    public final Map<UUID, TaskEvent> partialEvents = new LinkedHashMap<>();
    public final List<TaskEvent> events = new ArrayList<>();
    public final List<ReceivedRequest> requests = new ArrayList<>();
    public final List<LogUpload> logUploads = new ArrayList<>();
    public final List<LogAttachment> logAttachments = new ArrayList<>();
    public final List<NotificationClient> notificationClients = new ArrayList<>();
    public final Map<UUID, Notification> notifications = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextReference = 1000;

    // ---------------------------------------------------------------------------------------------
    // Data types

    public static final class User
    {
        public final String name;
        public String password;
        public String displayName;
        public boolean locked;
        /** When set, Authenticate asks for this code as a second step. */
        public String verificationCode;
        public byte[] encryptionKey;
        public Instant passwordChangedAt = Instant.now();
        public final Map<String, String> properties = new LinkedHashMap<>();
        public final List<Permission> permissions = new ArrayList<>();
        /** Rent account entries: Date, Description and Amount. */
        public final List<Map<String, String>> transactions = new ArrayList<>();

        public User(String name, String password)
        {
            this.name = name;
            this.password = password;
            this.displayName = name;
        }
    }

    public static final class Permission
    {
        public final String action, displayName, externalName, resource;

        public Permission(String action, String displayName, String externalName, String resource)
        {
            this.action = action;
            this.displayName = displayName;
            this.externalName = externalName;
            this.resource = resource;
        }
    }

    public static final class Token
    {
        public final String value;
        public final String user;
        public Instant expiresAt;

        Token(String value, String user, Instant expiresAt)
        {
            this.value = value;
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    public static final class Task
    {
        public final UUID id;
        public final String user;
        public UUID formTypeId;
        public Instant createdAt = Instant.now();
        /** "Json" or "Xml". */
        public String format = "Json";
        public String content = "";
        public final List<byte[]> attachments = new ArrayList<>();
        /** TaskInfo status: New, Requested or Abandoned. */
        public String status = "New";
        public String lastMessageSent;
        public UUID ownerId;
        public String sourceServiceName;
        /** The task's data has been sent; a held task whose data was not is reported Updated. */
        public boolean sent;
        /** A TaskDelivered event has arrived. */
        public boolean delivered;
        /** A completion event has arrived. */
        public boolean completed;

        public Task(UUID id, String user)
        {
            this.id = id;
            this.user = user;
        }
    }

    /**
     * An event sent with SendTaskEventData, kept once all its blocks have arrived.
     */
    public static final class TaskEvent
    {
        public final UUID eventId;
        public UUID taskId;
        public String user;
        public String messageName;
        public String format;
        public boolean completion;
        public boolean compressed;
        public boolean scheduled;
        public int transportSize;
        /** Blocks by offset, as sent. */
        public final Map<Integer, byte[]> blocks = new HashMap<>();
        /** The whole event data, decompressed when it was sent compressed. */
        public byte[] data;

        TaskEvent(UUID eventId)
        {
            this.eventId = eventId;
        }

        public String text()
        {
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        }
    }

    public static final class Message
    {
        public final UUID id;
        public final String user;
        public String from;
        public String to;
        public String subject;
        public String content;
        public Instant sentAt = Instant.now();
        /** Created, Received, Read or Deleted. */
        public String status = "Created";
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();

        public Message(UUID id, String user)
        {
            this.id = id;
            this.user = user;
            this.to = user;
        }
    }

    public static final class ReceivedRequest
    {
        public String service;
        public String user;
        public String name;
        public UUID taskId;
        public String format;
        public String content;
        public String reference;
        public String response;
    }

    public static final class LogUpload
    {
        public String environment;
        public String user;
        public byte[] data;
        public final Instant at = Instant.now();
    }

    public static final class LogAttachment
    {
        public UUID logEntryId;
        public String fileName;
        public byte[] data;
    }

    public static final class NotificationClient
    {
        public String user;
        public String clientType;
        public String clientId;
    }

    public static final class Notification
    {
        public final UUID id = UUID.randomUUID();
        public final String user;
        /** "Task" or "Message", or one the launcher's push raises (RefData, UserProperties, RequestLog). */
        public final String type;
        public final UUID subject;
        public boolean acknowledged;

        Notification(String user, String type, UUID subject)
        {
            this.user = user;
            this.type = type;
            this.subject = subject;
        }
    }

    public static final class ClientVersion
    {
        public final int[] minimum;
        public final String updateUrl;

        ClientVersion(int[] minimum, String updateUrl)
        {
            this.minimum = minimum;
            this.updateUrl = updateUrl;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Loading

    /**
     * Loads backoffice.xml, the reference data (refdata/&lt;FileType&gt;/...) and the task resources
     * (resources/...) from the data directory.
     */
    public static BackOffice load(File dataDirectory) throws IOException
    {
        BackOffice office = parse(new File(dataDirectory, "backoffice.xml"));
        office.referenceData.load(new File(dataDirectory, "refdata"));
        File resources = new File(dataDirectory, "resources");
        File[] files = resources.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isFile())
                {
                    office.taskResources.put(f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        }
        return office;
    }

    /**
     * An office with backoffice.xml alone read into it.
     */
    static BackOffice parse(File file) throws IOException
    {
        BackOffice office = new BackOffice();
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        office.read(root);
        return office;
    }

    private void read(Element root)
    {
        for (String env : attr(root, "environments", "stub").split(","))
        {
            environments.add(env.trim());
        }
        tokenLifetime = Duration.ofMinutes(Long.parseLong(attr(root, "tokenLifetimeMinutes", "480")));
        passwordLifetimeDays = Integer.parseInt(attr(root, "passwordLifetimeDays", "90"));
        minimumPasswordLength = Integer.parseInt(attr(root, "minimumPasswordLength", "8"));
        taskDataInlineLimit = Integer.parseInt(attr(root, "taskDataInlineLimit", "0"));

        for (Element e : SoapCall.children(root))
        {
            switch (e.getLocalName())
            {
                case "service":
                    if (!Boolean.parseBoolean(attr(e, "enabled", "true")))
                    {
                        disabledServices.add(e.getAttribute("name"));
                    }
                    for (String op : attr(e, "unsupported", "").split(","))
                    {
                        if (!op.trim().isEmpty())
                        {
                            unsupportedOperations.add(e.getAttribute("name") + "/" + op.trim());
                        }
                    }
                    break;
                case "deviceSetting":
                    deviceSettings.put(e.getAttribute("name"), e.getAttribute("value"));
                    break;
                case "clientVersion":
                    clientVersions.put(e.getAttribute("os"), new ClientVersion(parseVersion(e.getAttribute("minimum")), attr(e, "updateUrl", "")));
                    break;
                case "request":
                    requestTemplates.put(e.getAttribute("name"), e.getTextContent().trim());
                    break;
                case "user":
                    readUser(e);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown element in backoffice.xml: " + e.getLocalName());
            }
        }
    }

    private void readUser(Element e)
    {
        User user = new User(e.getAttribute("name"), e.getAttribute("password"));
        user.displayName = attr(e, "displayName", user.name);
        user.locked = Boolean.parseBoolean(attr(e, "locked", "false"));
        String code = attr(e, "verificationCode", "");
        user.verificationCode = code.isEmpty() ? null : code;
        String key = attr(e, "encryptionKey", "");
        user.encryptionKey = key.isEmpty() ? newKey() : Base64.getDecoder().decode(key);
        String changed = attr(e, "passwordChanged", "");
        user.passwordChangedAt = changed.isEmpty() ? Instant.now() : Instant.parse(changed);
        users.put(key(user.name), user);

        for (Element c : SoapCall.children(e))
        {
            switch (c.getLocalName())
            {
                case "property":
                    user.properties.put(c.getAttribute("name"), c.getAttribute("value"));
                    break;
                case "permission":
                    user.permissions.add(new Permission(c.getAttribute("action"), c.getAttribute("displayName"), c.getAttribute("externalName"), c.getAttribute("resource")));
                    break;
                case "transaction":
                {
                    Map<String, String> entry = new LinkedHashMap<>();
                    entry.put("Date", c.getAttribute("date"));
                    entry.put("Description", c.getAttribute("description"));
                    entry.put("Amount", c.getAttribute("amount"));
                    user.transactions.add(entry);
                    break;
                }
                case "task":
                {
                    Task task = new Task(UUID.fromString(c.getAttribute("id")), user.name);
                    task.formTypeId = UUID.fromString(c.getAttribute("formTypeId"));
                    String created = attr(c, "createdAt", "");
                    task.createdAt = created.isEmpty() ? Instant.now() : Instant.parse(created);
                    task.format = attr(c, "format", "Json");
                    task.sourceServiceName = attr(c, "source", "Task Queue");
                    String owner = attr(c, "ownerId", "");
                    task.ownerId = owner.isEmpty() ? null : UUID.fromString(owner);
                    task.content = c.getTextContent().trim();
                    tasks.put(task.id, task);
                    break;
                }
                case "message":
                {
                    Message message = new Message(UUID.fromString(c.getAttribute("id")), user.name);
                    message.from = c.getAttribute("from");
                    message.subject = c.getAttribute("subject");
                    String sent = attr(c, "sentAt", "");
                    message.sentAt = sent.isEmpty() ? Instant.now() : Instant.parse(sent);
                    message.status = attr(c, "status", "Created");
                    message.content = c.getTextContent().trim();
                    messages.put(message.id, message);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown element in user " + user.name + ": " + c.getLocalName());
            }
        }
    }

    private static String attr(Element e, String name, String fallback)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    static int[] parseVersion(String s)
    {
        int[] v = new int[4];
        String[] parts = s.trim().split("\\.");
        for (int i = 0; i < parts.length && i < 4; i++)
        {
            v[i] = Integer.parseInt(parts[i].trim());
        }
        return v;
    }

    private static String key(String userName)
    {
        return userName == null ? "" : userName.toLowerCase(Locale.ROOT);
    }

    private byte[] newKey()
    {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return key;
    }

    // ---------------------------------------------------------------------------------------------
    // Users and tokens

    public synchronized User user(String name)
    {
        return users.get(key(name));
    }

    public synchronized User addUser(String name, String password)
    {
        User user = new User(name, password);
        user.encryptionKey = newKey();
        users.put(key(name), user);
        return user;
    }

    /**
     * Checks a user name and password.
     */
    public synchronized User checkPassword(String userName, String password) throws ServiceFault
    {
        User user = user(userName);
        if (user == null)
        {
            throw new ServiceFault(ServiceFault.INVALID_CREDENTIALS, "The user name or password is incorrect.");
        }
        if (user.locked)
        {
            throw new ServiceFault(ServiceFault.ACCOUNT_LOCKED, "The account is locked.");
        }
        if (password == null || !password.equals(user.password))
        {
            throw new ServiceFault(ServiceFault.INVALID_CREDENTIALS, "The user name or password is incorrect.");
        }
        return user;
    }

    public synchronized String issueToken(User user)
    {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(value, new Token(value, user.name, Instant.now().plus(tokenLifetime)));
        return value;
    }

    /**
     * Starts the second sign-in step for a user with a verification code; returns the state the
     * client sends back with the code.
     */
    public synchronized String startVerification(User user)
    {
        String state = UUID.randomUUID().toString();
        verificationStates.put(state, user.name);
        return state;
    }

    /**
     * Completes the second sign-in step: the state must be one handed out for this user and the
     * code must match. A state is used once.
     */
    public synchronized User checkVerification(String userName, String state, String code) throws ServiceFault
    {
        String owner = verificationStates.remove(state);
        User user = user(userName);
        if (owner == null || user == null || !owner.equals(user.name))
        {
            throw new ServiceFault(ServiceFault.INVALID_CREDENTIALS, "The verification request is not known or has already been used.");
        }
        if (user.locked)
        {
            throw new ServiceFault(ServiceFault.ACCOUNT_LOCKED, "The account is locked.");
        }
        if (code == null || !code.equals(user.verificationCode))
        {
            throw new ServiceFault(ServiceFault.INVALID_CREDENTIALS, "The verification code is incorrect.");
        }
        return user;
    }

    /**
     * Resolves the WS-Security token of a call to its user. The UsernameToken's Username must name
     * the token's user.
     */
    public synchronized String userOfToken(String userName, String token) throws ServiceFault
    {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || !t.expiresAt.isAfter(Instant.now()))
        {
            throw new ServiceFault(ServiceFault.TOKEN_EXPIRED, "The security token is not valid or has expired.");
        }
        if (userName != null && !userName.isEmpty() && !key(userName).equals(key(t.user)))
        {
            throw new ServiceFault(ServiceFault.TOKEN_EXPIRED, "The security token was not issued to " + userName + ".");
        }
        if (user(t.user) == null || user(t.user).locked)
        {
            throw new ServiceFault(ServiceFault.ACCOUNT_LOCKED, "The account is locked.");
        }
        return t.user;
    }

    /**
     * Lets every token of the user expire (all tokens when user is null).
     */
    public synchronized void expireTokens(String user)
    {
        for (Token t : tokens.values())
        {
            if (user == null || key(user).equals(key(t.user)))
            {
                t.expiresAt = Instant.now().minusSeconds(1);
            }
        }
    }

    public synchronized Instant passwordExpiry(User user)
    {
        return passwordLifetimeDays <= 0 ? NEVER : user.passwordChangedAt.plus(Duration.ofDays(passwordLifetimeDays));
    }

    public synchronized void changePassword(User user, String oldPassword, String newPassword) throws ServiceFault
    {
        checkPassword(user.name, oldPassword);
        if (newPassword == null || newPassword.length() < minimumPasswordLength)
        {
            throw new ServiceFault(ServiceFault.PASSWORD_POLICY, "The new password must have at least " + minimumPasswordLength + " characters.");
        }
        if (newPassword.equals(oldPassword))
        {
            throw new ServiceFault(ServiceFault.PASSWORD_POLICY, "The new password must differ from the current password.");
        }
        if (!newPassword.chars().anyMatch(Character::isDigit) || !newPassword.chars().anyMatch(Character::isLetter))
        {
            throw new ServiceFault(ServiceFault.PASSWORD_POLICY, "The new password must contain letters and digits.");
        }
        user.password = newPassword;
        user.passwordChangedAt = Instant.now();
    }

    // ---------------------------------------------------------------------------------------------
    // Tasks and their events

    /**
     * Adds a task for a user; a notification of type "Task" is raised for it.
     */
    public synchronized Task addTask(String user, UUID formTypeId, String format, String content)
    {
        Task task = new Task(UUID.randomUUID(), user(user).name);
        task.formTypeId = formTypeId;
        task.format = format;
        task.content = content;
        task.sourceServiceName = "Task Queue";
        tasks.put(task.id, task);
        notify(task.user, "Task", task.id);
        return task;
    }

    /**
     * Whether task updates leave the task's data out, as over the inline limit.
     */
    public synchronized boolean leftOut(Task task)
    {
        return taskDataInlineLimit > 0 && task.content.getBytes(StandardCharsets.UTF_8).length > taskDataInlineLimit;
    }

    public synchronized List<Task> tasksOf(String user)
    {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values())
        {
            if (key(t.user).equals(key(user)))
            {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Completed events (all blocks received), in the order they were completed.
     */
    public synchronized List<TaskEvent> events()
    {
        return new ArrayList<>(events);
    }

    public synchronized List<TaskEvent> eventsOf(UUID taskId)
    {
        List<TaskEvent> list = new ArrayList<>();
        for (TaskEvent e : events)
        {
            if (taskId.equals(e.taskId))
            {
                list.add(e);
            }
        }
        return list;
    }

    TaskEvent partialEvent(UUID eventId)
    {
        return partialEvents.computeIfAbsent(eventId, TaskEvent::new);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages and notifications

    /**
     * Adds a message for a user; a notification of type "Message" is raised for it.
     */
    public synchronized Message addMessage(String user, String from, String subject, String content)
    {
        Message message = new Message(UUID.randomUUID(), user(user).name);
        message.from = from;
        message.subject = subject;
        message.content = content;
        messages.put(message.id, message);
        notify(message.user, "Message", message.id);
        return message;
    }

    public synchronized List<Message> messagesOf(String user)
    {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values())
        {
            if (key(m.user).equals(key(user)))
            {
                list.add(m);
            }
        }
        return list;
    }

    synchronized Notification notify(String user, String type, UUID subject)
    {
        Notification n = new Notification(user, type, subject);
        notifications.put(n.id, n);
        return n;
    }

    public synchronized List<Notification> notificationsOf(String user)
    {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications.values())
        {
            if (key(n.user).equals(key(user)))
            {
                list.add(n);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    /**
     * Records a request (SendRequest, ProcessRequest) and works out its answer. A template named
     * after the request fills ${name} from the request's top-level JSON fields, then from the
     * signed-in user's properties, ${transactions} with the user's transactions as a JSON array,
     * and ${reference}, ${user}, ${requestName}, ${taskId} from the call; without a template the
     * answer acknowledges the request with its new reference and echoes its content.
     */
    public synchronized ReceivedRequest receiveRequest(String service, String user, String name, UUID taskId, String format, String content)
    {
        ReceivedRequest r = new ReceivedRequest();
        r.service = service;
        r.user = user;
        r.name = name;
        r.taskId = taskId;
        r.format = format;
        r.content = content;
        r.reference = "REF-" + (++nextReference);

        Map<String, String> values = new HashMap<>(Json.topLevelValues(content));
        User caller = user(user);
        if (caller != null)
        {
            values.putAll(caller.properties);
            values.put("transactions", Json.write(caller.transactions));
        }
        values.put("reference", r.reference);
        values.put("user", user == null ? "" : user);
        values.put("requestName", name == null ? "" : name);
        values.put("taskId", taskId == null ? "" : taskId.toString());

        String template = name == null ? null : requestTemplates.get(name);
        if (template != null)
        {
            r.response = fill(template, values, "Xml".equals(format));
        }
        else if ("Xml".equals(format))
        {
            r.response = "<Response><Status>Accepted</Status><Reference>" + XmlNode.escape(r.reference) + "</Reference><RequestName>"
                    + XmlNode.escape(name == null ? "" : name) + "</RequestName></Response>";
        }
        else
        {
            String echoed = content == null || content.trim().isEmpty() ? "null" : (Json.isJson(content) ? content.trim() : Json.quote(content));
            r.response = "{\"Status\":\"Accepted\",\"Reference\":" + Json.quote(r.reference) + ",\"RequestName\":" + Json.quote(name == null ? "" : name)
                    + ",\"Request\":" + echoed + "}";
        }
        requests.add(r);
        return r;
    }

    private static String fill(String template, Map<String, String> values, boolean xml)
    {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < template.length())
        {
            int start = template.indexOf("${", i);
            int end = start < 0 ? -1 : template.indexOf('}', start);
            if (start < 0 || end < 0)
            {
                out.append(template, i, template.length());
                break;
            }
            out.append(template, i, start);
            String name = template.substring(start + 2, end);
            String value = values.getOrDefault(name, "");
            out.append(xml ? XmlNode.escape(value) : "transactions".equals(name) ? value : Json.escapeInString(value));
            i = end + 1;
        }
        return out.toString();
    }

    public synchronized List<ReceivedRequest> requests()
    {
        return new ArrayList<>(requests);
    }

    public synchronized List<LogUpload> logUploads()
    {
        return new ArrayList<>(logUploads);
    }

    public synchronized List<LogAttachment> logAttachments()
    {
        return new ArrayList<>(logAttachments);
    }
}
