/*
 * Uploads one named, typed log blob to the Logging service, and syncLogs uses it to send archived
 * log files. perform resolves the Logging address, builds a LoggingServiceClient from the current
 * credentials and the keep-alive flag, and calls addMobileLogData. syncLogs compresses each
 * archive file in turn and calls perform itself on a new UploadLog. It deletes a file only after
 * its upload returns.
 */
package app.task.requests;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.resources2.ServiceDiscovery;
import app.resources2.StringIds;
import app.services.logging.LoggingServiceClient;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;

import app.discovery.DiscoveryService;
import app.discovery.DiscoveryServices;
import app.logging.FileLogger;
import app.util.AppFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadLog extends CommsRequest {
	public UploadLog(String logName, String logType, byte[] logData) {
		super(BaseApplication.appContext.getString(StringIds.uploading_log), RequestType.Upload, 100);
		
		this.logName = logName;
		this.logType = logType;
		this.logData = logData;
	}
	
	public String logName;
	public String logType;
	/**
	 * Sent exactly as given; perform does not compress it.
	 */
	public byte[] logData;

	@Override
	public void perform() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			MalformedURLException {
		
		String serviceAddress = ServiceDiscovery.Instance.lookupService("Logging");
		
		URL serviceUrl = new URL(serviceAddress);
		
		AccountCredentials c = CredentialsManager.instance.credentials;
		String userName = c.account.name;
		boolean keepAliveHttps = SettingsStore.FeatureFlags.isKeepAliveHttps();
		
		LoggingServiceClient client = new LoggingServiceClient(serviceUrl, keepAliveHttps, userName, c.getAuthToken());
		// Nothing is caught here. Exceptions from the upload reach the caller, and error,
		// retryable and completed stay untouched.
		client.addMobileLogData(logName, logType, logData);
	}

	/**
	 * Uploads each archived log gzip-compressed to the Logging service of the active environment
	 * and deletes it once sent. The first failure is thrown and leaves the rest for the next sync.
	 */
	public static void syncLogs() throws Exception {
		File[] files = FileLogger.getArchiveDirectory().listFiles();
		// listFiles gives null when the archive path is not a readable directory, and then there
		// is nothing to sync.
		if (files == null) {
			return;
		}
		DiscoveryService service = DiscoveryServices.getActiveService();
		// With no active discovery service, the environment is an empty string.
		String environment = service == null ? "" : service.environment;
		String userName = CredentialsManager.instance.credentials.account.name;
		// listFiles has no defined order, so the files are sent in no particular sequence.
		for (File file : files) {
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			AppFiles.compress(compressed, AppFiles.readBytes(file));
			// The environment goes in as logName and the user name as logType.
			new UploadLog(environment, userName, compressed.toByteArray()).perform();
			file.delete();
		}
	}
}
