package com.renvaro.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.discovery.DiscoveryServices;

import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.selfservice.b3living.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: starts the stand-in back office (stubs/server) on a free port of 127.0.0.1, makes
 * HTTPS connections trust its certificate through the app's own trust store, and points the app's
 * discovery setting at it. Use under Robolectric; close the server after the test.
 */
public final class StubBackOffice
{
    private StubBackOffice()
    {
    }

    public static StubServer start(Context context) throws IOException, GeneralSecurityException, InvalidServiceConfigurationFileException
    {
        StubServer server = StubServer.start(0);
        trustStubCertificate(context);
        pointAppAt(context, server);
        return server;
    }

    /**
     * Loads R.raw.firsttouchkeystore with the password R.string._keystorekey, as
     * TrustManagerUtils.initialiseTrustManager does, and makes it the default trust of
     * HttpsURLConnection (that method also needs Play services' ProviderInstaller).
     */
    public static void trustStubCertificate(Context context) throws IOException, GeneralSecurityException
    {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try (InputStream in = context.getResources().openRawResource(R.raw.firsttouchkeystore))
        {
            keyStore.load(in, context.getString(R.string._keystorekey).toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(null, factory.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /**
     * Sets the developer-mode discovery configuration (default preferences DeveloperModeActive and
     * DiscoveryServiceConfiguration) to the server's Discovery address and hands the address to
     * DiscoveryServices.addService, which replaces a configuration the app has already loaded and
     * makes ServiceDiscovery forget addresses it found before.
     */
    public static void pointAppAt(Context context, StubServer server) throws InvalidServiceConfigurationFileException
    {
        String environment = server.office.environments.iterator().next();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putBoolean("DeveloperModeActive", true)
                .putString("DiscoveryServiceConfiguration", "Environment\tlocalhost\t" + server.port() + "\t" + environment + "/Discovery.svc\t" + environment + "\n")
                .commit();
        DiscoveryServices.addService("Environment", server.discoveryUrl());
    }
}
