// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.transport;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpsTransportSE that asks for the connection to be kept open.
 */
public class KeepAliveHttpsTransportSE extends HttpsTransportSE
{
    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout)
    {
        super(host, port, file, timeout);
    }

    @Override
    protected void setRequestProperties(HttpsURLConnection connection)
    {
        connection.setRequestProperty("Connection", "keep-alive");
    }
}
