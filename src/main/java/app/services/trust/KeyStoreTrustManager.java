/*
 * Wraps the first X509TrustManager that the default TrustManagerFactory builds for a given key
 * store, and forwards all three trust calls to it unchanged. Any GeneralSecurityException during
 * setup, or a factory that yields no X509 manager, becomes SslTrustInitialisationException.
 */
package app.services.trust;

import com.renvaro.services.SslTrustInitialisationException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides a trust manager backed by the certificates of a given key store.
 *
 */
public class KeyStoreTrustManager implements X509TrustManager {

    /**
     * Set once in the constructor; every call below depends on it being non-null.
     */
    public X509TrustManager trustManager;

    /**
     * Ctor.
     *
     * @param keyStore A keystore containing additional certificates. May be null.
     * @throws SslTrustInitialisationException If any exceptions is thrown the {@link SslTrustInitialisationException}
     *                                         will be thrown.
     */
    public KeyStoreTrustManager(KeyStore keyStore)
            throws SslTrustInitialisationException {

        try {
            final String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory platformTrustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            // A null key store makes the factory fall back to the platform default trust anchors.
            platformTrustManagerFactory.init(keyStore);

            this.trustManager = TrustManagerUtils.getX509TrustManager(platformTrustManagerFactory);
            if (this.trustManager == null) {
                throw new SslTrustInitialisationException("The default X509TrustManager could not be found");
            }
        } catch (final GeneralSecurityException nsae) {
            throw new SslTrustInitialisationException("Error initialising the trust manager", nsae);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // No extra checks are added; rejection comes only from the wrapped manager.
        this.trustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        this.trustManager.checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The issuer list is fetched from the wrapped manager on each call rather than cached.
        return this.trustManager.getAcceptedIssuers();
    }
}
