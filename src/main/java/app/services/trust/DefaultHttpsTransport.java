package app.services.trust;

import h.d.a.d.e_2;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public class DefaultHttpsTransport extends e_2 {
    /**
     * One minute in milliseconds: 60000.
     */
    public static final int DEFAULT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(1);

    public DefaultHttpsTransport(URL url) {
        // getFile passes the path together with any query string.
        super(url.getHost(), url.getPort() < 0 ? 443 : url.getPort(), url.getFile(), DEFAULT_TIMEOUT);
    }
}
