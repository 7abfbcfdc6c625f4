package app.services.trust;

import app.discovery2.ServiceDiscoveryClient;
import app.identity.IdentityClient;

import com.renvaro.stub.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.rules.ExternalResource;

/**
 * Test fixture: the stub back office (stubs/server) on a free port of 127.0.0.1, its certificate
 * trusted through the app's CompositeTrustManager, and service addresses looked up through
 * Discovery as the app does.
 */
public class StubServerRule extends ExternalResource
{
    public StubServer server;
    private SSLSocketFactory previousFactory;

    @Override
    protected void before() throws Throwable
    {
        server = StubServer.start(0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StubServer.dataDirectory(), StubServer.KEY_STORE)))
        {
            keyStore.load(in, StubServer.KEY_STORE_PASSWORD.toCharArray());
        }
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, new TrustManager[]{new CompositeTrustManager(keyStore)}, null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @Override
    protected void after()
    {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.close();
    }

    /**
     * The address Discovery gives for a service, e.g. "Task Queue".
     */
    public URL url(String serviceName) throws Exception
    {
        return new URL(new ServiceDiscoveryClient(new URL(server.discoveryUrl()), false).getServiceAddress(serviceName));
    }

    /**
     * The security token of a user, from Identity's AuthenticateUser.
     */
    public String signIn(String userName, String password) throws Exception
    {
        return new IdentityClient(url("Identity"), false, userName, "").authenticateUser(userName, password);
    }
}
