/*
 * Starts the app process and prepares everything it needs. onCreate sets up the notification
 * channel, credentials, the form cache, listeners and the discovery service, starts the task queue
 * service, and then hands the slow work to one background thread. That thread sets up SSL trust,
 * restores credentials, binds the reference-update service, reloads quarantined task events, and
 * unpacks versioned assets when the installed version code is newer than the recorded one. It then
 * prepares directories, indexes images and polls the volatile referenceDataReady flag, which the
 * binding thread sets, before it creates subscriber tasks. Login validation, user-property
 * storage, crash log upload and inactivity re-authentication share the same preferences, flags and
 * discovery lookup.
 */
package com.renvaro.selfservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.resources2.UserPropertiesListener;
import app.resources2.FormCache;
import app.resources2.ValidationListener;
import app.resources2.ValidationStatus;
import app.resources2.UserProperties;
import app.resources2.RemoteConnectionState;
import app.resources2.EmptyBase;
import app.resources2.NotificationManager2;
import app.auth.account.AccountTypeProvider;
import app.auth.account.CredentialsManager;
import app.auth.account.AccountCredentials;
import app.discovery.SettingsStore;
import app.discovery.DiscoveryServices;
import app.task.TaskEventManager;
import app.task.TaskEventQueue;
import app.task.TaskManager;
import app.task.callback.TaskCallbackHandler;
import app.signature.PatternFileFilter;
import app.signature.ChangeEvent;
import app.signature.ServiceBinder;
import app.statemachine.TaskQueueService;
import app.resources3.FormSelectionSource;
import app.resources3.Callback;
import app.resources3.UserPropertiesTask;
import app.resources3.RequestLogTask;
import app.resources3.MessageTask;
import app.resources3.DrawableResources;
import app.resources3.PreferenceApplier;
import app.refdata.RefDataLoader;
import app.refdata.PathUtils;
import app.services.trust.TrustManagerUtils;
import app.services.logging.LogSeverity;
import app.services.logging.LoggingServiceClient;
import app.discovery2.ServiceDiscoveryClient;
import app.identity.IdentityClient;
import app.logging.FileLogger;
import app.logging.ModifiedTimeComparator;
import app.logging.ResourceFileManager;

import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.selfservice.b3living.R;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SslTrustInitialisationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Application extends BaseApplication implements Thread.UncaughtExceptionHandler,
		ServiceBinder.ConnectionStateListener, UserPropertiesListener, ValidationListener {
	/**
	 * Guards every write to the userdetails preferences. onUserProperties holds it while calling
	 * clearUserProperties and saveUserProperties, which take it again; this works because Java
	 * monitors are reentrant.
	 */
	public final Object lock = new Object();
	/**
	 * Holds the handler that was the default before background initialisation replaced it. It
	 * stays null until that step runs, and uncaughtException passes every crash on to it.
	 */
	public Thread.UncaughtExceptionHandler defaultExceptionHandler;
	public TaskManager taskManager;
	/**
	 * Each callback gets onComplete after onUserProperties has stored a property set. Being a set,
	 * a callback added twice is called once.
	 */
	public Set<Callback> listeners = new HashSet<Callback>();
	
	/**
	 * Set true only as the last state change of the background start-up thread, after the
	 * subscriber tasks exist.
	 */
	public static boolean initialised;
	public static File appDataDirectory;
	
	public static ReferenceUpdateService referenceUpdateService;
	/**
	 * Written by the binding thread and polled in 200 ms sleep loops on other threads; volatile
	 * makes those loops see the write.
	 */
	public static volatile boolean referenceDataReady;
	/**
	 * Created in bindReferenceUpdateService. onStateChanged compares an event's source with this
	 * reference to recognise events from its own binding.
	 */
	public static ServiceBinder<app.deploy.ServiceBinder> referenceUpdateConnection;
	public static Context appContext2;
	/**
	 * Shows start-up status text through selectForm, and is reset once initialisation ends.
	 */
	public static final FormSelectionSource	progressReporter		= new FormSelectionSource();
	
	@Override
	public void onStateChanged(final ChangeEvent<ServiceBinder.ConnectionState> e) {
		final Object control = e.getSource();
		final ServiceBinder.ConnectionState state = e.getValue();
		
		if (control == referenceUpdateConnection) {
			final Thread launcher = new Thread("RefDataUpdateInitiator") {
				@Override
				public void run() {
					FileLogger.log("Application", LogSeverity.Trace, "Launching ref data update request on thread " + Thread.currentThread()
							.getId(), null);
					
					// Assigned before the flag is raised, so code that waits on referenceDataReady
					// can use referenceUpdateService at once.
					referenceUpdateService = referenceUpdateConnection.binder.service;
					// Let the form cache hear about reference data updates.
					referenceUpdateService.updateController.notifier.listeners.add(FormCache.instance);
					
					referenceDataReady = true;
				}
			};
			launcher.start();
		}
	}
	
	/**
	 * Stores the properties as indexed pairs plus a count. For example, keys a and b give
	 * propertiesCount 2, property0Name a, property0Value, property1Name b and property1Value.
	 * Pairs above the new count from an earlier, larger save stay in the file but fall outside
	 * propertiesCount.
	 */
	public void saveUserProperties(UserProperties properties) {
		synchronized (lock) {
			SharedPreferences.Editor editor = getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit();
			List<String> names = properties.getKeys();
			int count = names.size();
			editor.putInt("propertiesCount", count);
			int i = 0;
			for (String name : names) {
				editor.putString("property" + i + "Name", name);
				editor.putString("property" + i + "Value", properties.get(name));
				i++;
			}
			editor.commit();
		}
	}
	
	/**
	 * Reads the old count, sets it to zero and blanks each indexed pair instead of removing the
	 * keys. With no stored count the default of 0 means only the count is written.
	 */
	public void clearUserProperties() {
		synchronized (lock) {
			SharedPreferences prefs = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			int count = prefs.getInt("propertiesCount", 0);
			editor.putInt("propertiesCount", 0);
			for (int i = 0; i < count; i++) {
				editor.putString("property" + i + "Name", "");
				editor.putString("property" + i + "Value", "");
			}
			editor.commit();
		}
	}


	public void resetSession() {
		// Logging out and clearing preferences run off the main thread. A call made from the main
		// thread starts a thread that calls this method again, and that call takes the else
		// branch.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			// On our main thread. Dispatch to a background.
			(new Thread() {
				@Override
				public void run() {
					resetSession();
				}
			}).start();
		} else {
			// On a background thread.
			CredentialsManager.getInstance().logout();
			clearUserProperties();
		}
	}
	
	
	/**
	 * The background thread runs the start-up steps in a fixed order: trust manager, credentials,
	 * service binding, quarantined events, asset deployment, directories, image index, crash
	 * handler, the readiness wait and last the subscriber tasks. Initialisation only counts as
	 * finished when initialised is true.
	 */
	public final void completeInitialisation() {
		final Thread backgroundThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				appContext2 = getApplicationContext();
				
				try {
					FileLogger.log(null, LogSeverity.Information, "*** Initialising Trust Manager ***", null);
					TrustManagerUtils.initialiseTrustManager(getApplicationContext());
				} catch (SslTrustInitialisationException eTrust) {
					FileLogger.log(null, LogSeverity.Error, eTrust,
							"*** Unable to initialise the SSL trust manager - communications will rely on CA certificates installed on the device only ***",
							null);
				}

				String label_logging_in = getResources().getString(R.string.login_logging_in);
				progressReporter.selectForm(label_logging_in);

				CredentialsManager.instance.restoreCredentials();
					
				TaskEventManager.Instance.failureMessage = getString(R.string.task_quarantined);
				
				// The result of the binding arrives later through onStateChanged, whose thread
				// raises the referenceDataReady flag polled further down.
				bindReferenceUpdateService();

				// Re-enqueue failed events
				TaskEventManager.Instance.failureMessage = getString(R.string.task_quarantined);
				final boolean eventsExist = TaskEventQueue.getQuarantineDir().exists();
				// The quarantine directory is listed only when it exists, because File.listFiles
				// returns null for a missing directory. Events are reloaded only when at least one
				// *.event file is present.
				if ((eventsExist ? TaskEventQueue.getQuarantineDir().listFiles(new PatternFileFilter("*.event")).length : 0) > 0) {
					TaskEventManager.Instance.queue.reloadQuarantined();
				}
				
				FileLogger.log(null, LogSeverity.Information, "*** completeInitialisationInBackground: log 100 ***",
						null);
					
				Context context = Application.this;
				FormSelectionSource reporter = progressReporter;
				SharedPreferences preferences = context.getSharedPreferences("AppPrefs", MODE_PRIVATE);
				// DeployedFormsVersion is written only after a fully successful deployment. A
				// value that can't be parsed leaves the code at 0, which forces a redeploy.
				String formsVersionCode = preferences.getString("DeployedFormsVersion", null);
				int deployedFormsVersionCode = 0;
				boolean atLeastOneDeployed = false;
				if (formsVersionCode != null) {
					try {
						deployedFormsVersionCode = Integer.parseInt(formsVersionCode);
					} catch (NumberFormatException ex) {
						// eat the exception and leave the version code as 0
					}
					PackageInfo info;
					try {
						info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						// For example, installed versionCode 42 with stored "42" skips deployment,
						// while stored "41" deploys again. When no value is stored,
						// atLeastOneDeployed stays false and deployment runs.
						if (info.versionCode <= deployedFormsVersionCode) {
							// Already deployed
							atLeastOneDeployed = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (!atLeastOneDeployed) {
					// Deploy resources.
					final Set<String> assetsToDeploy = new HashSet<String>();
					final Set<String> assetFilenames = new HashSet<String>();
					final File resFolder = ResourceFileManager.getResourcesDir();
					if (!resFolder.exists()) {
						resFolder.mkdirs();
					}
					
					File[] preexisting;
					final List<String> deploying = new ArrayList<String>();
					try {
						// Lists the top-level assets. Only names containing a dot are kept as
						// files, so folders such as images are skipped.
						String[] allAssetList = context.getAssets().list("");
						if (allAssetList != null) {
							for (String s : allAssetList) {
								if (s.contains(".")) {
									deploying.add(s);
								}
							}
						}
						// Snapshot of the resource folder taken before anything changes. It is
						// used both for comparing versions and for the cleanup after copying.
						preexisting = ResourceFileManager.getResourcesDir().listFiles();
						if (preexisting == null) {
							preexisting = new File[0];
						}

						for (final String assetName : deploying) {
							final String resourceName = PathUtils.lastSegment(assetName);
							// The name is recorded even when it is then skipped as unversioned, so
							// a resource file with that name survives the cleanup loop.
							assetFilenames.add(resourceName);
							if (!ResourceFileManager.isVersionedFileName(resourceName)) {
								FileLogger.log(null, LogSeverity.Error, resourceName + " is not versioned name",
										null);
								continue;
							}

							// Files with the same base name but a different full name are deleted
							// as other versions. A file with the identical name counts as
							// unchanged only when its length equals the asset's size.
							String baseName = ResourceFileManager.stripVersion(resourceName);

							boolean unchanged = false;
							
							for (final File preferredVersion : preexisting) {
								if (baseName.equals(ResourceFileManager.stripVersion(preferredVersion.getName()))) {
									if (!resourceName.equals(preferredVersion.getName())) {
										// Another version of this resource.
										preferredVersion.delete();
									} else {
										// Same version: unchanged when the sizes match.
										try {
											if (PathUtils.lastSegment(assetName).equals(preferredVersion.getName())) {
												AssetManager.AssetInputStream stream = (AssetManager.AssetInputStream) context
														.getAssets().open(assetName);
												// The asset's available() count serves as its
												// length. If opening the asset fails, unchanged
												// stays false and the asset is copied again.
												long available = stream.available();
												stream.close();
												unchanged = (preferredVersion.length() == available);
											}
										} catch (IOException eStream) {}
										break;
									}
								}
							}
							
							if (!unchanged) {
								// We do not have this asset deployed, so deploy it.
								assetsToDeploy.add(assetName);
							}
						}
						
						final String label_unpacking = context.getResources().getString(R.string.unpacking_resources);
						int cntr = 0;
						int max = assetsToDeploy.size();
						// The plain "unpacking…" message appears only when at least one asset
						// needs copying.
						if (max > 0) {
							String progressMessage = label_unpacking + "\u2026";
							reporter.selectForm(progressMessage);
						}
						boolean deploymentFailed = false;
						for (final String assetName : assetsToDeploy) {
							final File deployedFile = new File(resFolder, PathUtils.lastSegment(assetName));
							
							// The percentage is taken before the counter goes up. With four assets
							// it shows 0, 25, 50 and 75 percent, never 100. Dividing by a double
							// keeps the fraction from dropping to 0.
							String progressMessage = (label_unpacking + ": " + (int) ((cntr / (double) max) * 100) + "%");
							reporter.selectForm(progressMessage);
							
							cntr++;
							FileLogger.log(null, LogSeverity.Trace, "Creating asset: " + assetName, null);
							FileOutputStream out = null;
							InputStream in = null;
							boolean copied = false;
							try {
								in = context.getAssets().open(assetName);

								// The old file is deleted and recreated, so opening it in append
								// mode writes into an empty file, which amounts to overwriting it.
								if (deployedFile.exists()) {
									deployedFile.delete();
								}

								deployedFile.createNewFile();
								out = new FileOutputStream(deployedFile, true);

								byte[] buffer = new byte[1024 * 1024];
								int read;

								while ((read = in.read(buffer)) != -1) {
									out.write(buffer, 0, read);
								}

								in.close();

								out.close();
								// copied becomes true only after both streams close without error.
								// A later close failure in the finally block sets it back to
								// false.
								copied = true;
							} catch (IOException e) {
								FileLogger.logError(e, "Unable to deploy asset " + assetName);
							} finally {
								if (out != null) {
									try {
										out.close();
									} catch (IOException e2) {
										e2.printStackTrace();
										copied = false;
									}
								}
								if (in != null) {
									try {
										in.close();
									} catch (IOException e3) {
										e3.printStackTrace();
									}
								}
							}
							if (!copied) {
								// Any failed copy holds back DeployedFormsVersion, so the next
								// start deploys again.
								deploymentFailed = true;
							}
						}
						// Removes resource files whose names match no asset, including files
						// deleted earlier as other versions.
						for (final File preexistingFile : preexisting) {
							if (!assetFilenames.contains(preexistingFile.getName())) {
								preexistingFile.delete();
							}
						}
						if (!deploymentFailed) {
							try {
								SharedPreferences prefs = context.getSharedPreferences("AppPrefs", MODE_PRIVATE);
								String deployedVersion = Integer.toString(context.getPackageManager().getPackageInfo(
										context.getPackageName(), 0).versionCode);
								prefs.edit().putString("DeployedFormsVersion", deployedVersion).commit();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}

						// Copy the resources into the work directory under their unversioned names.
						final File folder = ResourceFileManager.getResourcesDir();
						// Every file in the resource folder is copied into the work directory
						// under its name without the version. A failed copy removes
						// DeployedFormsVersion, which forces a redeploy on the next start.
						final File destination = ResourceFileManager.getWorkDir();
						if (!destination.exists()) {
							destination.mkdirs();
						}
		
						for (final File oldForm : folder.listFiles()) {
							final File newForm = new File(destination, ResourceFileManager.stripVersion(oldForm.getName()));
							try {
								AppFiles.copyFile(oldForm, newForm);
							} catch (IOException e1) {
								e1.printStackTrace();
								context.getSharedPreferences("AppPrefs", MODE_PRIVATE).edit().remove("DeployedFormsVersion").commit();
							}
						}
		
						// Cleared so that forms are read again from the newly deployed files.
						FormCache.instance.clearCache();
					} catch (IOException eListing) {
						FileLogger.logError(eListing, "Unable to deploy any resources");
					}
				}
				
				try {
					// Runs in this order. If creating one of the directories fails, the remaining
					// steps in this block are skipped, so taskManager can stay null and queued
					// events are not loaded.
					TaskManager.ensureDirectory(TaskManager.getTaskDirectory(null), "Tasks");
					TaskManager.ensureDirectory(TaskManager.getInProgressDirectory(), "InProgressTasks");
					taskManager = new TaskManager();
					ResourceFileManager.ensureDirectory(ResourceFileManager.getDatabasesDir());
					ResourceFileManager.ensureDirectory(ResourceFileManager.getResourcesDir());
					ResourceFileManager.ensureDirectory(ResourceFileManager.getWorkDir());
					ResourceFileManager.refresh();
					TaskEventManager.Instance.ensureMessagesDir();
					TaskEventManager.Instance.loadEvents2();
					
				} catch (CouldNotCreateDirectoryStructureException eDirs) {
					FileLogger.log(null, LogSeverity.Error, eDirs, "*** Unable to create TaskManager directories ***", null);
				}
				
				FileLogger.log(null, LogSeverity.Information, "*** completeInitialisationInBackground: log 200 ***",
						null);

				// Delete any temporary java files!
				final File values = ResourceFileManager.getResourcesDir();
				// Deletes the *.java files found in the resource folder.
				final File[] list2 = values.listFiles(new PatternFileFilter("*.java"));
				for (final File file : list2) {
					file.delete();
				}

				// Index the drawable resources and the bundled images.
				Application application = Application.this;
				try {
					application.drawableIds = new HashMap<String, Integer>();
					// An instance is created so that getInt works for instance fields as well as
					// static ones. A field that can't be read as an int is skipped on its own,
					// without stopping the index.
					Object drawables = DrawableResources.class.newInstance();
					Field[] fields = DrawableResources.class.getDeclaredFields();
					for (Field field : fields) {
						try {
							Log.v(TAG, "Search for app images found image: " + field.getName());
							application.drawableIds.put(field.getName(), field.getInt(drawables));
						} catch (Exception eField) {}
					}
				} catch (Exception eDrawables) {
					Log.e(TAG, "Error preparing drawable images", eDrawables);
				}
				application.imageAssets = new HashSet<String>();
				try {
					// Collects the file names under the images asset folder. If listing fails, the
					// set keeps whatever it had gathered so far.
					for (String image : application.getAssets().list("images")) {
						application.imageAssets.add(image);
					}
				} catch (IOException eImages) {}
				
				// The previous handler is saved before this object replaces it, so
				// uncaughtException always has a handler to pass crashes to.
				Application.this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(Application.this);
				
				boolean progressDeployed = false;
				// Polls every 200 ms until the binding thread raises the flag. The
				// starting-service message is shown once, on the first pass only, and not at all
				// if the flag is already set.
				while (!referenceDataReady) {
					if (!progressDeployed) {
						final String label_starting_service = Application.this.getResources().getString(R.string.starting_service);
						progressReporter.selectForm(label_starting_service);
						progressDeployed = true;
					}

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Each task is created only when no subscriber is registered under its key, so a
				// key that is already present doesn't get a second task.
				if (!NotificationManager2.instance.subscribers.containsKey("RefData")) {
					new RefDataLoader();
				}
				if (!NotificationManager2.instance.subscribers.containsKey("UserProperties")) {
					new UserPropertiesTask();
				}
				if (!NotificationManager2.instance.subscribers.containsKey("RequestLog")) {
					new RequestLogTask();
				}
				if (!NotificationManager2.instance.subscribers.containsKey("Message")) {
					new MessageTask();
				}
				
				// Marks initialisation done before clearing the progress text.
				initialised = true;
				progressReporter.reset();
			}
		});
		backgroundThread.start();
	}
	
	public final void registerTaskTypes() {
		// Installs the task callback handler. onCreate calls this before the background start-up
		// begins.
		TaskManager.setHandler(new TaskCallbackHandler());
	}
	
	@SuppressLint("InlinedApi")
	public final void bindReferenceUpdateService() {
		FileLogger.log("Application", LogSeverity.Trace, "Binding to internal services.");
		
		referenceUpdateConnection = new ServiceBinder<app.deploy.ServiceBinder>(this);
		
		// BIND_AUTO_CREATE creates the service if it is not running. BIND_ABOVE_CLIENT ranks the
		// service above this app when Android reclaims memory.
		int limitFlag = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT;
		
		Intent info = new Intent(this, ReferenceUpdateService.class);
		bindService(info, referenceUpdateConnection, limitFlag);
		
	}
	
	public String getUserIdentifier() {
		// Returns the credentials token for the stored last user name, or null when no name is
		// stored.
		if (this.getLastUserName() == null) {
			return null;
		}
		return CredentialsManager.getInstance().getToken(this.getLastUserName());
	}
	
	public TaskManager getTaskManager() {
		return this.taskManager;
	}
	
	public String getLastUserName() {
		return SettingsStore.getInstance().getString("LastUserName");
	}


	
	public void uploadLogFile() {

		// The current log is archived first, so the archive list sorted below includes it.
		FileLogger.archiveLogSafely();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		Runnable task = new Runnable() {
			public void run() {

				ByteArrayOutputStream bos = null;
				
				try {
					URL url = null;
					// Uses the first configured discovery service, or the built-in discovery URL
					// when none is configured. createIdentityClient chooses the address the same
					// way.
					if (DiscoveryServices.getServices().size() > 0) {
						url = DiscoveryServices.getServices().get(0).getUrl();
					} else {
						url = new URL(getString(R.string.discovery_service_url));
					}
					
					ServiceDiscoveryClient disco = new ServiceDiscoveryClient(url, false);
					URL loggingServiceAddress = new URL(disco.getServiceAddress("Logging"));
					
					AccountCredentials credentials = CredentialsManager.instance.credentials;
					
					LoggingServiceClient svc = new LoggingServiceClient(loggingServiceAddress, false, credentials
							.account.name, credentials.getAuthToken());
					// The newest archive is the one archiveLogSafely has just made.
					File[] archives = FileLogger.getArchiveDirectory().listFiles();
					// The first archive after sorting with ModifiedTimeComparator is the one sent.
					// Its bytes are read fully into memory before the upload.
					Arrays.sort(archives, new ModifiedTimeComparator());
					bos = AppFiles.readFully(archives[0]);
					
					svc.addMobileLogData(DiscoveryServices.getActiveService().environment, credentials.account.name, bos.toByteArray());
				} catch (Throwable th) {	
					FileLogger.log(null, LogSeverity.Error, th, null, null);
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							// Swallow
						}
					}
				}
			}
		};
		
		executor.execute(task);
		// shutdown lets the one queued upload finish, and after that the executor's thread ends.
		executor.shutdown();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		FileLogger.log("Application", LogSeverity.StartUp,
				"*** Example App for Android has started, package name " + this.getPackageName() + " ***");
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = packageInfo.versionName;
			FileLogger.log("Application", LogSeverity.StartUp, "*** App version: " + version + "***");
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.log("Application", LogSeverity.StartUp, "*** App version: unknown? ***");
		}
		
		// Create a notification channel for our notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String title = this.getString(R.string.app_name) + " Notifications";
			NotificationChannel channel = new NotificationChannel("firsttouch_channel", title,
					NotificationManager.IMPORTANCE_HIGH);
			channel.setLightColor(Color.WHITE);
			// Android reads this array as alternating off and on durations in milliseconds,
			// beginning with the delay.
			channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}
		
		// The account type is read from resources each time it is asked for.
		CredentialsManager.init(new AccountTypeProvider() {
			@Override
			public String getAccountType() {
				return Application.this.getResources().getString(R.string.account_type);
			}
		});
		
		FormCache.initialize(new EmptyBase());
		FormCache.getInstance().addKnownForm(getString(R.string.registration_form));
		FormCache.getInstance().addKnownForm(getString(R.string.forgot_password_form));
		FormCache.getInstance().reloadFromPreferences();
		
		this.registerTaskTypes();

		AccountCredentials.addListener(this); // So we see when the Properties are received from a successful login
		
		FileLogger.log("Application", LogSeverity.Trace, "Turning on ignore no credentials on start");
		// Starts with missing credentials ignored, so the app doesn't react to having no login
		// during start-up.
		RemoteConnectionState.getInstance().setIgnoreCredentials(true);

		SettingsStore.getInstance().setListener(new PreferenceApplier());
		// Registers onValidation, which runs the post-login work once a credential set is
		// validated.
		CredentialsManager.getInstance().addListener((ValidationListener) this);
		
		FormCache.initialize(new EmptyBase());
		FormCache.getInstance().addKnownForm("Registration");
		FormCache.getInstance().addKnownForm("Forgot Password");
		FormCache.getInstance().reloadFromPreferences();
		AccountCredentials.addListener(this); // So we see when the Properties are received from a successful login
		
		// The bundled discovery URL is added only outside developer mode. A configuration error is
		// printed and start-up goes on.
		if (SettingsStore.getInstance().getBoolean("DeveloperModeActive", false) != true) {
			final String configuredUrl = this.getString(R.string.discovery_service_url);
			
			try {
				DiscoveryServices.addService("Environment", configuredUrl);
			} catch (InvalidServiceConfigurationFileException e) {
				e.printStackTrace();
			}
		}
		
		// The task queue runs as long as the app does, and syncs the tasks on each validated sign-in.
		startService(new Intent(this, TaskQueueService.class));
		
		// Set up before completeInitialisation, whose background thread looks up subscribers in
		// this manager.
		NotificationManager2.initialize(this);
		
		this.completeInitialisation();
	}
	
	@Override
	public void uncaughtException(final Thread thread, final Throwable t) {		
		String message = t.getMessage();
		for (StackTraceElement element : t.getStackTrace()) {
			message = message + " at " + element.toString();
		}
		
		final String label_unhandled_exception = getString(R.string.unhandled_exception);

		FileLogger.log(LogSeverity.Error, t, label_unhandled_exception + "  " + message);
		uploadLogFile();

		defaultExceptionHandler.uncaughtException(thread, t);
	}
	
	public void setLastUserName(String userName) {
		// After storing the name, the task manager's tasks are reloaded from disk. This is skipped
		// until background start-up has created the task manager.
		SettingsStore.getInstance().setString("LastUserName", userName);

		if (this.getTaskManager() != null) {
			this.getTaskManager().loadFromDisk();
		}
	}
	
	public IdentityClient createIdentityClient(String serviceUserName, String servicePassword) throws InvalidResultException,
			MalformedURLException {
		URL url = null;
		if (DiscoveryServices.getServices().size() > 0) {
			url = DiscoveryServices.getServices().get(0).getUrl();
		} else {
			url = new URL(this.getString(R.string.discovery_service_url));
		}
		
		ServiceDiscoveryClient disco = new ServiceDiscoveryClient(url, false);
		URL identityServiceAddress = new URL(disco.getServiceAddress("Identity"));
		return new IdentityClient(identityServiceAddress, false, serviceUserName, servicePassword);
	}
	
	@Override
	public void onUserProperties(UserProperties properties) {

		synchronized (lock) {
			Log.i("Application", "Properties received from auth piece");
			this.clearUserProperties();
			if (properties != null) {
				this.saveUserProperties(properties);
			}

		}
		
		// Notify any subscribers that we received the properties
		for (Callback listener : this.listeners) {
			listener.onComplete();
		}
	}
	
	@Override
	public void onValidation(ValidationStatus arg) {
		AccountCredentials credentials = CredentialsManager.getInstance().getCredentials();
		// The last user name is first set from the credentials' name, which is null when there are no
		// credentials. A valid login then overwrites it with the account name.
		String userName = credentials == null ? null : credentials.getName();
		this.setLastUserName(userName);
		
		// A credential set has accepted login. 
		if (credentials != null && arg == ValidationStatus.Valid) {
			
			this.setLastUserName(credentials.getName());

			// Wait for the service connection to bind if necessary.
			while (!referenceDataReady) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Update Reference data
			Application.referenceUpdateService.startUpdate();
			
			// Get the user's desired settings from the server.
			SettingsStore.getInstance().applyServerSettings();
			
			NotificationManager2.getInstance().registerUser(credentials.getName());
		}
	}
	
	/**
	 * Returns true and opens the re-authentication screen when the user has timed out. With no
	 * credentials, or with auto logout turned off, it resets the timer and returns false.
	 */
	public boolean promptForPasswordIfRequired(Activity activity) {
		FileLogger.log(LogSeverity.Trace, "Considering if password prompt required");
		long now = System.currentTimeMillis();
		
		boolean potentiallyRequired = true;
		
		// Are we even logged in?
		if (!CredentialsManager.getInstance().hasCredentials()) {
			FileLogger.log(LogSeverity.Trace, "Considering password expiry: aborting because no user");
			potentiallyRequired = false;
		}
		
		// Is the feature switched on?
		String prefName = this.getResources().getString(R.string.pref_key_security_autoLogoutEnabled);
		boolean autoLogoutEnabled = SettingsStore.getInstance().getBoolean(prefName, false);
		if (!autoLogoutEnabled) {
			FileLogger.log(LogSeverity.Trace, "Considering password expiry: aborting because feature disabled");
			potentiallyRequired = false;
		}
		
		if (!potentiallyRequired) {
			FileLogger.log(LogSeverity.Trace, "Password expiry time reset bc check aborted");
			this.resetInactivityTimeout(false);
			return false;
		}
		
		// If the preference is on, check to see if the last #nix is too old
		boolean reauthenticationRequired = false;
		// LastLackOfActivities holds a time in milliseconds, -1 when none was recorded, or -2 as a
		// marker that forces a prompt.
		long timeStamp = SettingsStore.getInstance().getLong("LastLackOfActivities", -1);
		String autoLogoutKey = this.getResources().getString(R.string.pref_key_security_autoLogoutPeriod);
		int logoutTime = SettingsStore.getInstance().getInt(autoLogoutKey, -1);
		// A stored value of -1 leaves reauthenticationRequired false, so the else branch below
		// starts the timer at the current time.
		if (timeStamp != -1) {
			// If the preference is set, but the # of minutes is -1, just exit.
			if (logoutTime != -1) {
				if (timeStamp != -2) {
					long timeDifference = now - timeStamp;
					// For example, a period of 15 minutes gives 900000 ms. Inactivity of 20
					// minutes (1200000 ms) is greater, so a prompt is required.
					long millis = logoutTime * 60 * 1000;
					FileLogger.log(LogSeverity.Trace, "Considering password expiry: currently " + timeDifference +
							" vs the required " + millis);
					reauthenticationRequired = timeDifference > millis;
				} else {
					reauthenticationRequired = true;
				}
			} else {
				FileLogger.log(LogSeverity.Trace,
						"Considering password expiry: aborting because no inactivity time in prefs");
				// Returns without resetting the stored time when no inactivity period is set.
				return false;
			}
		}
		
		if (reauthenticationRequired) {
			Intent i = new Intent(this, ReauthenticateActivity.class);
			
			if (activity != null) {
				FileLogger.log(LogSeverity.Trace, "Asked for password prompt from activity");
				activity.startActivity(i);
			} else {
				FileLogger.log(LogSeverity.Trace, "Asked for password prompt from app");
				// Starting an activity from the application context, rather than from an activity,
				// needs FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else {
			FileLogger.log(LogSeverity.Trace, "Password expiry time reset bc check said not required");
			// Passing false keeps a pending -2 marker in place.
			this.resetInactivityTimeout(false);
		}
		
		return reauthenticationRequired;
	}
	
	/**
	 * Records the current time as the start of the inactivity period.
	 * @param blnClearTimerCompletely also overwrites a pending forced re-authentication marker (-2).
	 */
	public void resetInactivityTimeout(final boolean blnClearTimerCompletely) {
		long timeStamp = SettingsStore.getInstance().getLong("LastLackOfActivities", -1);
		
		long now = System.currentTimeMillis();
		
		// With false, a stored -2 stays so the forced prompt survives. Any other value, -1
		// included, is replaced with the current time.
		if (blnClearTimerCompletely || timeStamp != -2) {
			FileLogger.log(LogSeverity.Trace, "Reset password inactivity timeout");
			SettingsStore.getInstance().setLong("LastLackOfActivities", now);
		}
	}
	
}
