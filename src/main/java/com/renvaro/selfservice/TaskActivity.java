/*
 * Hosts an HTML form in a WebView and acts as the native side of its JavaScript bridge. On create,
 * a background AsyncTask reuses or creates the Task for the intent's FormId; then initWebView
 * registers the activity as "NativeHostProxy" and loads the form file. The form calls callHost,
 * which hands each message to a HostCallRunnable on a cached thread pool. Those actions use the
 * static helpers here, store callback names and userState in public fields, and launch camera,
 * gallery, signature, location and call flows whose results return through
 * onRequestPermissionsResult and onActivityResult. Every reply ends in invokeResponseScript, which
 * builds a JavaScript call and runs it on the UI thread.
 */
package com.renvaro.selfservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppFiles;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.selfservice.b3living.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.resources2.FormCache;
import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.form.model.Form;
import app.form.model.FormFile;
import app.task.requests.SendRequest;
import app.discovery.SettingsStore;
import app.task.Task;
import app.task.WorkingTask;
import app.task.TaskManager;
import app.task.navigation.NavigationHistory;
import app.services.logging.LogSeverity;
import app.logging.ResourceFileManager;
import app.resources3.DismissClickListener;
import app.logging.FileLogger;
import app.resources3.HideDialogRunnable;
import app.resources3.HideStatusPanelRunnable;
import app.resources3.LocationCallback;
import app.resources3.LocationFetcher;
import app.resources3.ResultDispatchRunnable;
import app.resources3.TaskButtonUpdater;
import app.resources3.TaskWebViewClient;
import app.resources3.TouchBlockListener;

/**
 * An activity representing a single Task detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link WebView}.
 */
public class TaskActivity extends AppCompatActivity {

    // region Attributes

    /**
     * The constant field PICK_FROM_CAMERA_REQUEST.
     */
    static final int PICK_FROM_CAMERA_REQUEST = 3;

    /**
     * The constant field CREATE_SIGNATURE_REQUEST.
     */
    static final int CREATE_SIGNATURE_REQUEST = 8;

    /**
     * The constant field PICK_LOCATION_REQUEST.
     */
    static final int PICK_LOCATION_REQUEST = 6;

    /**
     * The constant field PICK_FROM_GALLERY_REQUEST.
     */
    static final int PICK_FROM_GALLERY_REQUEST = 7;

    /**
     * The constant field REQUEST_PERMISSION_CALL.
     */
    static final int REQUEST_PERMISSION_CALL = 1;

    /**
     * The constant field REQUEST_PERMISSION_CAMERA.
     */
    static final int REQUEST_PERMISSION_CAMERA = 2;

    /**
     * The constant field REQUEST_PERMISSION_CURRENT_LOCATION.
     */
    static final int REQUEST_PERMISSION_CURRENT_LOCATION = 4;

    /**
     * The constant field REQUEST_PERMISSION_PICK_LOCATION.
     */
    static final int REQUEST_PERMISSION_PICK_LOCATION = 5;

    /**
     * The task.
     */
    public Task task;

    /**
     * The callback that will be invoked after the camera operation has
     * completed.
     */
    public String cameraCallback = null;

    /**
     * The data store request of the last sent request.
     */
    public SendRequest dataStore;

    /**
     * The phone number.
     */
    public String phoneNumber;

    /**
     * The width to shrink captured images to.
     */
    public int cameraResolutionX;

    /**
     * The height to shrink captured images to.
     */
    public int cameraResolutionY;

    /**
     * The opaque state object that will be passed back to the HTML form.
     */
    public String cameraUserState;

    /**
     * The signature callback.
     */
    public String signatureCallback;

    /**
     * The signature user state.
     */
    public String signatureUserState;

    /**
     * The callback that will be invoked after the gallery operation has
     * completed.
     */
    public String galleryCallback;

    /**
     * The opaque state object that will be passed back to the HTML form.
     */
    public String galleryUserState;

    /**
     * The width to shrink selected images to.
     */
    public int galleryResolutionX;

    /**
     * The height to shrink selected images to.
     */
    public int galleryResolutionY;

    /**
     * The pick location callback.
     */
    public String pickLocationCallback;

    /**
     * The pick location user state.
     */
    public String pickLocationUserState;

    /**
     * The parts of the initial location: the address parts for a location
     * given by address, otherwise latitude and longitude.
     */
    public List<String> initialLocationParts;

    /**
     * The current location callback.
     */
    public String currentLocationCallback;

    /**
     * The current location user state.
     */
    public String currentLocationUserState;

    /**
     * The parts of the predefined location: the address parts for a location
     * given by address, otherwise latitude and longitude.
     */
    public List<String> predefinedLocationParts;

    /**
     * The initial location type.
     */
    public int initialLocationType;

    /**
     * The predefined location type.
     */
    public int predefinedLocationType;

    /**
     * The pick location read only indicator.
     */
    public boolean readOnly;

    /**
     * The confirm completion indicator.
     */
    public boolean confirmCompletion;

    /**
     * The right button finishes indicator.
     */
    public boolean rightButtonFinishes = false;

    /**
     * The has completion prompt indicator.
     */
    public boolean hasCompletionPrompt;

    /**
     * The completion prompt.
     */
    public String completionPrompt;

    /**
     * Unregisters the keyboard visibility listener.
     */
    public Unregistrar keyboardListener;

    /**
     * The executor used for running Javascript operations in a background
     * thread.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The navigation enabled indicator.
     */
    public boolean navigationEnabled = true;

    // endregion Attributes

    // region Accessors

    public static Task getTask(final TaskActivity activity) {
        // task stays null until LoadTaskAsyncTask assigns it in the background, so a call made
        // before then gets null. The setters in this region store into the activity's fields and
        // return the value they stored.
        return activity.task;
    }

    public static String setCameraCallback(final TaskActivity activity, final String callback) {
        activity.cameraCallback = callback;
        return callback;
    }

    public static String setCameraUserState(final TaskActivity activity, final String userState) {
        activity.cameraUserState = userState;
        return userState;
    }

    public static int setCameraResolutionX(final TaskActivity activity, final int resolution) {
        activity.cameraResolutionX = resolution;
        return resolution;
    }

    public static int setCameraResolutionY(final TaskActivity activity, final int resolution) {
        activity.cameraResolutionY = resolution;
        return resolution;
    }

    public static String setPickLocationCallback(final TaskActivity activity, final String callback) {
        activity.pickLocationCallback = callback;
        return callback;
    }

    public static String setPickLocationUserState(final TaskActivity activity, final String userState) {
        activity.pickLocationUserState = userState;
        return userState;
    }

    public static String setCurrentLocationCallback(final TaskActivity activity, final String callback) {
        activity.currentLocationCallback = callback;
        return callback;
    }

    public static String setCurrentLocationUserState(final TaskActivity activity, final String userState) {
        activity.currentLocationUserState = userState;
        return userState;
    }

    public static List<String> setInitialLocationParts(final TaskActivity activity, final List<String> parts) {
        // The list is stored as given, not copied, so HostCallRunnable fills it afterwards through
        // getInitialLocationParts.
        activity.initialLocationParts = parts;
        return parts;
    }

    public static List<String> getInitialLocationParts(final TaskActivity activity) {
        return activity.initialLocationParts;
    }

    public static int setInitialLocationType(final TaskActivity activity, final int type) {
        activity.initialLocationType = type;
        return type;
    }

    public static List<String> setPredefinedLocationParts(final TaskActivity activity, final List<String> parts) {
        activity.predefinedLocationParts = parts;
        return parts;
    }

    public static List<String> getPredefinedLocationParts(final TaskActivity activity) {
        return activity.predefinedLocationParts;
    }

    public static int setPredefinedLocationType(final TaskActivity activity, final int type) {
        activity.predefinedLocationType = type;
        return type;
    }

    public static boolean setReadOnly(final TaskActivity activity, final boolean readOnly) {
        activity.readOnly = readOnly;
        return readOnly;
    }

    public static String setGalleryCallback(final TaskActivity activity, final String callback) {
        activity.galleryCallback = callback;
        return callback;
    }

    public static String setGalleryUserState(final TaskActivity activity, final String userState) {
        activity.galleryUserState = userState;
        return userState;
    }

    public static int setGalleryResolutionX(final TaskActivity activity, final int resolution) {
        activity.galleryResolutionX = resolution;
        return resolution;
    }

    public static int setGalleryResolutionY(final TaskActivity activity, final int resolution) {
        activity.galleryResolutionY = resolution;
        return resolution;
    }

    public static String setSignatureCallback(final TaskActivity activity, final String callback) {
        activity.signatureCallback = callback;
        return callback;
    }

    public static String setSignatureUserState(final TaskActivity activity, final String userState) {
        activity.signatureUserState = userState;
        return userState;
    }

    public static String setPhoneNumber(final TaskActivity activity, final String number) {
        activity.phoneNumber = number;
        return number;
    }

    public static boolean getConfirmCompletion(final TaskActivity activity) {
        return activity.confirmCompletion;
    }

    public static boolean getHasCompletionPrompt(final TaskActivity activity) {
        return activity.hasCompletionPrompt;
    }

    public static String getCompletionPrompt(final TaskActivity activity) {
        return activity.completionPrompt;
    }

    public static boolean setRightButtonFinishes(final TaskActivity activity, final boolean finishes) {
        activity.rightButtonFinishes = finishes;
        return finishes;
    }

    public static SendRequest setDataStore(final TaskActivity activity, final SendRequest request) {
        activity.dataStore = request;
        return request;
    }

    public static void requestCurrentLocation(final TaskActivity activity) {
        activity.fetchCurrentLocation();
    }

    public static void launchLocationPicker(final TaskActivity activity) {
        activity.startLocationPicker();
    }

    public static void launchCamera(final TaskActivity activity) {
        activity.startCameraCapture();
    }

    public static void invokeResponse(final TaskActivity activity, final String callback, final String userState,
                                      final JSONObject response) {
        // Every reply to the form passes through here to invokeResponseScript.
        activity.invokeResponseScript(callback, userState, response);
    }

    public static void showDialogMessage(final TaskActivity activity, final String message) {
        // No button text is given, so setupDialogButton hides all three buttons and the message
        // stays until something hides the panel.
        activity.showDialog(message, null, null, null, null, null, null);
    }

    public static void showSingleButtonDialog(final TaskActivity activity, final String message,
                                              final String buttonText, final Runnable action) {
        activity.showDialog(message, buttonText, action, null, null, null, null);
    }

    public static void showTwoButtonDialog(final TaskActivity activity, final String message,
                                           final String leftText, final Runnable leftAction,
                                           final String rightText, final Runnable rightAction) {
        // Two-button dialogs use the left and right slots; the middle button is hidden.
        activity.showDialog(message, leftText, leftAction, null, null, rightText, rightAction);
    }

    public static void showDialogWithThreeButtons(final TaskActivity activity, final String message,
                                                  final String leftText, final Runnable leftAction,
                                                  final String middleText, final Runnable middleAction,
                                                  final String rightText, final Runnable rightAction) {
        activity.showDialog(message, leftText, leftAction, middleText, middleAction, rightText, rightAction);
    }

    // endregion Accessors

    // region Methods

    /**
     * Rotates the image of the given attachment by 90 degrees.
     *
     * @param attachmentId the attachment id.
     */
    public static void rotateImage(TaskActivity taskActivity, final int attachmentId) {

        try {

            final File file = taskActivity.task.getCurrentWorkingTask().data.getAttachment(attachmentId).file;

            // The attachment file holds Base64 text, so it is read as text and decoded to image
            // bytes before the bitmap is decoded.
            final byte[] decodedBytes = Base64.decode(AppFiles.readText(file), Base64.DEFAULT);

            final ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);

            Bitmap bm = BitmapFactory.decodeStream(bis);

            final Matrix m = new Matrix();
            m.postRotate(90);

            // With the rotation matrix, the new bitmap swaps width and height, e.g. 800x600
            // becomes 600x800; filtering is on.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

            ByteArrayOutputStream byteArrayOutputStream = null;

            try {

                byteArrayOutputStream = new ByteArrayOutputStream();

                // The image is re-encoded as JPEG at quality 70, so each turn re-compresses it; it
                // is written back as Base64 text over the original. Base64.DEFAULT inserts line
                // breaks into that text.
                bm.compress(CompressFormat.JPEG, 70, byteArrayOutputStream);
                final String encodedString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                AppFiles.writeText(encodedString, file);

            } finally {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }

        } catch (IOException ex) {

            // Only I/O failures are caught, and they are only logged; RotateImage still goes on to
            // export the attachment.
            FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while rotating the image.", null);

        }
    }

    /**
     * Loads the form with the given id into the WebView.
     *
     * @param formId the form id.
     */
    public final void loadForm(final UUID formId) throws Exception {

        // The form definition supplies the completion settings that the CompleteTask and
        // SetRightNavButtonAction actions read later.
        final Form form = (Form) FormCache.instance.loadFormDefinitionById(formId);

        // confirmCompletion mirrors tasksNotSubmittable: when it is set, CompleteTask skips the
        // prompt and the right button can close the activity on Finish.
        this.confirmCompletion = form.tasksNotSubmittable;

        this.hasCompletionPrompt = form.useCustomCompletionMessage;

        this.completionPrompt = form.customCompletionMessage;

        final FormCache formCache = FormCache.instance;

        File formFile;

        try {

            // The form file is named by the form id plus the cache's file extension; a missing
            // file becomes an UnknownFormException with a localized message.
            formFile = ResourceFileManager.findResourceFile(formId.toString() + formCache.fileExtension);

        } catch (FileNotFoundException ex) {

            throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, formId));
        }

        // The copy takes .html in place of .htmlform, e.g. abc.htmlform is copied to abc.html, and
        // any earlier copy is deleted first.
        final File htmlFile = new File(formFile.getPath().replace(".htmlform", ".html"));

        if (htmlFile.exists()) {
            htmlFile.delete();
        }

        AppFiles.copyFile(formFile, htmlFile);

        ((WebView) this.findViewById(R.id.task_viewer)).loadUrl("file:///" + htmlFile);
    }

    /**
     * Called by the HTML form.
     *
     * @param message the JSON message describing the action.
     */
    @JavascriptInterface
    public void callHost(final String message) {

        // The WebView calls this on its own bridge thread. Each message gets its own
        // HostCallRunnable on the cached pool, so messages may be handled concurrently and finish
        // in any order.
        this.executor.execute(new HostCallRunnable(this, message));
    }

    /**
     * Gets shared storage values.
     *
     * @return the shared storage values
     */
    public JSONArray getSharedStorageValues() {

        final JSONArray sharedStorageValues = new JSONArray();

        final HashMap<String, String> values = new HashMap<>();

        // All default shared preferences are read and then filtered by prefix.
        final Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getAll();

        final AccountCredentials accountCredentials = CredentialsManager.instance.credentials;

        // Shared storage keys are prefixed with the account name.
        if (accountCredentials != null) {

            for (String key : preferences.keySet()) {

                // Keys have the form SharedStorage_<account>_<key> and the prefix is stripped,
                // e.g. for account "a", "SharedStorage_a_theme" is returned as "theme". Without
                // credentials the array is empty.
                if (key.startsWith("SharedStorage_" + accountCredentials.account.name + "_")) {

                    // The value's toString is used, so non-string preferences come back as text.
                    values.put(key.substring(("SharedStorage_" + accountCredentials.account.name + "_").length()),
                            preferences.get(key).toString());
                }
            }
        }

        // HashMap iteration order is unspecified, so the order of entries in the array is not
        // stable.
        for (Map.Entry<String, String> keyValue : values.entrySet()) {

            try {

                final JSONObject keyValueObject = new JSONObject();

                keyValueObject.put("key", keyValue.getKey());

                keyValueObject.put("value", keyValue.getValue());

                sharedStorageValues.put(keyValueObject);

            } catch (JSONException ex) {

                FileLogger.log(null, LogSeverity.Warning, ex, "An error occurred while reading the shared storage values.", null);
            }
        }

        return sharedStorageValues;
    }

    /**
     * Function to open a new location browser and request a location
     */
    public final void startLocationPicker() {

        // From API level M, the fine location permission is checked at run time. When it is
        // missing it is requested, and onRequestPermissionsResult calls this method again once it
        // is granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_PICK_LOCATION);

        } else {

            final Intent selectLocationActivity = new Intent(this, SelectLocationActivity.class);

            // InitialLatitude - string
            // InitialLongitude - string
            // InitialLocationType - int
            selectLocationActivity.putExtra("InitialLocationType", this.initialLocationType);

            // Type 2 joins the non-null parts, each followed by a space, into one address. Any
            // other type needs exactly two parts, used as latitude and longitude strings; any
            // other count sends neither extra.
            if (this.initialLocationType == 2) {

                // InitialAddress - string
                if ((this.initialLocationParts != null) && (this.initialLocationParts.size() > 0)) {

                    final StringBuilder address = new StringBuilder();

                    for (String value : this.initialLocationParts) {

                        if (value != null) {

                            address.append(value).append(" ");
                        }
                    }

                    selectLocationActivity.putExtra("InitialAddress", address.toString());
                }

            } else {

                if ((this.initialLocationParts != null) && (this.initialLocationParts.size() == 2)) {

                    selectLocationActivity.putExtra("InitialLatitude", this.initialLocationParts.get(0));

                    selectLocationActivity.putExtra("InitialLongitude", this.initialLocationParts.get(1));
                }
            }

            // PredefinedLatitude - string
            // PredefinedLongitude - string
            // PredefinedLocationType - int
            selectLocationActivity.putExtra("PredefinedLocationType", this.predefinedLocationType);

            // Unlike the initial location, an empty predefined list still sends PredefinedAddress,
            // as an empty string.
            if (this.predefinedLocationType == 2) {

                // PredefinedAddress - string
                if (this.predefinedLocationParts != null) {

                    final StringBuilder address = new StringBuilder();

                    for (String value : this.predefinedLocationParts) {

                        if (value != null) {

                            address.append(value).append(" ");
                        }
                    }

                    selectLocationActivity.putExtra("PredefinedAddress", address.toString());
                }

            } else {

                if ((this.predefinedLocationParts != null) && (this.predefinedLocationParts.size() == 2)) {

                    selectLocationActivity.putExtra("PredefinedLatitude", this.predefinedLocationParts.get(0));

                    selectLocationActivity.putExtra("PredefinedLongitude", this.predefinedLocationParts.get(1));
                }
            }

            // ReadOnly - boolean
            selectLocationActivity.putExtra("ReadOnly", this.readOnly);

            // The result returns as PICK_LOCATION_REQUEST in onActivityResult.
            this.startActivityForResult(selectLocationActivity, PICK_LOCATION_REQUEST);
        }
    }

    /**
     * Open a new (external) camera and request a picture.
     */
    public final void startCameraCapture() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);

        } else {

            // Allows a file Uri to be handed to the camera application.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // StrictMode.setVmPolicy replaces the VM policy for the whole process, not just for
            // this capture.
            StrictMode.setVmPolicy(builder.build());

            // Get a file name to save the picture
            final File photoFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/camera_img.jpg");

            // The camera writes to one fixed file, camera_img.jpg in the app's external pictures
            // directory. onActivityResult reads and deletes it at that same path, so a second
            // capture made before then overwrites the first.
            final Intent captureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

            this.startActivityForResult(captureFromCamera, PICK_FROM_CAMERA_REQUEST);
        }
    }

    /**
     * Request the current device location.
     */
    public final void fetchCurrentLocation() {

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            // If this is denied, onRequestPermissionsResult answers with error true and zero
            // coordinates.
            this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_CURRENT_LOCATION);

        } else {

            // The fetch is posted to the UI thread because new Handler() binds to the current
            // thread's looper, and the executor threads that call this have none.
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Either callback answers the form: onLocationLost with zero coordinates and
                    // error true, onLocationChanged with the fix and error false.
                    LocationFetcher.fetchLocation(TaskActivity.this, new Handler(), new LocationCallback() {

                        @Override
                        public void onLocationLost() {

                            TaskActivity.this.sendCurrentLocationResponse(0.0, 0.0, true, "No location available");
                        }

                        @Override
                        public void onLocationChanged(final Location location) {

                            TaskActivity.this.sendCurrentLocationResponse(location.getLatitude(), location.getLongitude(), false, "");
                        }
                    }, 10000L);
                }
            });
        }
    }

    /**
     * Sent a location response 'back' to the HTML form.
     */
    public final void sendLocationResponse(final double latitude, final double longitude, final boolean userCancelled, final boolean error, final String reason) {

        // Answers the PickLocation request with the stored callback and user state; a cancelled
        // picker and a refused permission both send userCancelled true, zero coordinates and error
        // false.
        try {

            // latitude - double
            // longitude - double
            // userCancelled - boolean
            // error - boolean
            // reason - string
            final JSONObject okvp = new JSONObject();

            okvp.put("latitude", latitude);

            okvp.put("longitude", longitude);

            okvp.put("userCancelled", userCancelled);

            okvp.put("error", error);

            okvp.put("reason", reason);

            this.invokeResponseScript(this.pickLocationCallback, this.pickLocationUserState, okvp);

        } catch (JSONException ex) {

            FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while notifying the HTML form", null);
        }
    }

    /**
     * Sent current location response.
     */
    public final void sendCurrentLocationResponse(final double latitude, final double longitude, final boolean error, final String reason) {

        try {

            // latitude - double
            // longitude - double
            // error - boolean
            // reason - string
            final JSONObject okvp = new JSONObject();

            okvp.put("latitude", latitude);

            okvp.put("longitude", longitude);

            okvp.put("error", error);

            okvp.put("reason", reason);

            this.invokeResponseScript(this.currentLocationCallback, this.currentLocationUserState, okvp);

        } catch (JSONException ex) {

            FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while notifying the HTML form", null);
        }
    }

    /**
     * Sends a response to the given callback of the HTML form.
     */
    public final void invokeResponseScript(final String callback, final String userState, final JSONObject response) {

        FileLogger.log(null, LogSeverity.Trace, "invokeResponseScript for callback " + userState, null);

        try {

            // The reply wraps userState and response into one object, e.g.
            // {"userState":"u1","response":{...}}. A null response leaves that key out, and a null
            // userState is dropped because org.json removes keys set to null.
            final JSONObject result = new JSONObject();

            result.put("userState", userState);

            if (response != null) {

                result.put("response", response);
            }

            // The object is serialized to JSON text and passed as the only argument, so the script
            // becomes callback({...}).
            this.runScript(callback, BaseApplication.objectMapper.writeValueAsString(result));

        } catch (Exception ex) {

            FileLogger.logError(ex, "Error invoking response script: " + callback + " " + userState + " " + response.toString());
        }
    }

    /**
     * Calls the given Javascript function with the given arguments.
     */
    public final void runScript(final String function, final String... args) {

        // Can be called from any thread; the script is built and run on the UI thread, where
        // WebView calls must happen.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final WebView webView = (WebView) TaskActivity.this.findViewById(R.id.task_viewer);

                final StringBuilder script = new StringBuilder("javascript:");

                script.append(function);

                script.append("(");

                // Arguments are inserted as they are and separated by ", ", so each must already
                // be valid JavaScript; e.g. runScript("f", "1", "{}") runs javascript:f(1, {}).
                for (int i = 0; i < args.length; i++) {

                    script.append(args[i]);

                    if (i + 1 < args.length) {

                        script.append(", ");
                    }
                }

                final String scriptText = script.append(")").toString();

                // The WebView cache, including its disk files, is cleared before every script
                // call.
                webView.clearCache(true);

                // evaluateJavascript is available from KITKAT; older versions load the javascript:
                // URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    webView.evaluateJavascript(scriptText, null);

                } else {

                    webView.loadUrl(scriptText);
                }
            }
        });
    }

    /**
     * Shows the dialog panel with up to three buttons.
     */
    public final void showDialog(final String message, final String leftText, final Runnable leftAction,
                                 final String middleText, final Runnable middleAction,
                                 final String rightText, final Runnable rightAction) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final TaskActivity activity = TaskActivity.this;

                // Navigation is turned off before the panel appears; this method never turns it
                // back on.
                activity.navigationEnabled = false;

                final FrameLayout dialogPanel = (FrameLayout) activity.findViewById(R.id.dialog_panel);

                final TextView dialogText = (TextView) TaskActivity.this.findViewById(R.id.dialog_text);

                final TextView leftButton = (TextView) TaskActivity.this.findViewById(R.id.dialog_left_button);

                final TextView middleButton = (TextView) TaskActivity.this.findViewById(R.id.dialog_middle_button);

                final TextView rightButton = (TextView) TaskActivity.this.findViewById(R.id.dialog_right_button);

                dialogText.setText(message);

                // A null text hides that slot, so the same panel serves zero to three buttons.
                TaskActivity.setupDialogButton(TaskActivity.this, dialogPanel, leftButton, leftText, leftAction);

                TaskActivity.setupDialogButton(TaskActivity.this, dialogPanel, middleButton, middleText, middleAction);

                TaskActivity.setupDialogButton(TaskActivity.this, dialogPanel, rightButton, rightText, rightAction);

                dialogPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the given dialog button, or hides it when it has no text.
     */
    public static void setupDialogButton(final TaskActivity taskActivity, final FrameLayout dialogPanel,
                                         final TextView button, final String text, final Runnable action) {

        if (text != null) {

            button.setText(text);

            // Each visible button gets a new DismissClickListener holding the activity, panel and
            // action, which replaces any listener left from an earlier dialog.
            button.setOnClickListener(new DismissClickListener(taskActivity, dialogPanel, action));

            button.setVisibility(View.VISIBLE);

        } else {

            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shrink the specified bitmap to the specified size.
     */
    public final Bitmap scaleBitmap(final Bitmap scaleBitmap, final int maxWidth, final int maxHeight) {

        // Determine the constrained dimension, which determines both dimensions.
        int width;
        int height;

        // The smaller limit becomes the width and the larger the height, a portrait box; e.g.
        // limits 1024 and 768 give width 768 and height 1024.
        if (maxWidth < maxHeight) {
            height = maxHeight;
            width = maxWidth;
        } else {
            height = maxWidth;
            width = maxHeight;
        }

        // Respect image aspect ratio.
        if (scaleBitmap.getWidth() > scaleBitmap.getHeight()) {
            // For a landscape source the box is turned; e.g. a 4000x3000 image with limits 1024
            // and 768 becomes exactly 1024x768. The output always has the box's exact dimensions.
            final int temp = width;
            width = height;
            height = temp;
        }

        // Filtering is on; an image smaller than the box is scaled up to it.
        return Bitmap.createScaledBitmap(scaleBitmap, width, height, true);
    }

    /**
     * Decodes the given stream into a bitmap and closes the stream.
     */
    private static Bitmap decodeStreamAndClose(final InputStream inputStream, final BitmapFactory.Options options) throws IOException {

        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        // The stream is closed either way, so each pass needs a newly opened stream.
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Resolves local resources requested by the WebView.
     *
     * @param webView the WebView that is initiating the request.
     * @param url     the url to be handled.
     * @return the response for the resource, or the given response if it
     * cannot be resolved.
     */
    public static WebResourceResponse resolveLocalResource(TaskActivity taskActivity, final WebView webView, final String url,
                                                           WebResourceResponse webResourceResponse) {

        // Returns the given response unchanged unless a local file is found to replace it.
        String path = url;

        try {

            if (path.contains("?")) {
                path = path.substring(0, path.indexOf("?"));
            }

            final URI uri = URI.create(path);

            // Only file URIs are handled; any other scheme returns the given response.
            if (uri.getScheme().equals("file")) {

                final File sourceFile = new File(uri);

                String fileName;

                // A missing file may differ only in letter case. The first file in the same
                // directory whose name matches ignoring case, is an image and loads through
                // loadImageResponse becomes the response.
                if (!sourceFile.exists()) {

                    fileName = sourceFile.getName();

                    final File parentFile = sourceFile.getParentFile();

                    // Look for a file whose name differs only in case.
                    for (final File file : parentFile.listFiles()) {
                        if (file.getName().equalsIgnoreCase(fileName)) {

                            final String fileLower = fileName.toLowerCase(Locale.ENGLISH);

                            // Only these image extensions are substituted; other case mismatches
                            // still return the given response.
                            boolean isImage = fileLower.endsWith(".png") || fileLower.endsWith(".jpg") || fileLower.endsWith(".jpeg")
                                    || fileLower.endsWith(".bmp") || fileLower.endsWith(".gif");

                            if (isImage) {

                                final WebResourceResponse imageResponse = taskActivity.loadImageResponse(webView, file.getName());

                                if (imageResponse != null) {
                                    webResourceResponse = imageResponse;
                                    break;
                                }

                            }
                        }
                    }
                } else if (sourceFile.getAbsolutePath().contains(new File(ResourceFileManager.getWorkDir(), "Images").getPath())) {

                    // Such files are served as image/jpeg whatever their extension, and a decoding
                    // failure returns null rather than the given response.
                    try {
                        // Images in the work directory are stored encrypted
                        // and Base64 encoded.

                        final ByteArrayInputStream resultBis = new ByteArrayInputStream(Base64.decode(AppFiles.readText(sourceFile), Base64.DEFAULT));

                        webResourceResponse = new WebResourceResponse("image/jpeg", "UTF-8", resultBis);

                    } catch (final Exception ex) {
                        FileLogger.log(null, LogSeverity.Error, ex, "Error decrypting image file", null);
                        webResourceResponse = null;
                    }
                }
            }

        } catch (final Exception ex) {
            // A URI that cannot be parsed, e.g. one containing spaces, is logged and the given
            // response is returned.
            FileLogger.logError(ex, "Unable to parse uri: " + path + ".  File name must match case.");
        }

        return webResourceResponse;
    }

    /**
     * Loads the named resource image and returns it as a PNG response for the
     * WebView.
     */
    public final WebResourceResponse loadImageResponse(final WebView webView, final String filename) {

        WebResourceResponse webResourceResponse = null;

        try {

            BitmapDrawable drawable = null;

            final Context context = webView.getContext();

            // Only names that ResourceFileManager knows are tried; a missing file is ignored and
            // null is returned.
            if (ResourceFileManager.hasResourceWithExtension(filename)) {

                try {

                    final File imageFile = ResourceFileManager.findResourceFile(filename);

                    final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());

                    drawable = new BitmapDrawable(context.getResources(), bitmap);

                } catch (FileNotFoundException e) {

                    // Ignore
                }
            }

            if (drawable != null) {

                // Convert to image with same dimensions as input
                final Bitmap bitmap = drawable.getBitmap();

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Whatever the source format, the image is re-encoded as lossless PNG at its
                // original size.
                bitmap.compress(CompressFormat.PNG, 100, baos);

                final byte[] imageInBytes = baos.toByteArray();

                final ByteArrayInputStream image = new ByteArrayInputStream(imageInBytes);

                webResourceResponse = new WebResourceResponse("image/png", "UTF-8", image);
            }

        } catch (final Exception ex) {
            // Any failure, such as a file that decodes to no bitmap, yields null, so
            // resolveLocalResource keeps looking.
            webResourceResponse = null;
        }

        return webResourceResponse;
    }

    /**
     * Copies the attachment image to the images directory and sends its url
     * and dimensions to the HTML form.
     */
    public static void exportAttachmentImage(final TaskActivity taskActivity, final int attachmentId, final String callback,
                                             final String userState) throws Exception {

        final File attachmentFile = taskActivity.task.getCurrentWorkingTask().data.getAttachment(attachmentId).file;

        // Exports go to the Images folder, whose files resolveLocalResource decodes when the
        // WebView loads them.
        final File imagesDirectory = new File(ResourceFileManager.getWorkDir(), "Images");

        if (!imagesDirectory.exists()) {

            imagesDirectory.mkdir();
        }

        final File imageFile = new File(imagesDirectory, attachmentFile.getName());

        final String extension = AppFiles.getExtension(imageFile.getName());

        // The suffix is a timestamp to the second plus the original extension, so exports made in
        // different seconds, e.g. before and after RotateImage, get different file names.
        final String suffix = String.format(".%1$s%2$s", new DateTime().toString(DateTimeFormat.forPattern("yyyyMMddHHmmss")), extension);

        final String exportPath = AppFiles.changeExtension(imageFile.getPath(), suffix);

        final File exportFile = new File(exportPath);

        AppFiles.copyFile(attachmentFile, exportFile);

        // A file that cannot be decoded as an image is reported with width and height 0 instead of
        // failing; other errors propagate to HostCallRunnable's handler.
        final Bitmap bitmap = BitmapFactory.decodeFile(exportFile.getPath());

        final JSONObject imageResult = new JSONObject();

        imageResult.put("imageUrl", exportFile.getPath());

        imageResult.put("width", bitmap != null ? bitmap.getWidth() : 0);

        imageResult.put("height", bitmap != null ? bitmap.getHeight() : 0);

        taskActivity.invokeResponseScript(callback, userState, imageResult);
    }

    /**
     * Queries the rows and creates JSON column values.
     *
     * @param db        the database.
     * @param statement the query statement.
     * @throws JSONException the JSON exception.
     */
    public static JSONArray queryRows(final TaskActivity taskActivity, final SQLiteDatabase db, final String statement) throws JSONException {

        // rows - array
        // * column - object
        final JSONArray rows = new JSONArray();

        // The statement runs exactly as given, with no bind arguments.
        final Cursor cursor = db.rawQuery(statement, null);

        while (cursor.moveToNext()) {

            final JSONObject rowObject = new JSONObject();

            // Each row becomes an object keyed by column name, so a repeated column name keeps
            // only the last column's value.
            for (int i = 0; i < cursor.getColumnCount(); i++) {

                if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {

                    // BLOBs become Base64 text with line breaks, floats are narrowed to float,
                    // integers are kept as long, and SQL NULL leaves the key out because org.json
                    // drops null values.
                    rowObject.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.DEFAULT));

                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {

                    rowObject.put(cursor.getColumnName(i), Float.valueOf(cursor.getFloat(i)));

                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {

                    rowObject.put(cursor.getColumnName(i), cursor.getLong(i));

                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_NULL) {

                    rowObject.put(cursor.getColumnName(i), null);

                } else {

                    rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }

            rows.put(rowObject);
        }

        cursor.close();

        return rows;
    }

    /**
     * Executes the update (or DML statement).
     *
     * @param db            the database.
     * @param statementText the statement text.
     */
    public static int executeUpdate(TaskActivity taskActivity, final SQLiteDatabase db, final String statementText) {

        final int rowsAffected;

        // The statement runs in a transaction that is committed only if both execSQL and the count
        // succeed; any failure rolls it back and propagates to ExecuteSql's catch.
        db.beginTransaction();

        try {

            db.execSQL(statementText);

            // changes() gives the rows changed by the most recent INSERT, UPDATE or DELETE on this
            // connection, e.g. 3 for an UPDATE matching 3 rows.
            final Cursor cursor = db.rawQuery("SELECT changes()", null);

            if (cursor.moveToFirst()) {

                rowsAffected = cursor.getInt(0);

            } else {

                rowsAffected = 0;
            }

            cursor.close();

            db.setTransactionSuccessful();

        } finally {

            db.endTransaction();
        }

        return rowsAffected;
    }

    /**
     * Sets up the WebView and loads the form given by the intent.
     */
    public static void initWebView(final TaskActivity taskActivity) {

        final WebView webView = (WebView) taskActivity.findViewById(R.id.task_viewer);

        final WebSettings settings = webView.getSettings();

        // JavaScript must be on for the form and the bridge. Caching and form-data saving are off,
        // so each load reads the freshly copied file and the WebView keeps no entered values.
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setSaveFormData(false);

        webView.clearFormData();

        webView.setWebViewClient(new TaskWebViewClient(taskActivity));

        // Exposes callHost, the method marked @JavascriptInterface, to page scripts under the name
        // NativeHostProxy.
        webView.addJavascriptInterface(taskActivity, "NativeHostProxy");

        webView.setOnTouchListener(new TouchBlockListener(taskActivity));

        try {

            final Intent intent = taskActivity.getIntent();

            // The form id comes from the same FormId extra that LoadTaskAsyncTask used; a failure
            // such as an unknown form is only logged.
            if (intent != null) {

                taskActivity.loadForm((UUID) intent.getSerializableExtra("FormId"));
            }

        } catch (Exception ex) {

            FileLogger.log(null, LogSeverity.Error, ex, null, null);
        }
    }

    public static void notifyUiUpdate(final TaskActivity taskActivity) {

        // These helpers post prebuilt runnables to the UI thread, so HostCallRunnable can call
        // them from its background thread.
        taskActivity.runOnUiThread(new HideStatusPanelRunnable(taskActivity));
    }

    public static void hideDialog(final TaskActivity taskActivity) {

        taskActivity.runOnUiThread(new HideDialogRunnable(taskActivity));
    }

    public static void setNavButtonAction(final TaskActivity taskActivity, final Button button, final String action) {

        taskActivity.runOnUiThread(new TaskButtonUpdater(taskActivity, action, button));
    }

    public static Runnable createCallbackRunnable(final TaskActivity taskActivity, final String callback,
                                                  final String userState, final JSONObject button) {

        return new ResultDispatchRunnable(taskActivity, callback, userState, button);
    }

    /**
     * Applies the data to the matching task form and saves the navigation
     * history of the task that owns it.
     */
    public static void updateTaskData(final TaskActivity taskActivity, final JSONObject data, final JSONObject navigationHistory) throws Exception {

        Task owningTask = null;

        // data must carry the form's id as a UUID string under "id"; a missing or malformed id
        // throws to the caller.
        final UUID formId = UUID.fromString(data.get("id").toString());

        final Iterator<Task> iterator = ((Application) BaseApplication.appContext).taskManager.getTasks().iterator();

        WorkingTask taskForm = null;

        // Every working task of every task is scanned. break leaves only the inner loop, so a
        // later match in another task replaces an earlier one.
        while (iterator.hasNext()) {

            for (WorkingTask candidate : iterator.next().workingTasks) {

                if (candidate.data.id.equals(formId)) {

                    taskForm = candidate;
                    break;
                }
            }
        }

        // When no form matches, nothing is applied or saved and no error is raised.
        if (taskForm != null) {

            taskForm.applyJson(data);

            final TaskManager taskManager = ((Application) BaseApplication.appContext).taskManager;

            // The owning task is found by the same id in a second scan, and its navigation history
            // is replaced with the one from the message.
            final UUID ownerFormId = UUID.fromString(data.get("id").toString());

            for (Task candidateTask : taskManager.getTasks()) {

                for (WorkingTask candidate : candidateTask.workingTasks) {

                    if (candidate.data.id.equals(ownerFormId)) {

                        owningTask = candidateTask;
                        break;
                    }
                }
            }

            owningTask.saveNavigationHistory(new NavigationHistory(navigationHistory));
        }
    }

    // endregion Methods

    // region Event Handlers

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Unless the DeveloperModeActive setting is on, FLAG_SECURE blocks screenshots and hides
        // the content from the recent-apps preview.
        if (!SettingsStore.getInstance().getBoolean("DeveloperModeActive", false)) {

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.setContentView(R.layout.activity_task);

        // Devices whose smallest width is under 600dp are locked to portrait, in either direction
        // as the sensor reports.
        if (this.getResources().getConfiguration().smallestScreenWidthDp < 600) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The listener does nothing on visibility changes; the returned Unregistrar is kept so
        // onDestroy can remove it.
        this.keyboardListener = KeyboardVisibilityEvent.INSTANCE.registerEventListener(this, new KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(final boolean isOpen) {
            }
        });

        // The task is found or created off the UI thread, and the WebView is set up only
        // afterwards in onPostExecute, so the page loads only after the lookup has run.
        new LoadTaskAsyncTask().execute();
    }

    @Override
    public void onDestroy() {

        this.keyboardListener.unregister();

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // As on the other screens, asks here whether the password must be entered again.
        ((Application) this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();

        // After the activity stops, the page's saveState function is called with no arguments;
        // runScript posts the call to the UI thread.
        this.runScript("saveState");
    }

    @Override
    public void onBackPressed() {

        try {

            // The save prompt appears only for a submittable form when credentials are present;
            // otherwise back behaves normally. Save starts saving and leaves, Discard also
            // abandons and deletes the task, and Cancel is given no action.
            if (!((Form) this.task.getCurrentWorkingTask().getCachedTask()).tasksNotSubmittable && CredentialsManager.instance.hasCredentials()) {

                this.showDialog(this.getString(R.string.task_save_progress_prompt),
                        this.getString(R.string.task_save_progress_save), new Runnable() {

                            @Override
                            public void run() {

                                // TaskActivity.super.onBackPressed calls AppCompatActivity's
                                // handler and bypasses this override, so the prompt is not shown
                                // again.
                                TaskActivity.this.task.startSaving();

                                TaskActivity.super.onBackPressed();
                            }
                        },
                        this.getString(R.string.task_save_progress_discard), new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    TaskActivity.this.task.startSaving();

                                    // Discard still calls startSaving before abandon and delete; a
                                    // save failure is logged, and the activity leaves anyway.
                                    TaskActivity.this.task.abandon();

                                    TaskActivity.this.task.delete();

                                } catch (FailedToSaveTaskException ex) {

                                    FileLogger.logError(ex);
                                }

                                TaskActivity.super.onBackPressed();
                            }
                        },
                        this.getString(R.string.dialog_cancel_button_text), null);

            } else {

                super.onBackPressed();
            }

        } catch (UnknownFormException | XmlPullParserException | IOException ex) {

            FileLogger.logError(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since each request here asks for one permission; an
        // empty array, as on an interrupted request, counts as denied.
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (requestCode == REQUEST_PERMISSION_CALL) {

            if (granted) {

                // The number saved by the Call action is dialled once permission is granted; a
                // denial sends nothing back.
                this.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + this.phoneNumber)));
            }

        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {

            if (granted) {

                // A denied camera permission sends nothing back, so the form's Camera callback is
                // not answered.
                this.startCameraCapture();
            }

        } else if (requestCode == REQUEST_PERMISSION_CURRENT_LOCATION) {

            if (granted) {

                this.fetchCurrentLocation();

            } else {

                this.sendCurrentLocationResponse(0.0, 0.0, true, "No location available");
            }

        } else if (requestCode == REQUEST_PERMISSION_PICK_LOCATION) {

            if (granted) {

                this.startLocationPicker();

            } else {

                this.sendLocationResponse(0.0, 0.0, true, false, "");
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        FileLogger.log(null, LogSeverity.Information, "onActivityResult " + requestCode + " " + resultCode, null);

        // rotation and sampleSize are shared by the camera and gallery branches; only the camera
        // branch applies rotation.
        int rotation = 0;

        int sampleSize = 1;

        if (requestCode == PICK_FROM_CAMERA_REQUEST) {

            try {

                // A cancelled capture, or no pending callback, does nothing and leaves the
                // callback and the photo file in place.
                if (resultCode == RESULT_OK && this.cameraCallback != null) {

                    final File photoFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/camera_img.jpg");

                    // EXIF orientation decides the extra rotation; unknown or mirrored values
                    // leave it at 0.
                    final int orientation = new ExifInterface(photoFile.getAbsolutePath())
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                        rotation = 180;

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                        rotation = 90;

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

                        rotation = 270;
                    }

                    final BitmapFactory.Options bounds = new BitmapFactory.Options();

                    bounds.inJustDecodeBounds = true;

                    // This first pass reads only the image dimensions into bounds.
                    TaskActivity.decodeStreamAndClose(this.getContentResolver().openInputStream(Uri.fromFile(photoFile)), bounds);

                    int width = this.cameraResolutionX;

                    int height = this.cameraResolutionY;

                    if (width == -1 || height == -1) {

                        width = bounds.outWidth;

                        height = bounds.outHeight;
                    }

                    // sampleSize doubles while another halving still keeps both sides at or above
                    // the target. E.g. 4000x3000 with target 1000x750 goes 1 to 2 to 4 and stops,
                    // since 4000/4/2 = 500 < 1000; the decoder then produces 1000x750.
                    while ((bounds.outWidth / sampleSize / 2 >= width) && (bounds.outHeight / sampleSize / 2 >= height)) {

                        sampleSize *= 2;
                    }

                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inSampleSize = sampleSize;

                    // The subsampled image is fitted exactly to the box by scaleBitmap before the
                    // EXIF rotation is applied.
                    Bitmap bitmap = this.scaleBitmap(TaskActivity.decodeStreamAndClose(
                            this.getContentResolver().openInputStream(Uri.fromFile(photoFile)), options), width, height);

                    if (rotation != 0) {

                        final Matrix matrix = new Matrix();

                        matrix.postRotate(rotation);

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // Encoded as JPEG at quality 70; the bytes become a new attachment, and the
                    // form receives its id and file path.
                    if (bitmap.compress(CompressFormat.JPEG, 70, stream)) {

                        final FormFile attachment = this.task.getCurrentWorkingTask().saveAttachment(stream.toByteArray());

                        final JSONObject imageResult = new JSONObject();

                        imageResult.put("attachmentId", attachment.id);

                        imageResult.put("fileName", attachment.file.getPath());

                        this.invokeResponseScript(this.cameraCallback, this.cameraUserState, imageResult);
                    }

                    stream.flush();

                    stream.close();

                    // The callback and user state are cleared and the photo deleted once handled,
                    // so a later result without a new Camera request is ignored.
                    this.cameraCallback = null;

                    this.cameraUserState = null;

                    photoFile.delete();
                }

            } catch (IOException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while rerieving the captured image", null);

            } catch (GeneralSecurityException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while rerieving the captured image", null);

            } catch (JSONException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while notifying the HTML form", null);
            }

        } else if (requestCode == PICK_LOCATION_REQUEST) {

            if (resultCode == RESULT_OK) {

                // Missing extras default to 0.0; any result other than OK is reported as
                // cancelled.
                this.sendLocationResponse(data.getDoubleExtra("Latitude", 0.0), data.getDoubleExtra("Longitude", 0.0), false, false, "");

            } else {

                this.sendLocationResponse(0.0, 0.0, true, false, "");
            }

        } else if (requestCode == PICK_FROM_GALLERY_REQUEST) {

            try {

                if (resultCode == RESULT_OK && this.galleryCallback != null) {

                    // This mirrors the camera branch but reads from the returned content URI,
                    // applies no EXIF rotation and deletes nothing.
                    final Uri imageUri = data.getData();

                    final BitmapFactory.Options bounds = new BitmapFactory.Options();

                    bounds.inJustDecodeBounds = true;

                    TaskActivity.decodeStreamAndClose(this.getContentResolver().openInputStream(imageUri), bounds);

                    int width = this.galleryResolutionX;

                    int height = this.galleryResolutionY;

                    if (width == -1 || height == -1) {

                        width = bounds.outWidth;

                        height = bounds.outHeight;
                    }

                    while ((bounds.outWidth / sampleSize / 2 >= width) && (bounds.outHeight / sampleSize / 2 >= height)) {

                        sampleSize *= 2;
                    }

                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inSampleSize = sampleSize;

                    final Bitmap bitmap = this.scaleBitmap(TaskActivity.decodeStreamAndClose(
                            this.getContentResolver().openInputStream(imageUri), options), width, height);

                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    if (bitmap.compress(CompressFormat.JPEG, 70, stream)) {

                        final FormFile attachment = this.task.getCurrentWorkingTask().saveAttachment(stream.toByteArray());

                        final JSONObject imageResult = new JSONObject();

                        imageResult.put("attachmentId", attachment.id);

                        imageResult.put("fileName", attachment.file.getPath());

                        this.invokeResponseScript(this.galleryCallback, this.galleryUserState, imageResult);
                    }

                    stream.flush();

                    stream.close();

                    this.galleryCallback = null;

                    this.galleryUserState = null;
                }

            } catch (IOException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while rerieving the captured image", null);

            } catch (GeneralSecurityException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while rerieving the captured image", null);

            } catch (JSONException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while notifying the HTML form", null);
            }

        } else if (requestCode == CREATE_SIGNATURE_REQUEST && resultCode == RESULT_OK) {

            // Only RESULT_OK is handled for signatures; a cancelled capture sends nothing back.
            try {

                final String callback = this.signatureCallback;

                final String userState = this.signatureUserState;

                final JSONObject signatureResult = new JSONObject();

                // The bytes from the Signature extra are returned Base64 encoded; Base64.DEFAULT
                // inserts line breaks, which the form receives as part of the string.
                signatureResult.put("signature", Base64.encodeToString(data.getByteArrayExtra("Signature"), Base64.DEFAULT));

                this.invokeResponseScript(callback, userState, signatureResult);

            } catch (JSONException ex) {

                FileLogger.log(null, LogSeverity.Error, ex, "An error occurred while notifying the HTML form", null);
            }
        }
    }

    /**
     * Left navigation button tapped.
     *
     * @param buttonView the button view.
     */
    public void leftNavigationButtonTapped(final View buttonView) {

        this.runScript("leftNavButtonTapped");
    }

    /**
     * Right navigation button tapped.
     *
     * @param buttonView the button view.
     */
    public void rightNavigationButtonTapped(final View buttonView) {

        // When the last SetRightNavButtonAction was Finish and confirmCompletion is set, the
        // activity closes directly without consulting the page.
        if (this.rightButtonFinishes) {

            this.finish();

        } else {

            this.runScript("rightNavButtonTapped");
        }
    }

    // endregion Event Handlers

    // region Classes

    /**
     * Finds or creates the task for the requested form in the background.
     */
    public class LoadTaskAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            boolean saved = false;

            try {

                // FormId selects the form type. The optional InitialData is JSON text that seeds a
                // new task and, when present, forces a fresh one.
                UUID tmpFormTypeId = (UUID) getIntent().getSerializableExtra("FormId");

                JSONObject initialData = null;

                if (getIntent().hasExtra("InitialData")) {

                    String initialDataString = getIntent().getStringExtra("InitialData");

                    initialData = new JSONObject(initialDataString);
                }

                final AccountCredentials accountCredentials = CredentialsManager.instance.credentials;

                for (Task nextTask : ((Application) getApplication()).taskManager.getTasks()) {

                    // Only the first task with this form type is considered, since the loop breaks
                    // after handling it.
                    if (nextTask.formTypeId != null && nextTask.formTypeId.equals(tmpFormTypeId)) {

                        FileLogger.log(null, LogSeverity.Trace, "Found task: " + nextTask.taskId.toString(), null);

                        // The task is resumed only for an account with a non-empty name, no
                        // initial data and a submittable form; otherwise it is abandoned and
                        // deleted, and a new task is created below.
                        if (accountCredentials != null && !AppFiles.isNullOrEmpty(accountCredentials.account.name) && initialData == null && !((Form) nextTask.getCurrentWorkingTask().getCachedTask()).tasksNotSubmittable) {

                            task = nextTask;

                        } else {

                            nextTask.abandon();
                            nextTask.delete();

                        }
                        break;
                    }
                }

                // task is the activity's field; it is set here on the background thread and read
                // after onPostExecute.
                if (task == null) {

                    TaskManager taskManager = ((Application) getApplication()).taskManager;

                    taskManager.getTasks();

                    final Task newTask = new Task(tmpFormTypeId, false, initialData);

                    taskManager.addTask(newTask);

                    task = newTask;

                    FileLogger.log(null, LogSeverity.Trace, "Created task: " + task.taskId.toString(), null);
                }

                saved = true;

            } catch (Exception ex) {

                FileLogger.logError(ex);
            }

            return saved;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Runs on the UI thread and sets up the WebView whatever the result; after a failure,
            // task is left as it was.
            TaskActivity.initWebView(TaskActivity.this);

        }
    }

    // endregion Classes

}
