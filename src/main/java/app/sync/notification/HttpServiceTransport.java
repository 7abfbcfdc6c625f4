/*
 * Thin subclass that passes URL, retry flag and credentials straight to ServiceClient.
 */
package app.sync.notification;

import app.services.trust.ServiceClient;

import java.net.URL;

public class HttpServiceTransport extends ServiceClient {
	
	public HttpServiceTransport(URL url, boolean exceptionRetries, String userName, String password) {
		super(url, exceptionRetries, userName, password);
	}
}
