/*
 * Android service that ties a ReferenceUpdateScheduler to the service lifecycle. The constructor
 * builds the scheduler and a ServiceBinder around this service, and every bind returns that same
 * binder. onCreate adds this service to the scheduler's notifier and dispatcher listener lists and
 * to CredentialsManager's listeners, and onDestroy removes it from the same three lists. A Valid
 * validation event starts an update when a discovery service is active and an account is stored. A
 * result whose status is neither Succeeded nor NotSet shows a failure notification.
 */
package com.renvaro.business.referenceupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.AppFiles;

import app.resources2.ValidationListener;
import app.resources2.ValidationStatus;
import app.auth.account.CredentialsManager;
import app.deploy.DownloadProgress;
import app.deploy.ReferenceUpdateScheduler;
import app.deploy.ResultHandler;
import app.deploy.ServiceBinder;
import app.deploy.UpdateResult;
import app.deploy.UpdateResultListener;
import app.deploy.UpdateStatus;
import app.discovery.DiscoveryServices;
import app.core.business.update.UpdateFailureNotifier;
import app.signature.ChangeEvent;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

public class ReferenceUpdateService extends Service implements UpdateResultListener, ResultHandler, ValidationListener {
		public final ReferenceUpdateScheduler	updateController;

		public final ServiceBinder				binder;

		public ReferenceUpdateService() {
			// Both fields are final and built here, so onBind and onCreate can use them without
			// null checks.
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Creating Reference Update Service ***", null);
			updateController = new ReferenceUpdateScheduler();
			binder = new ServiceBinder(ReferenceUpdateService.this);
		}

		@Override
		public IBinder onBind(Intent intent) {
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Binding to Reference Update Service ***", null);
			return binder;
		}

		@Override
		public void onCreate() {
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Starting Reference Update Service ***", null);
			updateController.notifier.listeners.add(ReferenceUpdateService.this);
			updateController.dispatcher.listeners.add(ReferenceUpdateService.this);
			CredentialsManager credentialsStore = CredentialsManager.instance;
			credentialsStore.listeners.listeners.add(ReferenceUpdateService.this);
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Stopping Reference Update Service ***", null);
			// These removals mirror onCreate. CredentialsManager.instance outlives this service,
			// so leaving it registered would keep sending callbacks to a destroyed service.
			updateController.notifier.listeners.remove(ReferenceUpdateService.this);
			updateController.dispatcher.listeners.remove(ReferenceUpdateService.this);
			CredentialsManager credentialsStore = CredentialsManager.instance;
			credentialsStore.listeners.listeners.remove(ReferenceUpdateService.this);
			super.onDestroy();
		}

		@Override
		public boolean onUnbind(Intent intent) {
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Unbinding to Reference Update Service ***", null);
			return super.onUnbind(intent);
		}

		public void startUpdate() {
			// onValidation calls this once all of its checks pass.
			updateController.requestUpdate(false);
		}

		@Override
		public void onResult(UpdateResult result) {
			FileLogger.log("ReferenceUpdate.Service", LogSeverity.Information, "*** Reference Update Completed ***", null);
			// Succeeded and NotSet raise no failure notice; every other status hands an
			// UpdateFailureNotifier to AppFiles.showNotification.
			if(result.status != UpdateStatus.Succeeded &&
				result.status != UpdateStatus.NotSet)
					AppFiles.showNotification(0xff00, new UpdateFailureNotifier(ReferenceUpdateService.this));
		}

		@Override
		public void onStateChanged(ChangeEvent<DownloadProgress> state) {
		}

		@Override
		public void onValidation(ValidationStatus status) {
			// All three conditions must hold, so a Valid status with no active discovery service
			// or no stored account starts nothing.
			if(status == ValidationStatus.Valid && DiscoveryServices.hasActiveService() && CredentialsManager.instance.hasStoredAccount())
				startUpdate();
		}
}
