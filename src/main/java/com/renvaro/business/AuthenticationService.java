/*
 * Hosts a SelfServiceAuthenticator inside an Android service. onCreate logs start-up and builds
 * the authenticator from this service, onBind hands out that authenticator's binder, and onDestroy
 * only logs. Android calls onCreate before onBind, so the field is already set when a client
 * binds.
 */
package com.renvaro.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.account.SelfServiceAuthenticator;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

public class AuthenticationService extends Service {
	public SelfServiceAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		FileLogger.log(null, LogSeverity.StartUp, "*** Starting Identity Service Authenticator ***", null);
		authenticator = new SelfServiceAuthenticator(AuthenticationService.this);
	}
	
	@Override
	public void onDestroy() {
		FileLogger.log(null, LogSeverity.StartUp, "*** Stopping Identity Service Authenticator ***", null);
	}
}
