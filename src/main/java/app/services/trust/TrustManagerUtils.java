package app.services.trust;

import android.content.Context;
import android.util.Log;

import com.renvaro.services.R;
import com.renvaro.services.SslTrustInitialisationException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Provides utility methods to load trust managers.
 *
 */
public final class TrustManagerUtils {

    /**
     * Get the first {@link X509TrustManager} provided by the factory.
     *
     * @param trustManagerFactory The factory used to get the trust manager(s).
     * @return The first available {@link X509TrustManager}, or null if there is none.
     */
    public static X509TrustManager getX509TrustManager(final TrustManagerFactory trustManagerFactory) {
        // Returns the first X509TrustManager in factory order. An empty array gives null, which
        // the callers treat as an initialisation failure.
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; ++i) {
            if (trustManagers[i] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[i];
            }
        }

        return null;
    }

    /**
     * Initialise the default SSL trust manager.
     */
    public static void initialiseTrustManager(final Context context) throws SslTrustInitialisationException {
        Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 100 ***");

        // Setup the keystore.
        final KeyStore keyStore;
        try {
            // BKS is the Bouncy Castle keystore format available on Android, so the bundled raw
            // resource must be in that format.
            keyStore = KeyStore.getInstance("BKS");
            final InputStream is = context.getResources().openRawResource(R.raw.firsttouchkeystore);
            try {
                // The password comes from a string resource. A wrong password or a corrupt stream
                // makes load throw, and that is wrapped below.
                keyStore.load(is, context.getString(R.string._keystorekey).toCharArray());
            } finally {
                // Closed in finally so the resource stream is released even when load throws.
                is.close();
            }
        } catch (Throwable t) {
            // Catching Throwable wraps every failure, runtime errors included, in
            // SslTrustInitialisationException.
            throw new SslTrustInitialisationException("An error occurred while loading the trust store", t);
        }

        Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 101 ***");

        // Set the trust manager.
        final TrustManager[] trustManagers = new TrustManager[]{new CompositeTrustManager(keyStore)};

        Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 102 ***");

        Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 200 ***");

        // Ensure the security provider is installed and up to date.
        try {
            // Runs before SSLContext.getInstance so the context comes from the updated provider.
            // Unavailable or repairable Play services stop initialisation.
            ProviderInstaller.installIfNeeded(context);

            // Create the SSL context manually and set it as the default socket factory.
            SSLContext sslContext = null;
            // Asks for a TLSv1.2 context by name. Where it is unsupported,
            // NoSuchAlgorithmException is wrapped below.
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers mean no client certificate is offered; a null random source means
            // the default SecureRandom.
            sslContext.init(null, trustManagers, null);
            Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 300 ***");
            // Process-wide: every later HttpsURLConnection uses this factory unless it sets its
            // own.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Use a browser compatible host name verifier.
            HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (final GeneralSecurityException gse) {
            throw new SslTrustInitialisationException("An error occurred initialising the trust manager", gse);
        } catch (final GooglePlayServicesNotAvailableException gpsRepairable) {
            throw new SslTrustInitialisationException("An error occurred with Google Play Services", gpsRepairable);
        } catch (final GooglePlayServicesRepairableException gsp) {
            throw new SslTrustInitialisationException("An error occurred with Google Play Services", gsp);
        }

        Log.i("TrustManagerUtils", "*** initialiseTrustManager: log 400 ***");
    }
}
