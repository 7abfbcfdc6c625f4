package app.services.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.discovery2.ServiceDiscoveryClient;

import com.renvaro.services.ServiceFaultException;
import com.renvaro.stub.StubServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A discovery call through ServiceClient and the SOAP transport answered with a fault, against a
 * bare TLS server on 127.0.0.1 that gives a fixed reply.
 */
public class ServiceClientTest
{
    private static HttpsServer server;
    private static SSLSocketFactory previousFactory;
    /**
     * These are volatile because the test thread writes them and the server's handler thread reads
     * them.
     */
    private static volatile int status;
    private static volatile String reply;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The stub server's certificate (CN=localhost, IP 127.0.0.1), trusted directly here.
        char[] password = StubServer.KEY_STORE_PASSWORD.toCharArray();
        // This is the same PKCS12 store StubServerRule loads; here it supplies the key managers
        // for serving as well as the trust managers for the client side.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StubServer.dataDirectory(), StubServer.KEY_STORE)))
        {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider choose its default source.
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 asks the system for a free port, which client() reads back; a backlog of 0 takes
        // the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange ->
        {
            // The request body is drained before replying, but its content is never checked.
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + reply
                    + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The transport uses the process-wide default factory, as the app installs its own there.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterClass
    public static void stopServer()
    {
        // Restoring the earlier factory keeps this class's trust out of later tests in the same
        // JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
    }

    private static ServiceDiscoveryClient client() throws Exception
    {
        // The path names Discovery.svc, but the handler answers every path under / the same way.
        return new ServiceDiscoveryClient(new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/stub/Discovery.svc"), false);
    }

    @Test
    public void actionNotSupportedFaultIsRaisedAsCode50012() throws Exception
    {
        // A 500 with a Fault whose faultcode is a qualified WS-Addressing name and that has no
        // detail. The client is expected to map it to code 50012, with the faultstring as the
        // message.
        status = 500;
        reply = "<s:Fault><faultcode xmlns:a=\"http://www.w3.org/2005/08/addressing\">a:ActionNotSupported</faultcode>"
                + "<faultstring>No such action</faultstring></s:Fault>";

        try
        {
            client().getServiceAddress("Identity");
            fail();
        }
        catch (ServiceFaultException e)
        {
            assertEquals(50012, e.fault.code);
            assertEquals("No such action", e.getMessage());
        }
    }
}
