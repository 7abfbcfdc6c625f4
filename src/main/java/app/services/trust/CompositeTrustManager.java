/*
 * Checks certificate chains first against the platform trust store and, if that rejects them,
 * against a trust manager built from an extra key store. The constructor builds both managers and
 * merges their issuer lists once, so later changes to either source are not reflected. Any setup
 * failure surfaces as SslTrustInitialisationException, either raised here or from the
 * KeyStoreTrustManager constructor.
 */
package app.services.trust;

import com.renvaro.services.SslTrustInitialisationException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides a fall back trust manager that may contain additional authorities to the platform authorities.
 *
 */
public class CompositeTrustManager implements X509TrustManager {

    /**
     * Built from the extra key store and consulted only after the platform manager rejects a
     * chain.
     */
    public X509TrustManager fallbackTrustManager;
    public X509TrustManager platformTrustManager;
    /**
     * Platform issuers followed by extra issuers, computed once in the constructor; a certificate
     * present in both appears twice.
     */
    public X509Certificate[] acceptedIssuers;

    /**
     * Ctor.
     *
     * @param additionalKeyStore A keystore containing additional certificates. May be null.
     * @throws SslTrustInitialisationException If any exceptions is thrown the {@link SslTrustInitialisationException}
     *                                         will be thrown.
     */
    public CompositeTrustManager(final KeyStore additionalKeyStore)
            throws SslTrustInitialisationException {

        final TrustManagerFactory platformTrustManagerFactory;
        try {
            final String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            platformTrustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            // A null key store makes the factory use the platform default trust anchors.
            platformTrustManagerFactory.init((KeyStore) null);

            this.platformTrustManager = TrustManagerUtils.getX509TrustManager(platformTrustManagerFactory);
            if (this.platformTrustManager == null) {
                throw new SslTrustInitialisationException("The default X509TrustManager could not be found");
            }
        } catch (final NoSuchAlgorithmException nsae) {
            throw new SslTrustInitialisationException("Error initialising the trust manager", nsae);
        } catch (final KeyStoreException kse) {
            throw new SslTrustInitialisationException("Error initialising the trust manager", kse);
        }

        // Passing a null key store here is allowed, as the KeyStoreTrustManager constructor
        // documents.
        this.fallbackTrustManager = new KeyStoreTrustManager(additionalKeyStore);

        // Setup the accepted issuers.
        final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        for (final X509Certificate cert : this.platformTrustManager.getAcceptedIssuers()) {
            certificates.add(cert);
        }
        for (final X509Certificate cert : this.fallbackTrustManager.getAcceptedIssuers()) {
            certificates.add(cert);
        }
        // Sized exactly to the merged list, e.g. 150 platform plus 2 extra issuers gives an array
        // of 152.
        this.acceptedIssuers = certificates.toArray(new X509Certificate[certificates.size()]);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // A chain passes if either manager accepts it; when both reject it, the fallback's
        // CertificateException is the one thrown.
        try {
            this.platformTrustManager.checkClientTrusted(x509Certificates, authType);
        } catch (CertificateException e) {
            this.fallbackTrustManager.checkClientTrusted(x509Certificates, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        try {
            // Any CertificateException from the platform check is dropped and only the fallback
            // result counts.
            this.platformTrustManager.checkServerTrusted(x509Certificates, authType);
        } catch (CertificateException e) {
            this.fallbackTrustManager.checkServerTrusted(x509Certificates, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the shared array built once in the constructor, not a copy.
        return this.acceptedIssuers;
    }
}
