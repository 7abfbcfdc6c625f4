/*
 * Handles one message from the HTML form's JavaScript bridge on the activity's background
 * executor. The JSON message names an action, optional parameters and an opaque userState; a
 * switch sends the action to task, dialog, media, location, database, picker and navigation
 * helpers, most of them static methods on TaskActivity. Replies go back asynchronously through
 * TaskActivity.invokeResponse to the callback named in the parameters, carrying the same userState
 * so the form can match them. UI work is posted to the UI thread by those helpers or by the small
 * Runnable classes built here. Any uncaught exception is logged and shown in a one-button dialog.
 */
package com.renvaro.selfservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.renvaro.business.tasks.exceptions.FailedToCreateTaskException;
import com.renvaro.business.tasks.exceptions.FailedToOpenTaskException;
import com.renvaro.selfservice.b3living.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import app.dialog.BaseApplication;
import app.resources2.ConnectionState;
import app.resources2.RemoteConnectionState;
import app.resources2.SharedStorage;
import app.auth.account.CredentialsManager;
import app.xmldata.DataTree;
import app.xmldata.XmlItemList;
import app.task.requests.SendRequest;
import app.task.EventCallback;
import app.task.TaskEventManager;
import app.task.navigation.NavigationHistory;
import app.signature.Signature;
import app.taskqueue.soap.FormatType;
import app.services.logging.LogSeverity;
import app.logging.ResourceFileManager;
import app.logging.FileLogger;
import app.util.AppFiles;

public class HostCallRunnable implements Runnable {
    /**
     * Raw JSON text as received from the form; it is kept so that it can be logged when handling
     * fails.
     */
    public final String message;
    /**
     * The activity whose task, WebView and stored callback fields the actions read and update; the
     * helper runnables reach it through this field.
     */
    public final TaskActivity activity;

    public HostCallRunnable(TaskActivity activityArg, String messageArg) {

        activity = activityArg;

        message = messageArg;

    }

    @Override
    public void run() {

        // Stays null when the message has no userState or holds JSON null, and is then passed back
        // as null.
        String userState = null;

        FileLogger.log(LogSeverity.Trace, "JavascriptInterface: " + message);

        JSONObject parameters;

        try {

            // Looked up for every message, but only GetTask reads it, to report the view's size.
            final WebView webView = (WebView) activity.findViewById(R.id.task_viewer);

            // The whole message is parsed with the application's object mapper; malformed text
            // throws and ends in the outer catch.
            final JSONObject actionObject = BaseApplication.getObjectMapper().readValue(message, JSONObject.class);

            // actionName is required; getString throws when it is missing, so nothing is
            // dispatched.
            final String actionName = actionObject.getString("actionName");

            // optJSONObject gives null when "parameters" is absent, so any action that reads
            // parameters then throws a NullPointerException, which the outer handler catches.
            parameters = actionObject.optJSONObject("parameters");

            // Used to return asynchronous results
            if (actionObject.isNull("userState")) {

                userState = null;

            } else {

                // optString returns any JSON value as text, so a numeric userState comes back to
                // the form as a string.
                userState = actionObject.optString("userState");
            }

            // Each case reads its own parameter keys; an unknown action name falls to default and
            // is only logged, and no reply is sent.
            switch (actionName) {

                // Task
                case "GetTask": {

                    // Without a usable taskId, the currently selected working task is reported
                    // unchanged.
                    if (parameters.has("taskId") && !parameters.isNull("taskId")) {

                        // A taskId that is not a valid UUID throws IllegalArgumentException, which
                        // the outer handler shows.
                        TaskActivity.getTask(activity).selectWorkingTask(UUID.fromString(parameters.getString("taskId")));
                    }

                    JSONObject taskResultProperties = new JSONObject();

                    taskResultProperties.put("data", TaskActivity.getTask(activity).getCurrentWorkingTask().toJson());

                    taskResultProperties.put("navigationHistory", TaskActivity.getTask(activity).getNavigationHistory().toJson());

                    taskResultProperties.put("columnCount", 1);

                    taskResultProperties.put("readOnly", false);

                    // User properties are added only when credentials exist; otherwise the key is
                    // absent from the reply.
                    if (CredentialsManager.getInstance().getCredentials() != null) {
                        taskResultProperties.put("userProperties", CredentialsManager.getInstance().getCredentials().getProperties().toJsonArray());
                    }

                    // Shared storage values are the account-prefixed preferences, returned as an
                    // array of key/value objects by getSharedStorageValues.
                    taskResultProperties.put("sharedStorageValues", activity.getSharedStorageValues());

                    // The sizes are the WebView's current pixel dimensions, read from this
                    // background thread.
                    taskResultProperties.put("currentWidth", webView.getWidth());

                    taskResultProperties.put("currentHeight", webView.getHeight());

                    taskResultProperties.put("landscapeWidth", webView.getHeight());

                    taskResultProperties.put("deviceSize", "Regular");

                    // org.json drops a key whose value is null, so completedSubTaskId is left out
                    // of the reply when the task has no current form id.
                    taskResultProperties.put("completedSubTaskId", TaskActivity.getTask(activity).getCurrentFormId() != null ? TaskActivity.getTask(activity).getCurrentFormId().toString() : null);

                    // The reply is sent only after every field has been added; if any of the calls
                    // above throws, the form receives no reply and sees the error dialog instead.
                    TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, taskResultProperties);

                    break;
                }

                case "GetDataList": {

                    final String callback = parameters.getString("callback");

                    final String resourceName = parameters.getString("resourceName");

                    // The item list is built from the named resource and sent whole as the reply,
                    // with no wrapping key.
                    final XmlItemList itemList = new XmlItemList(resourceName);

                    final JSONObject itemListResult = itemList.toJson();

                    TaskActivity.invokeResponse(activity, callback, userState, itemListResult);

                    break;
                }

                case "GetDataTree": {

                    final String callback = parameters.getString("callback");

                    final String resourceName = parameters.getString("resourceName");

                    final JSONObject dataTreeResultProperties = new JSONObject();

                    final DataTree dataTree = new DataTree(resourceName);

                    // Unlike GetDataList, the tree is wrapped under a "dataTree" key.
                    dataTreeResultProperties.put("dataTree", dataTree.toJson());

                    TaskActivity.invokeResponse(activity, callback, userState, dataTreeResultProperties);

                    break;
                }

                case "SetLeftNavButtonAction":

                    // The button is only looked up here; it is changed inside the
                    // TaskButtonUpdater that setNavButtonAction posts to the UI thread.
                    final Button leftButton = (Button) activity.findViewById(R.id.left_navigation_button);

                    TaskActivity.setNavButtonAction(activity, leftButton, parameters.getString("action"));

                    // Then HideStatusPanelRunnable is posted to the UI thread, after the button
                    // update has been queued.
                    TaskActivity.notifyUiUpdate(activity);

                    break;

                case "SetRightNavButtonAction":

                    final Button rightButton = (Button) activity.findViewById(R.id.right_navigation_button);

                    TaskActivity.setNavButtonAction(activity, rightButton, parameters.getString("action"));

                    // The right button closes the activity itself only when confirmCompletion is
                    // set and the action is exactly "Finish"; any other case resets the flag, so a
                    // tap goes to the page's rightNavButtonTapped instead.
                    if (TaskActivity.getConfirmCompletion(activity) && parameters.getString("action").equals("Finish")) {

                        TaskActivity.setRightButtonFinishes(activity, true);

                    } else {

                        TaskActivity.setRightButtonFinishes(activity, false);
                    }

                    TaskActivity.notifyUiUpdate(activity);

                    break;

                case "ShowDialog":

                    // The number of buttons picks the dialog layout: zero shows the message with
                    // no buttons, one to three fill the matching slots, and more than three shows
                    // nothing and sends no reply.
                    final JSONArray jsonButtons = parameters.getJSONArray("buttons");

                    if (jsonButtons.length() == 0) {

                        TaskActivity.showDialogMessage(activity, parameters.getString("message"));

                    } else if (jsonButtons.length() == 1) {
                        // Each button's action is a ResultDispatchRunnable built from the
                        // callback, the userState and that button's own JSON object, so each
                        // button gets its own runnable.
                        TaskActivity.showSingleButtonDialog(activity, parameters.getString("message"),
                                jsonButtons.getJSONObject(0).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(0)));

                    } else if (jsonButtons.length() == 2) {
                        TaskActivity.showTwoButtonDialog(activity, parameters.getString("message"),
                                jsonButtons.getJSONObject(0).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(0)),
                                jsonButtons.getJSONObject(1).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(1)));

                    } else if (jsonButtons.length() == 3) {
                        TaskActivity.showDialogWithThreeButtons(activity, parameters.getString("message"),
                                jsonButtons.getJSONObject(0).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(0)),
                                jsonButtons.getJSONObject(1).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(1)),
                                jsonButtons.getJSONObject(2).getString("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.getString("callback"), userState, jsonButtons.getJSONObject(2)));
                    }

                    break;

                case "CreateSubTask":

                    UUID subTaskId;
                    try {
                        // addForm returns the new sub-task's id. The form gets succeeded true with
                        // that id, or succeeded false plus an error dialog when creation fails.
                        subTaskId = TaskActivity.getTask(activity).addForm(parameters.getString("formTypeName"), parameters.getJSONObject("data"));

                        JSONObject createSubTaskObject = new JSONObject();
                        createSubTaskObject.put("succeeded", true);
                        createSubTaskObject.put("subTaskId", subTaskId.toString());

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, createSubTaskObject);

                    } catch (FailedToCreateTaskException e) {

                        JSONObject createSubTaskObject = new JSONObject();
                        createSubTaskObject.put("succeeded", false);

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, createSubTaskObject);

                        TaskActivity.showSingleButtonDialog(activity, e.getMessage(),
                                activity.getString(R.string.dialog_ok_button_text), null);
                    }

                    break;

                case "DeleteSubTask":

                    // Removes the child task with that id; no reply is sent.
                    TaskActivity.getTask(activity).removeChildTask(UUID.fromString(parameters.getString("subTaskId")));

                    break;

                case "CompleteSubTask":

                    // The data is first applied to the task, then to the matching form together
                    // with its owner's navigation history; only after that is the form reloaded.
                    TaskActivity.getTask(activity).applyData(parameters.getJSONObject("data"));

                    TaskActivity.updateTaskData(activity, parameters.getJSONObject("data"), parameters.getJSONObject("navigationHistory"));

                    // The reload has to run on the UI thread because it calls the WebView; it
                    // shows the form of whatever working task is now current.
                    activity.runOnUiThread(new CompleteSubTaskRunnable(this));

                    break;

                case "CompleteTask":

                    // confirmCompletion mirrors the form's tasksNotSubmittable setting. When it is
                    // false, the user is asked first. When it is true, the data is applied and the
                    // activity closes without calling complete on the task.
                    if (!TaskActivity.getConfirmCompletion(activity)) {

                        // The form's custom prompt is used when it has one. OK runs a
                        // CompleteTaskRunnable holding these parameters; Cancel is given no
                        // action.
                        TaskActivity.showTwoButtonDialog(activity, (TaskActivity.getHasCompletionPrompt(activity) ? TaskActivity.getCompletionPrompt(activity) : activity.getString(R.string.task_confirm_complete_task)),
                                activity.getString(R.string.dialog_ok_button_text),
                                new CompleteTaskRunnable(this, parameters),
                                activity.getString(R.string.dialog_cancel_button_text),
                                null);

                    } else {
                        // No confirmation required
                        TaskActivity.getTask(activity).getCurrentWorkingTask().applyJson(parameters.getJSONObject("data"));
                        activity.finish();
                    }

                    break;

                case "AcknowledgeRequestComplete":
                    // This pairs with MakeRequest, whose buttonless prompt stays on screen until a
                    // hide such as this one.
                    TaskActivity.hideDialog(activity);
                    break;

                case "MakeRequest":

                    // A request is sent only when the connection state's ordinal is at least
                    // Online's, so the enum's order matters; otherwise the form gets result
                    // "Failed" at once.
                    final ConnectionState connectionStatusLevel = RemoteConnectionState.getInstance().getConnectionState();

                    if (connectionStatusLevel.ordinal() >= ConnectionState.Online.ordinal()) {

                        // The prompt text is shown without buttons while the request runs.
                        TaskActivity.showDialogMessage(this.activity, parameters.getString("promptText"));

                        TaskEventManager taskEventManager = TaskEventManager.Instance;

                        // The callback holds this runnable, the parameters and the userState, so
                        // the asynchronous result can be tied back to this request.
                        final EventCallback callback = new MakeRequestCallback(this, parameters, userState);

                        // Here "data" is read as a string, whereas SendEvent reads it as an object
                        // and serializes it.
                        SendRequest dataStore = taskEventManager.sendEventAsync(parameters.getString("messageName"), TaskActivity.getTask(activity).getCurrentWorkingTask(),
                                parameters.getString("data"), FormatType.Json, DateTime.now(), callback);

                        // The returned request is kept on the activity as its last sent request.
                        TaskActivity.setDataStore(activity, dataStore);

                    } else {

                        JSONObject jObject = new JSONObject();
                        jObject.put("result", "Failed");

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, jObject);

                    }

                    break;

                case "SendEvent":

                    final TaskEventManager taskEventManager = TaskEventManager.Instance;

                    // No callback is read and no reply is sent; the event is only handed to the
                    // event manager.
                    taskEventManager.sendEvent(parameters.getString("messageName"),
                            TaskActivity.getTask(activity).getCurrentWorkingTask(), parameters.getJSONObject("data").toString(),
                            FormatType.Json, DateTime.now());

                    break;

                case "SaveTask":

                    // Only updateTaskData runs here: the task-level applyData that CompleteSubTask
                    // uses is skipped, and nothing is reloaded.
                    TaskActivity.updateTaskData(activity, parameters.getJSONObject("data"), parameters.getJSONObject("navigationHistory"));

                    break;

                case "DeleteAttachment":

                    // attachmentId is read with getInt, which also accepts a numeric string; no
                    // reply is sent.
                    TaskActivity.getTask(activity).getCurrentWorkingTask().removeAttachment(parameters.getInt("attachmentId"));

                    break;

                case "SaveNavigationHistory":

                    TaskActivity.getTask(activity).saveNavigationHistory(new NavigationHistory(parameters.getJSONObject("navigationHistory")));

                    break;

                case "GetNavigationHistory": {

                    String callback = parameters.getString("callback");

                    JSONObject navigationHistoryProperties = new JSONObject();

                    navigationHistoryProperties.put("navigationHistory", TaskActivity.getTask(activity).getNavigationHistory().toJson());

                    TaskActivity.invokeResponse(activity, callback, userState, navigationHistoryProperties);

                    break;
                }

                // Camera
                case "Camera":

                    // Callback, user state and target size are stored on the activity because the
                    // photo arrives later in onActivityResult; a newer Camera request overwrites
                    // them.
                    TaskActivity.setCameraCallback(activity, parameters.getString("callback"));

                    TaskActivity.setCameraUserState(activity, userState);

                    // A resolution of -1 on either axis makes onActivityResult keep the photo's
                    // own size.
                    TaskActivity.setCameraResolutionX(activity, parameters.getInt("resolutionX"));

                    TaskActivity.setCameraResolutionY(activity, parameters.getInt("resolutionY"));

                    TaskActivity.launchCamera(activity);

                    break;

                case "SelectGalleryImage":

                    TaskActivity.setGalleryCallback(activity, parameters.getString("callback"));

                    TaskActivity.setGalleryUserState(activity, userState);

                    TaskActivity.setGalleryResolutionX(activity, parameters.getInt("resolutionX"));

                    TaskActivity.setGalleryResolutionY(activity, parameters.getInt("resolutionY"));

                    // Asks the system for any app that returns an image; the result comes back as
                    // PICK_FROM_GALLERY_REQUEST in onActivityResult.
                    activity.startActivityForResult(
                            new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT),
                            TaskActivity.PICK_FROM_GALLERY_REQUEST);

                    break;

                case "GetImageUrl": {

                    // Copies the attachment to a newly named file and replies with its path and
                    // pixel size.
                    TaskActivity.exportAttachmentImage(activity, parameters.getInt("attachmentId"), parameters.getString("callback"), userState);

                    break;
                }

                case "RotateImage":

                    // Rotation rewrites the stored attachment first, so the exported copy reflects
                    // the turn.
                    TaskActivity.rotateImage(activity, parameters.getInt("attachmentId"));

                    TaskActivity.exportAttachmentImage(activity, parameters.getInt("attachmentId"), parameters.getString("callback"), userState);

                    break;

                case "Call":

                    final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                    // With no ready SIM or no phone radio, the number is shown so the user can
                    // dial it elsewhere.
                    if ((telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) || (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {

                        TaskActivity.showSingleButtonDialog(
                                activity,
                                String.format("Please Call %s.", parameters.getString("number")),
                                activity.getString(R.string.dialog_ok_button_text), null);

                    } else {

                        // Below API level M the permission is granted at install time. Otherwise,
                        // if it is not yet granted, the number is kept and the call is placed in
                        // onRequestPermissionsResult once the user grants it.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                || (ContextCompat.checkSelfPermission(activity,
                                android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {

                            activity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + parameters.getString("number"))));

                        } else {

                            TaskActivity.setPhoneNumber(activity, parameters.getString("number"));

                            activity.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, TaskActivity.REQUEST_PERMISSION_CALL);
                        }
                    }

                    break;

                case "GetSignature":

                    TaskActivity.setSignatureCallback(activity, parameters.getString("callback"));

                    TaskActivity.setSignatureUserState(activity, userState);

                    // BackgroundText goes to SignatureCaptureActivity; the captured bytes return
                    // as the Signature extra and are handled in onActivityResult.
                    activity.startActivityForResult(new Intent(activity, SignatureCaptureActivity.class).putExtra("BackgroundText", parameters.getString("backgroundText")), TaskActivity.CREATE_SIGNATURE_REQUEST);

                    break;

                case "GetSignatureImageUrl":

                    final String signature = parameters.getString("signature");

                    final Bitmap bitmap = new Signature(signature).render(Color.BLACK, Color.WHITE, 3);

                    // Images go under SignatureImages in the work directory; mkdir creates only
                    // that last level.
                    final File directory = new File(ResourceFileManager.getWorkDir(), "SignatureImages");

                    if (!directory.exists()) {

                        directory.mkdir();
                    }

                    // A random UUID name gives each request a new file, so earlier signature
                    // images are not overwritten.
                    final File tempFile = new File(directory, UUID.randomUUID().toString() + ".jpg");

                    if (tempFile.exists() == false) {

                        tempFile.createNewFile();
                    }

                    FileOutputStream os = null;

                    try {

                        os = new FileOutputStream(tempFile);

                        // Saved as JPEG at quality 70; if compression fails, only a warning is
                        // logged and the form receives no reply.
                        if (bitmap.compress(CompressFormat.JPEG, 70, os)) {

                            JSONObject signatureResult = new JSONObject();

                            signatureResult.put("imageUrl", tempFile.getPath());

                            TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, signatureResult);

                        } else {

                            FileLogger.log(LogSeverity.Warning, "Failed to save signature image.");
                        }

                    } finally {

                        // A failure to close is ignored, so it cannot replace the reply already
                        // sent.
                        if (os != null) {

                            try {
                                os.close();
                            } catch (IOException e) { }
                        }
                    }

                    break;

                // Native PickLocation
                case "PickLocation":

                    // Callback and user state are stored for sendLocationResponse, which answers
                    // after the picker returns or permission is refused.
                    TaskActivity.setPickLocationCallback(activity, parameters.getString("callback"));

                    TaskActivity.setPickLocationUserState(activity, userState);

                    // Both part lists are reset on every request, so an earlier pick's values do
                    // not carry over; null entries in the arrays are skipped.
                    TaskActivity.setInitialLocationParts(activity, new ArrayList<>());

                    if (parameters.has("initialLocationParts") && !parameters.isNull("initialLocationParts")) {

                        final JSONArray initialLocationParticles = parameters.getJSONArray("initialLocationParts");

                        for (int i = 0; i < initialLocationParticles.length(); i++) {

                            if (!initialLocationParticles.isNull(i)) {

                                TaskActivity.getInitialLocationParts(activity).add(initialLocationParticles.getString(i));
                            }
                        }
                    }

                    // The types are required integers; startLocationPicker treats 2 as an address
                    // built from the parts, and any other value as a latitude/longitude pair.
                    TaskActivity.setInitialLocationType(activity, parameters.getInt("initialLocationType"));

                    TaskActivity.setPredefinedLocationParts(activity, new ArrayList<>());

                    if (parameters.has("predefinedLocationParts") && !parameters.isNull("predefinedLocationParts")) {

                        final JSONArray predefinedLocationParticles = parameters.getJSONArray("predefinedLocationParts");

                        for (int i = 0; i < predefinedLocationParticles.length(); i++) {

                            if (!predefinedLocationParticles.isNull(i)) {

                                TaskActivity.getPredefinedLocationParts(activity).add(predefinedLocationParticles.getString(i));
                            }
                        }
                    }

                    TaskActivity.setPredefinedLocationType(activity, parameters.getInt("predefinedLocationType"));

                    // The flag is read from the "isReadonly" key.
                    TaskActivity.setReadOnly(activity, parameters.getBoolean("isReadonly"));

                    // This may first request ACCESS_FINE_LOCATION; onRequestPermissionsResult then
                    // restarts the picker or answers with userCancelled true.
                    TaskActivity.launchLocationPicker(activity);

                    break;

                case "GetCurrentLocation":

                    // The answer comes from sendCurrentLocationResponse once a location arrives,
                    // is lost, or permission is refused.
                    TaskActivity.setCurrentLocationCallback(activity, parameters.getString("callback"));
                    TaskActivity.setCurrentLocationUserState(activity, userState);

                    TaskActivity.requestCurrentLocation(activity);
                    break;

                case "ExecuteSql": {

                    // Collects the reply; succeeded is false, with the error message, when the
                    // database file is missing or SQLite fails.
                    final JSONObject rowsSucceeded = new JSONObject();

                    try {

                        // The database name is resolved to a versioned file in the databases
                        // directory and opened read-write for this one call; the finally block
                        // closes it.
                        final SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceFileManager
                                        .findVersionedFile(parameters.getString("database"), ResourceFileManager.getDatabasesDir()).getPath(), null,
                                SQLiteDatabase.OPEN_READWRITE);

                        try {

                            final String statementText = parameters.getString("statement");

                            // Statements whose trimmed, lower-cased text starts with "select"
                            // return rows; everything else runs as an update and returns the
                            // changed row count. E.g. "  SELECT * FROM t" returns rows.
                            final String statementCheckSelect = statementText.trim().toLowerCase();

                            if (statementCheckSelect.startsWith("select")) {

                                rowsSucceeded.put("rows", TaskActivity.queryRows(activity, db, statementText));

                            } else {

                                rowsSucceeded.put("rowsAffected", TaskActivity.executeUpdate(activity, db, statementText));
                            }

                            rowsSucceeded.put("succeeded", true);

                        } finally {
                            db.close();
                        }

                    } catch (FileNotFoundException ex) {

                        rowsSucceeded.put("succeeded", false);

                        rowsSucceeded.put("error", ex.getMessage());

                    } catch (SQLiteException ex) {

                        rowsSucceeded.put("succeeded", false);

                        rowsSucceeded.put("error", ex.getMessage());
                    }

                    // Reached after success and after the two caught failures; any other exception
                    // skips this and goes to the outer handler.
                    TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, rowsSucceeded);
                }

                break;

                case "SelectDateTime":

                    // Assigned exactly once, in whichever type branch runs.
                    final DateTime d1;
                    // An unknown type does nothing and sends no reply.
                    switch (parameters.getString("type")) {
                        case "Date": {

                            if (parameters.has("value") && !parameters.isNull("value")) {

                                final String dateValue = parameters.getString("value");

                                // Each type parses "value" with the same pattern its listener
                                // sends back. A value in another format throws and reaches the
                                // outer handler; with no value, the dialog starts at the current
                                // time.
                                d1 = DateTime.parse(dateValue, DateTimeFormat.forPattern("yyyy/MM/dd"));

                            } else {

                                d1 = DateTime.now();
                            }

                            // Dialogs must be created on the UI thread, so the runnable is posted
                            // there.
                            activity.runOnUiThread(new DatePickerRunnable(this, parameters, userState, d1));
                        }

                        break;

                        case "Time": {

                            if (parameters.has("value") && !parameters.isNull("value")) {

                                final String dateValue = parameters.getString("value");

                                // Only the hour and minute of this value are used later.
                                d1 = DateTime.parse(dateValue, DateTimeFormat.forPattern("HH:mm:ss"));

                            } else {

                                d1 = DateTime.now();
                            }

                            activity.runOnUiThread(new TimePickerRunnable(this, parameters, userState, d1));
                        }

                        break;

                        case "DateTime": {

                            if (parameters.has("value") && !parameters.isNull("value")) {

                                final String dateValue = parameters.getString("value");
                                d1 = DateTime.parse(dateValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));

                            } else {

                                d1 = DateTime.now();
                            }

                            activity.runOnUiThread(new DateTimePickerRunnable(this, parameters, userState, d1));
                        }

                        break;

                        default:
                            // Not Supported.
                            break;
                    }

                    break;

                case "OpenTask": {

                    try {

                        // taskId and data are each optional and are passed as null when absent or
                        // JSON null.
                        TaskActivity.getTask(activity).openTask(
                                parameters.has("taskId") && !parameters.isNull("taskId") ? UUID.fromString(parameters.getString("taskId")) : null,
                                parameters.has("data") && !parameters.isNull("data") ? parameters.getJSONObject("data") : null);

                        // On success, the now current form is loaded on the UI thread and no reply
                        // is sent; only a failure calls back, with succeeded false.
                        activity.runOnUiThread(new OpenTaskRunnable(this));

                    } catch (FailedToOpenTaskException e) {

                        JSONObject createSubTaskObject = new JSONObject();

                        createSubTaskObject.put("succeeded", false);

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, createSubTaskObject);

                        TaskActivity.showSingleButtonDialog(activity, e.getMessage(),
                                activity.getString(R.string.dialog_ok_button_text), null);

                    }

                }

                break;

                case "TranslateLocationIntoLatLong": {

                    // Non-null parts are joined with a space after each, e.g. ["a", null, "b"]
                    // gives "a b " for the geocoder.
                    final JSONArray locationParts = parameters.getJSONArray("locationParts");

                    final StringBuilder locationString = new StringBuilder();

                    if (locationParts != null) {

                        for (int i = 0; i < locationParts.length(); i++) {

                            if (!locationParts.isNull(i)) {

                                locationString.append(locationParts.getString(i)).append(" ");
                            }
                        }
                    }

                    final JSONObject translateLocationResponse = new JSONObject();

                    try {

                        final Geocoder forwardGeocoder = new Geocoder(activity);

                        // Up to 5 matches are requested and only the first is used; no match
                        // replies with error true and zero coordinates.
                        final List<Address> addresses = forwardGeocoder.getFromLocationName(locationString.toString(), 5);

                        if (addresses.size() > 0) {

                            final Address location = addresses.get(0);

                            translateLocationResponse.put("latitude", location.getLatitude());
                            translateLocationResponse.put("longitude", location.getLongitude());
                            translateLocationResponse.put("error", false);
                            translateLocationResponse.put("reason", "");

                        } else {

                            translateLocationResponse.put("latitude", 0);
                            translateLocationResponse.put("longitude", 0);
                            translateLocationResponse.put("error", true);
                            translateLocationResponse.put("reason", "Address not found");
                        }

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, translateLocationResponse);

                    } catch (Exception ex) {

                        // A geocoding failure is logged as a warning and reported in "reason"
                        // instead of reaching the outer dialog.
                        FileLogger.log(LogSeverity.Warning, ex, null);

                        translateLocationResponse.put("latitude", 0);
                        translateLocationResponse.put("longitude", 0);
                        translateLocationResponse.put("error", true);
                        translateLocationResponse.put("reason", ex.getMessage());

                        TaskActivity.invokeResponse(activity, parameters.getString("callback"), userState, translateLocationResponse);
                    }
                }

                break;

                case "LaunchNavigation":
                    // Address and postcode are joined with a space, URL-encoded into a maps web
                    // address as the destination, and opened by whatever app handles ACTION_VIEW.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                            + Uri.encode(parameters.getString("address") + " " + parameters.getString("postcode"))));

                    activity.startActivity(intent);
                    break;

                case "SetSharedStorageValue":

                    // No need to reply.

                    SharedStorage.Instance.setValue(parameters.getString("key"), parameters.getString("value"));

                    break;

                case "OpenUrl":

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parameters.getString("url"))));
                    break;

                case "Log": {

                    // The severity text is mapped by LogSeverity.fromValue, and the message is
                    // logged under the "HtmlForm" tag; no reply is sent.
                    final LogSeverity severity = LogSeverity.fromValue(parameters.getString("severity"));

                    FileLogger.log("HtmlForm", severity, parameters.getString("message"));
                }

                break;

                case "ValidationError":

                    final JSONArray errorList = parameters.getJSONArray("errors");

                    final StringBuilder message = new StringBuilder();

                    // Messages are joined with newlines and none follows the last, e.g. two errors
                    // "A" and "B" show as "A\nB"; an empty list shows an empty dialog.
                    for (int i = 0; i < errorList.length(); i++) {

                        message.append(errorList.getJSONObject(i).getString("message"));

                        if (i != errorList.length() - 1) {
                            message.append("\n");
                        }
                    }

                    TaskActivity.showSingleButtonDialog(activity, message.toString(),
                            activity.getString(R.string.dialog_ok_button_text), null);

                    break;

                case "GetFileContents": {

                    final JSONObject jsonObject = new JSONObject();

                    final String callback = parameters.getString("callback");

                    final String fileName = parameters.getString("fileName");

                    try {

                        // The named resource file is read whole as text; an IOException is
                        // reported as succeeded false with its message rather than shown in a
                        // dialog.
                        final String resourceFileText = AppFiles.readText(ResourceFileManager.getResourceFile(fileName));

                        jsonObject.put("fileContents", resourceFileText);

                        jsonObject.put("succeeded", true);

                    } catch (IOException e) {

                        jsonObject.put("succeeded", false);

                        jsonObject.put("error", e.getMessage());

                    }

                    TaskActivity.invokeResponse(activity, callback, userState, jsonObject);

                }

                    break;

                default:
                    // No reply is sent, so a form waiting on a callback for this action gets none.
                    FileLogger.log(LogSeverity.Error, "UNSUPPORTED ACTION: " + actionName);
                    break;
            }
        } catch (final Exception ex) {
            // Any other failure ends here: the raw message is logged, the exception text is shown,
            // and no callback is answered.
            FileLogger.log(LogSeverity.Error, ex, "Error processing message: " + message);
            TaskActivity.showSingleButtonDialog(activity, ex.getMessage(),
                    activity.getString(R.string.dialog_ok_button_text), null);
        }

    }


}
