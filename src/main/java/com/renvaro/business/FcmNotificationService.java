/*
 * Receives Firebase push messages and passes each one to the subscriber registered for its type,
 * but only when it targets the signed-in account. A message needs the Id, Type and UserName data
 * keys, or it is logged as invalid. UserName is split into domain and user, then compared with
 * CredentialsManager's current credentials, and a mismatch is logged and dropped. On a new
 * Firebase token, the current account, if there is one, is registered again with
 * NotificationManager2.
 */
package com.renvaro.business;

import app.util.AppFiles;

import app.resources2.NotificationManager2;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.signature.AccountName;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.sync.notification.NotificationInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

public class FcmNotificationService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// If any of the three keys is missing, the message goes to the warning log in the else
		// branch.
		boolean valid = message.getData().containsKey("Id") && message.getData().containsKey("Type") && message.getData().containsKey("UserName");
		if (valid) {
			NotificationInfo info = new NotificationInfo();
			info.id = UUID.fromString(message.getData().get("Id"));
			info.type = message.getData().get("Type");
			info.userName = message.getData().get("UserName");
			NotificationManager2 manager = NotificationManager2.instance;
			FileLogger.log("Notifications", LogSeverity.Trace, "Notification: " + info.id + " " + info.type + " " + info.userName, null);
			// With no stored credentials there is no user to compare against, so the message is
			// dropped without a log entry.
			if (CredentialsManager.instance.credentials != null && !AppFiles.isNullOrEmpty(info.userName)) {
				// The user name may be given as "domain\\user" or "user@domain"
				String userName = info.userName;
				// The backslash form is checked first, so "CORP\alice@x" gives domain "CORP" and
				// user "alice@x". A name with neither separator gets an empty domain.
				int separatorIndex = userName.indexOf("\\");
				String domain;
				if (separatorIndex >= 0) {
					domain = userName.substring(0, separatorIndex);
					userName = userName.substring(separatorIndex + 1);
				} else {
					int atIndex = userName.indexOf("@");
					if (atIndex >= 0) {
						String name = userName.substring(0, atIndex);
						domain = userName.substring(atIndex + 1);
						userName = name;
					} else {
						domain = "";
					}
				}
				AccountName current = CredentialsManager.instance.credentials.userName;
				// Domains are compared only when both sides are non-empty; otherwise only user
				// names decide. Both comparisons ignore case.
				boolean otherUser = !AppFiles.isNullOrEmpty(current.domain) && !AppFiles.isNullOrEmpty(domain)
					? !current.domain.equalsIgnoreCase(domain) || !current.user.equalsIgnoreCase(userName)
					: !current.user.equalsIgnoreCase(userName);
				// Example: if the current user is CORP\alice, a notification for "alice" compares
				// user names only and matches. One for "OTHER\alice" has both domains set and they
				// differ, so it counts as another user.
				if (otherUser) {
					FileLogger.log("Notifications", LogSeverity.Trace,
						String.format("Received notification for another user. Current=%1$s, Notification=%2$s",
							AppFiles.isNullOrEmpty(current.domain) ? current.user : current.domain + "\\" + current.user,
							!AppFiles.isNullOrEmpty(domain) ? domain + "\\" + userName : userName), null);
				} else {
					// A failing subscriber is caught and logged, so its exception never leaves
					// onMessageReceived.
					try {
						if (manager.subscribers.containsKey(info.type)) {
							manager.subscribers.get(info.type).execute(info);
						} else {
							FileLogger.log("Notifications", LogSeverity.Trace, "No subscriber for notification " + info.type, null);
						}
					} catch (Throwable e) {
						FileLogger.log("Notifications", LogSeverity.Error, e, "Exception receiving notification", null);
					}
				}
			}
		}
		else
			FileLogger.log(null, LogSeverity.Warning, "Invalid message received: " + message.getData(), null);
	}

	@Override
	public void onNewToken(String token) {
		CredentialsManager credentialsStore = CredentialsManager.instance;
		AccountCredentials credentials = credentialsStore.credentials;
		// Registration happens only when an account is signed in, and only the account name is
		// passed on, not the token.
		if(credentials != null)
			NotificationManager2.instance.registerUser(credentials.account.name);
	}
}
