// Stand-in server for the back office: the stub SOAP server used by tests and the start command in
// place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A small HTTPS server on 127.0.0.1 that answers the back-office SOAP services the app calls, at
 * https://localhost:&lt;port&gt;/&lt;environment&gt;/&lt;Service&gt;.svc (Discovery.svc,
 * Identity.svc, TaskQueue.svc, ReferenceData.svc, Messaging.svc, Notification.svc, Logging.svc,
 * DeviceSettings.svc, IntegrationWorkflow.svc, Registration.svc, ClientValidation.svc). Its TLS
 * certificate (CN=localhost, SAN localhost and 127.0.0.1) is data/localhost.p12; the app trusts it
 * through res/raw/firsttouchkeystore.
 *
 * <p>Start: {@code java -cp <classes> com.renvaro.stub.StubServer [port]} (default 8443), from the
 * project directory or with -Dstub.data=&lt;data directory&gt;. Tests use {@link #start(int)}
 * with port 0.
 */
public class StubServer implements AutoCloseable
{
    public static final String KEY_STORE = "localhost.p12";
    public static final String KEY_STORE_PASSWORD = "stubserver";
    /** Namespace of detail/ServiceFault, as the app's ServiceClient reads it. */
    static final String FAULT_NAMESPACE = "http://schemas.1sttouch.com/2009/01/Mobile";

    public final BackOffice office;
    /** Endpoints by path segment, e.g. "TaskQueue.svc". */
    public final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Print one line per call (main and the launcher turn this on). */
    public boolean verbose;

    private static StubServer started;

    private final HttpsServer http;
    private final ExecutorService executor;

    public StubServer(int port, BackOffice office, File dataDirectory) throws IOException
    {
        this.office = office;
        for (Endpoint e : new Endpoint[]{
                new DiscoveryEndpoint(this), new IdentityEndpoint(this), new TaskQueueEndpoint(this),
                new ReferenceDataEndpoint(this), new MessagingEndpoint(this), new NotificationEndpoint(this),
                new LoggingEndpoint(this), new DeviceSettingsEndpoint(this), new WorkflowEndpoint(this),
                new RegistrationEndpoint(this), new ClientValidationEndpoint(this)})
        {
            endpoints.put(e.path(), e);
        }

        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDirectory)));
        http.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Starts a server with the data of the data directory; port 0 picks a free port.
     */
    public static StubServer start(int port) throws IOException
    {
        File data = dataDirectory();
        started = new StubServer(port, BackOffice.load(data), data);
        return started;
    }

    /**
     * The push service's part, for the launcher (which reaches this class outside its sandbox):
     * raises a notification of a type for a user at the server that start(int) started last. A
     * "RefData" one first takes in reference files added to the data directory since; a
     * "UserProperties" or "Message" one the user's properties (replaced) and new messages (those
     * already here keep their status) from backoffice.xml as edited since.
     */
    public static UUID push(String user, String type) throws IOException
    {
        if ("RefData".equals(type))
        {
            started.office.referenceData.load(new File(dataDirectory(), "refdata"));
        }
        else if ("UserProperties".equals(type) || "Message".equals(type))
        {
            BackOffice edited = BackOffice.parse(new File(dataDirectory(), "backoffice.xml"));
            synchronized (started.office)
            {
                started.office.user(user).properties.clear();
                started.office.user(user).properties.putAll(edited.user(user).properties);
                for (BackOffice.Message message : edited.messagesOf(user))
                {
                    started.office.messages.putIfAbsent(message.id, message);
                }
            }
        }
        return started.office.notify(user, type, null).id;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        StubServer server = start(port);
        server.verbose = true;
        System.out.println("Stub back office listening on " + server.discoveryUrl());
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    /** https://localhost:&lt;port&gt;/&lt;environment&gt;/Discovery.svc of the first environment. */
    public String discoveryUrl()
    {
        return "https://localhost:" + port() + "/" + office.environments.iterator().next() + "/Discovery.svc";
    }

    /** The address of a service by its Discovery name, e.g. "Task Queue". */
    public String url(String host, String environment, String serviceName)
    {
        return "https://" + host + ":" + port() + "/" + environment + "/" + serviceName.replace(" ", "") + ".svc";
    }

    @Override
    public void close()
    {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The data directory: -Dstub.data, else stubs/server/data under the working directory or one
     * of its parents.
     */
    public static File dataDirectory()
    {
        String property = System.getProperty("stub.data");
        if (property != null)
        {
            return new File(property);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile())
        {
            File candidate = new File(dir, "stubs/server/data");
            if (new File(candidate, "backoffice.xml").isFile())
            {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; run from the project directory or set -Dstub.data");
    }

    private static SSLContext sslContext(File dataDirectory) throws IOException
    {
        try (InputStream in = new FileInputStream(new File(dataDirectory, KEY_STORE)))
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Cannot set up TLS from " + KEY_STORE, e);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException
    {
        try
        {
            String[] parts = ex.getRequestURI().getPath().split("/");
            // "", environment, Service.svc
            Endpoint endpoint = parts.length == 3 ? endpoints.get(parts[2]) : null;
            if (endpoint == null || !office.environments.contains(parts[1]) || office.disabledServices.contains(endpoint.serviceName))
            {
                send(ex, 404, "text/plain", "No service at " + ex.getRequestURI().getPath());
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()))
            {
                ex.getResponseHeaders().add("Allow", "POST");
                send(ex, 405, "text/plain", "SOAP services take POST requests");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = hostOf(ex.getRequestHeaders().getFirst("Host"));
            String reply;
            int status;
            String operation = "?";
            try
            {
                SoapCall call = new SoapCall(parts[1], ex.getRequestHeaders().getFirst("SOAPAction"), host, body);
                operation = call.operationName();
                XmlNode response;
                synchronized (office)
                {
                    response = dispatch(endpoint, call);
                }
                StringBuilder out = new StringBuilder();
                response.write(out, "");
                reply = envelope(out.toString());
                status = 200;
                log(endpoint, operation, call.user, "ok");
            }
            catch (ServiceFault fault)
            {
                reply = envelope(fault(fault));
                status = 500;
                log(endpoint, operation, null, "fault " + (fault.hasDetail() ? fault.code : fault.faultCode) + ": " + fault.getMessage());
            }
            send(ex, status, "text/xml; charset=utf-8", reply);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=utf-8", envelope(fault(ServiceFault.withoutDetail("s:Server", "Internal error: " + e))));
        }
        finally
        {
            ex.close();
        }
    }

    private XmlNode dispatch(Endpoint endpoint, SoapCall call) throws ServiceFault
    {
        String op = call.operationName();
        if (!endpoint.contractNamespace.equals(call.operation.getNamespaceURI()))
        {
            throw ServiceFault.withoutDetail("s:Client", "The operation element {" + call.operation.getNamespaceURI() + "}" + op
                    + " is not in the contract namespace " + endpoint.contractNamespace);
        }
        if (!call.soapAction.isEmpty() && !call.soapAction.equals(endpoint.action(op)))
        {
            throw actionNotSupported(call.soapAction);
        }
        if (office.unsupportedOperations.contains(endpoint.serviceName + "/" + op))
        {
            throw actionNotSupported(endpoint.action(op));
        }
        switch (endpoint.security(op))
        {
            case REQUIRED:
                if (!call.hasSecurityHeader)
                {
                    throw ServiceFault.withoutDetail("s:Client", "A WS-Security header with a UsernameToken is required.");
                }
                call.user = office.userOfToken(call.tokenUserName, call.tokenPassword);
                break;
            case OPTIONAL:
                if (call.hasSecurityHeader)
                {
                    call.user = office.userOfToken(call.tokenUserName, call.tokenPassword);
                }
                break;
            default:
                break;
        }
        XmlNode response = endpoint.handle(call);
        if (response == null)
        {
            throw actionNotSupported(endpoint.action(op));
        }
        return response;
    }

    private static ServiceFault actionNotSupported(String action)
    {
        return ServiceFault.withoutDetail("a:ActionNotSupported", "The message with Action '" + action
                + "' cannot be processed at the receiver, due to a ContractFilter mismatch at the EndpointDispatcher.");
    }

    private String fault(ServiceFault fault)
    {
        String message = fault.getMessage() == null ? "" : fault.getMessage();
        StringBuilder b = new StringBuilder("<s:Fault>");
        if (fault.faultCode.startsWith("a:"))
        {
            b.append("<faultcode xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
        }
        else
        {
            b.append("<faultcode>");
        }
        b.append(fault.faultCode).append("</faultcode><faultstring xml:lang=\"en-GB\">").append(XmlNode.escape(message)).append("</faultstring>");
        if (fault.hasDetail())
        {
            XmlNode serviceFault = new XmlNode(FAULT_NAMESPACE, "ServiceFault");
            serviceFault.value("ErrorCode", fault.code);
            serviceFault.value("Message", message);
            b.append("<detail>");
            serviceFault.write(b, "");
            b.append("</detail>");
        }
        return b.append("</s:Fault>").toString();
    }

    private static String envelope(String body)
    {
        return "<s:Envelope xmlns:s=\"" + SoapCall.SOAP_ENV + "\" xmlns:i=\"" + SoapCall.XSI + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String hostOf(String hostHeader)
    {
        if (hostHeader == null || hostHeader.isEmpty())
        {
            return "localhost";
        }
        if (hostHeader.startsWith("["))
        {
            return hostHeader.substring(0, hostHeader.indexOf(']') + 1);
        }
        int colon = hostHeader.indexOf(':');
        return colon < 0 ? hostHeader : hostHeader.substring(0, colon);
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private void log(Endpoint endpoint, String operation, String user, String outcome)
    {
        if (verbose)
        {
            System.out.println(Instant.now() + " " + endpoint.serviceName + "/" + operation + (user == null ? "" : " [" + user + "]") + " -> " + outcome);
        }
    }
}
