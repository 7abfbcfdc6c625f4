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
import shared.core.support.FileLogger;
import app.util.AppFiles;

public class HostCallRunnable implements Runnable {
    public final String message;
    public final TaskActivity activity;

    public HostCallRunnable(TaskActivity activityArg, String messageArg) {

        activity = activityArg;

        message = messageArg;

    }

    @Override
    public void run() {

        String userState = null;

        FileLogger.log(LogSeverity.Trace, "JavascriptInterface: " + message);

        JSONObject parameters;

        try {

            final WebView webView = (WebView) activity.findViewById(R.id.task_viewer);

            final JSONObject actionObject = BaseApplication.getObjectMapper().readValue(message, JSONObject.class);

            final String actionName = actionObject.h("actionName");

            parameters = actionObject.m("parameters");

            // Used to return asynchronous results
            if (actionObject.j("userState")) {

                userState = null;

            } else {

                userState = actionObject.n("userState");
            }

            switch (actionName) {

                // Task
                case "GetTask": {

                    if (parameters.i("taskId") && !parameters.j("taskId")) {

                        TaskActivity.getTask(activity).selectWorkingTask(UUID.fromString(parameters.h("taskId")));
                    }

                    JSONObject taskResultProperties = new JSONObject();

                    taskResultProperties.a("data", TaskActivity.getTask(activity).getCurrentWorkingTask().toJson());

                    taskResultProperties.a("navigationHistory", TaskActivity.getTask(activity).getNavigationHistory().toJson());

                    taskResultProperties.b("columnCount", 1);

                    taskResultProperties.b("readOnly", false);

                    if (CredentialsManager.getInstance().getCredentials() != null) {
                        taskResultProperties.a("userProperties", CredentialsManager.getInstance().getCredentials().getProperties().toJson());
                    }

                    taskResultProperties.a("sharedStorageValues", activity.getSharedStorageValues());

                    taskResultProperties.b("currentWidth", webView.getWidth());

                    taskResultProperties.b("currentHeight", webView.getHeight());

                    taskResultProperties.b("landscapeWidth", webView.getHeight());

                    taskResultProperties.a("deviceSize", "Regular");

                    taskResultProperties.a("completedSubTaskId", TaskActivity.getTask(activity).getCurrentFormId() != null ? TaskActivity.getTask(activity).getCurrentFormId().toString() : null);

                    TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, taskResultProperties);

                    break;
                }

                case "GetDataList": {

                    final String callback = parameters.h("callback");

                    final String resourceName = parameters.h("resourceName");

                    final XmlItemList itemList = new XmlItemList(resourceName);

                    final JSONObject itemListResult = itemList.toJson();

                    TaskActivity.invokeResponse(activity, callback, userState, itemListResult);

                    break;
                }

                case "GetDataTree": {

                    final String callback = parameters.h("callback");

                    final String resourceName = parameters.h("resourceName");

                    final JSONObject dataTreeResultProperties = new JSONObject();

                    final DataTree dataTree = new DataTree(resourceName);

                    dataTreeResultProperties.a("dataTree", dataTree.toJson());

                    TaskActivity.invokeResponse(activity, callback, userState, dataTreeResultProperties);

                    break;
                }

                case "SetLeftNavButtonAction":

                    final Button leftButton = (Button) activity.findViewById(R.id.left_navigation_button);

                    TaskActivity.setNavButtonAction(activity, leftButton, parameters.h("action"));

                    TaskActivity.notifyUiUpdate(activity);

                    break;

                case "SetRightNavButtonAction":

                    final Button rightButton = (Button) activity.findViewById(R.id.right_navigation_button);

                    TaskActivity.setNavButtonAction(activity, rightButton, parameters.h("action"));

                    if (TaskActivity.getConfirmCompletion(activity) && parameters.h("action").equals("Finish")) {

                        TaskActivity.setRightButtonFinishes(activity, true);

                    } else {

                        TaskActivity.setRightButtonFinishes(activity, false);
                    }

                    TaskActivity.notifyUiUpdate(activity);

                    break;

                case "ShowDialog":

                    final JSONArray jsonButtons = parameters.e("buttons");

                    if (jsonButtons.a() == 0) {

                        TaskActivity.showDialogMessage(activity, parameters.h("message"));

                    } else if (jsonButtons.a() == 1) {
                        TaskActivity.showSingleButtonDialog(activity, parameters.h("message"),
                                jsonButtons.c(0).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(0)));

                    } else if (jsonButtons.a() == 2) {
                        TaskActivity.showTwoButtonDialog(activity, parameters.h("message"),
                                jsonButtons.c(0).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(0)),
                                jsonButtons.c(1).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(1)));

                    } else if (jsonButtons.a() == 3) {
                        TaskActivity.showDialogWithThreeButtons(activity, parameters.h("message"),
                                jsonButtons.c(0).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(0)),
                                jsonButtons.c(1).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(1)),
                                jsonButtons.c(2).h("text"), TaskActivity.createCallbackRunnable(
                                        activity, parameters.h("callback"), userState, jsonButtons.c(2)));
                    }

                    break;

                case "CreateSubTask":

                    UUID subTaskId;
                    try {
                        subTaskId = TaskActivity.getTask(activity).addForm(parameters.h("formTypeName"), parameters.f("data"));

                        JSONObject createSubTaskObject = new JSONObject();
                        createSubTaskObject.b("succeeded", true);
                        createSubTaskObject.a("subTaskId", subTaskId.toString());

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, createSubTaskObject);

                    } catch (FailedToCreateTaskException e) {

                        JSONObject createSubTaskObject = new JSONObject();
                        createSubTaskObject.b("succeeded", false);

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, createSubTaskObject);

                        TaskActivity.showSingleButtonDialog(activity, e.getMessage(),
                                activity.getString(R.string.dialog_ok_button_text), null);
                    }

                    break;

                case "DeleteSubTask":

                    TaskActivity.getTask(activity).removeChildTask(UUID.fromString(parameters.h("subTaskId")));

                    break;

                case "CompleteSubTask":

                    TaskActivity.getTask(activity).applyData(parameters.f("data"));

                    TaskActivity.updateTaskData(activity, parameters.f("data"), parameters.f("navigationHistory"));

                    activity.runOnUiThread(new CompleteSubTaskRunnable(this));

                    break;

                case "CompleteTask":

                    if (!TaskActivity.getConfirmCompletion(activity)) {

                        TaskActivity.showTwoButtonDialog(activity, (TaskActivity.getHasCompletionPrompt(activity) ? TaskActivity.getCompletionPrompt(activity) : activity.getString(R.string.task_confirm_complete_task)),
                                activity.getString(R.string.dialog_ok_button_text),
                                new CompleteTaskRunnable(this, parameters),
                                activity.getString(R.string.dialog_cancel_button_text),
                                null);

                    } else {
                        // No confirmation required
                        TaskActivity.getTask(activity).getCurrentWorkingTask().applyJson(parameters.f("data"));
                        activity.finish();
                    }

                    break;

                case "AcknowledgeRequestComplete":
                    TaskActivity.hideDialog(activity);
                    break;

                case "MakeRequest":

                    final ConnectionState connectionStatusLevel = RemoteConnectionState.getInstance().getConnectionState();

                    if (connectionStatusLevel.ordinal() >= ConnectionState.Online.ordinal()) {

                        TaskActivity.showDialogMessage(this.activity, parameters.h("promptText"));

                        TaskEventManager taskEventManager = TaskEventManager.Instance;

                        final EventCallback callback = new MakeRequestCallback(this, parameters, userState);

                        SendRequest dataStore = taskEventManager.sendEventAsync(parameters.h("messageName"), TaskActivity.getTask(activity).getCurrentWorkingTask(),
                                parameters.h("data"), FormatType.Json, DateTime.now(), callback);

                        TaskActivity.setDataStore(activity, dataStore);

                    } else {

                        JSONObject jObject = new JSONObject();
                        jObject.a("result", "Failed");

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, jObject);

                    }

                    break;

                case "SendEvent":

                    final TaskEventManager taskEventManager = TaskEventManager.Instance;

                    taskEventManager.sendEvent(parameters.h("messageName"),
                            TaskActivity.getTask(activity).getCurrentWorkingTask(), parameters.f("data").toString(),
                            FormatType.Json, DateTime.now());

                    break;

                case "SaveTask":

                    TaskActivity.updateTaskData(activity, parameters.f("data"), parameters.f("navigationHistory"));

                    break;

                case "DeleteAttachment":

                    TaskActivity.getTask(activity).getCurrentWorkingTask().removeAttachment(parameters.d("attachmentId"));

                    break;

                case "SaveNavigationHistory":

                    TaskActivity.getTask(activity).saveNavigationHistory(new NavigationHistory(parameters.f("navigationHistory")));

                    break;

                case "GetNavigationHistory": {

                    String callback = parameters.h("callback");

                    JSONObject navigationHistoryProperties = new JSONObject();

                    navigationHistoryProperties.a("navigationHistory", TaskActivity.getTask(activity).getNavigationHistory().toJson());

                    TaskActivity.invokeResponse(activity, callback, userState, navigationHistoryProperties);

                    break;
                }

                // Camera
                case "Camera":

                    TaskActivity.setCameraCallback(activity, parameters.h("callback"));

                    TaskActivity.setCameraUserState(activity, userState);

                    TaskActivity.setCameraResolutionX(activity, parameters.d("resolutionX"));

                    TaskActivity.setCameraResolutionY(activity, parameters.d("resolutionY"));

                    TaskActivity.launchCamera(activity);

                    break;

                case "SelectGalleryImage":

                    TaskActivity.setGalleryCallback(activity, parameters.h("callback"));

                    TaskActivity.setGalleryUserState(activity, userState);

                    TaskActivity.setGalleryResolutionX(activity, parameters.d("resolutionX"));

                    TaskActivity.setGalleryResolutionY(activity, parameters.d("resolutionY"));

                    activity.startActivityForResult(
                            new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT),
                            TaskActivity.PICK_FROM_GALLERY_REQUEST);

                    break;

                case "GetImageUrl": {

                    TaskActivity.exportAttachmentImage(activity, parameters.d("attachmentId"), parameters.h("callback"), userState);

                    break;
                }

                case "RotateImage":

                    TaskActivity.rotateImage(activity, parameters.d("attachmentId"));

                    TaskActivity.exportAttachmentImage(activity, parameters.d("attachmentId"), parameters.h("callback"), userState);

                    break;

                case "Call":

                    final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                    if ((telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) || (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {

                        TaskActivity.showSingleButtonDialog(
                                activity,
                                String.format("Please Call %s.", parameters.h("number")),
                                activity.getString(R.string.dialog_ok_button_text), null);

                    } else {

                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                || (ContextCompat.checkSelfPermission(activity,
                                android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {

                            activity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + parameters.h("number"))));

                        } else {

                            TaskActivity.setPhoneNumber(activity, parameters.h("number"));

                            activity.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, TaskActivity.REQUEST_PERMISSION_CALL);
                        }
                    }

                    break;

                case "GetSignature":

                    TaskActivity.setSignatureCallback(activity, parameters.h("callback"));

                    TaskActivity.setSignatureUserState(activity, userState);

                    activity.startActivityForResult(new Intent(activity, SignatureCaptureActivity.class).putExtra("BackgroundText", parameters.h("backgroundText")), TaskActivity.CREATE_SIGNATURE_REQUEST);

                    break;

                case "GetSignatureImageUrl":

                    final String signature = parameters.h("signature");

                    final Bitmap bitmap = new Signature(signature).render(Color.BLACK, Color.WHITE, 3);

                    final File directory = new File(ResourceFileManager.getWorkDir(), "SignatureImages");

                    if (!directory.exists()) {

                        directory.mkdir();
                    }

                    final File tempFile = new File(directory, UUID.randomUUID().toString() + ".jpg");

                    if (tempFile.exists() == false) {

                        tempFile.createNewFile();
                    }

                    FileOutputStream os = null;

                    try {

                        os = new FileOutputStream(tempFile);

                        if (bitmap.compress(CompressFormat.JPEG, 70, os)) {

                            JSONObject signatureResult = new JSONObject();

                            signatureResult.a("imageUrl", tempFile.getPath());

                            TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, signatureResult);

                        } else {

                            FileLogger.log(LogSeverity.Warning, "Failed to save signature image.");
                        }

                    } finally {

                        if (os != null) {

                            try {
                                os.close();
                            } catch (IOException e) { }
                        }
                    }

                    break;

                // Native PickLocation
                case "PickLocation":

                    TaskActivity.setPickLocationCallback(activity, parameters.h("callback"));

                    TaskActivity.setPickLocationUserState(activity, userState);

                    TaskActivity.setInitialLocationParts(activity, new ArrayList<>());

                    if (parameters.i("initialLocationParts") && !parameters.j("initialLocationParts")) {

                        final JSONArray initialLocationParticles = parameters.e("initialLocationParts");

                        for (int i = 0; i < initialLocationParticles.a(); i++) {

                            if (!initialLocationParticles.e(i)) {

                                TaskActivity.getInitialLocationParts(activity).add(initialLocationParticles.d(i));
                            }
                        }
                    }

                    TaskActivity.setInitialLocationType(activity, parameters.d("initialLocationType"));

                    TaskActivity.setPredefinedLocationParts(activity, new ArrayList<>());

                    if (parameters.i("predefinedLocationParts") && !parameters.j("predefinedLocationParts")) {

                        final JSONArray predefinedLocationParticles = parameters.e("predefinedLocationParts");

                        for (int i = 0; i < predefinedLocationParticles.a(); i++) {

                            if (!predefinedLocationParticles.e(i)) {

                                TaskActivity.getPredefinedLocationParts(activity).add(predefinedLocationParticles.d(i));
                            }
                        }
                    }

                    TaskActivity.setPredefinedLocationType(activity, parameters.d("predefinedLocationType"));

                    TaskActivity.setReadOnly(activity, parameters.b("isReadonly"));

                    TaskActivity.launchLocationPicker(activity);

                    break;

                case "GetCurrentLocation":

                    TaskActivity.setCurrentLocationCallback(activity, parameters.h("callback"));
                    TaskActivity.setCurrentLocationUserState(activity, userState);

                    TaskActivity.requestCurrentLocation(activity);
                    break;

                case "ExecuteSql": {

                    final JSONObject rowsSucceeded = new JSONObject();

                    try {

                        final SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceFileManager
                                        .getDatabaseFile(parameters.h("database")).getPath(), null,
                                SQLiteDatabase.OPEN_READWRITE);

                        try {

                            final String statementText = parameters.h("statement");

                            final String statementCheckSelect = statementText.trim().toLowerCase();

                            if (statementCheckSelect.startsWith("select")) {

                                rowsSucceeded.a("rows", TaskActivity.queryRows(activity, db, statementText));

                            } else {

                                rowsSucceeded.b("rowsAffected", TaskActivity.executeUpdate(activity, db, statementText));
                            }

                            rowsSucceeded.b("succeeded", true);

                        } finally {
                            db.close();
                        }

                    } catch (FileNotFoundException ex) {

                        rowsSucceeded.b("succeeded", false);

                        rowsSucceeded.a("error", ex.getMessage());

                    } catch (SQLiteException ex) {

                        rowsSucceeded.b("succeeded", false);

                        rowsSucceeded.a("error", ex.getMessage());
                    }

                    TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, rowsSucceeded);
                }

                break;

                case "SelectDateTime":

                    final DateTime d1;
                    switch (parameters.h("type")) {
                        case "Date": {

                            if (parameters.i("value") && !parameters.j("value")) {

                                final String dateValue = parameters.h("value");

                                d1 = DateTime.parse(dateValue, DateTimeFormat.forPattern("yyyy/MM/dd"));

                            } else {

                                d1 = DateTime.now();
                            }

                            activity.runOnUiThread(new DatePickerRunnable(this, parameters, userState, d1));
                        }

                        break;

                        case "Time": {

                            if (parameters.i("value") && !parameters.j("value")) {

                                final String dateValue = parameters.h("value");

                                d1 = DateTime.parse(dateValue, DateTimeFormat.forPattern("HH:mm:ss"));

                            } else {

                                d1 = DateTime.now();
                            }

                            activity.runOnUiThread(new TimePickerRunnable(this, parameters, userState, d1));
                        }

                        break;

                        case "DateTime": {

                            if (parameters.i("value") && !parameters.j("value")) {

                                final String dateValue = parameters.h("value");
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

                        TaskActivity.getTask(activity).openTask(
                                parameters.i("taskId") && !parameters.j("taskId") ? UUID.fromString(parameters.h("taskId")) : null,
                                parameters.i("data") && !parameters.j("data") ? parameters.f("data") : null);

                        activity.runOnUiThread(new OpenTaskRunnable(this));

                    } catch (FailedToOpenTaskException e) {

                        JSONObject createSubTaskObject = new JSONObject();

                        createSubTaskObject.b("succeeded", false);

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, createSubTaskObject);

                        TaskActivity.showSingleButtonDialog(activity, e.getMessage(),
                                activity.getString(R.string.dialog_ok_button_text), null);

                    }

                }

                break;

                case "TranslateLocationIntoLatLong": {

                    final JSONArray locationParts = parameters.e("locationParts");

                    final StringBuilder locationString = new StringBuilder();

                    if (locationParts != null) {

                        for (int i = 0; i < locationParts.a(); i++) {

                            if (!locationParts.e(i)) {

                                locationString.append(locationParts.d(i)).append(" ");
                            }
                        }
                    }

                    final JSONObject translateLocationResponse = new JSONObject();

                    try {

                        final Geocoder forwardGeocoder = new Geocoder(activity);

                        final List<Address> addresses = forwardGeocoder.getFromLocationName(locationString.toString(), 5);

                        if (addresses.size() > 0) {

                            final Address location = addresses.get(0);

                            translateLocationResponse.a("latitude", location.getLatitude());
                            translateLocationResponse.a("longitude", location.getLongitude());
                            translateLocationResponse.b("error", false);
                            translateLocationResponse.a("reason", "");

                        } else {

                            translateLocationResponse.b("latitude", 0);
                            translateLocationResponse.b("longitude", 0);
                            translateLocationResponse.b("error", true);
                            translateLocationResponse.a("reason", "Address not found");
                        }

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, translateLocationResponse);

                    } catch (Exception ex) {

                        FileLogger.logException(LogSeverity.Warning, ex);

                        translateLocationResponse.b("latitude", 0);
                        translateLocationResponse.b("longitude", 0);
                        translateLocationResponse.b("error", true);
                        translateLocationResponse.a("reason", ex.getMessage());

                        TaskActivity.invokeResponse(activity, parameters.h("callback"), userState, translateLocationResponse);
                    }
                }

                break;

                case "LaunchNavigation":
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                            + parameters.h("address") + " " + parameters.h("postcode")));

                    activity.startActivity(intent);
                    break;

                case "SetSharedStorageValue":

                    // No need to reply.

                    SharedStorage.Instance.setValue(parameters.h("key"), parameters.h("value"));

                    break;

                case "OpenUrl":

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parameters.h("url"))));
                    break;

                case "Log": {

                    final LogSeverity severity = LogSeverity.fromValue(parameters.h("severity"));

                    FileLogger.logMessage("HtmlForm", severity, parameters.h("message"));
                }

                break;

                case "ValidationError":

                    final JSONArray errorList = parameters.e("errors");

                    final StringBuilder message = new StringBuilder();

                    for (int i = 0; i < errorList.a(); i++) {

                        message.append(errorList.c(i).h("message"));

                        if (i != errorList.a() - 1) {
                            message.append("\n");
                        }
                    }

                    TaskActivity.showSingleButtonDialog(activity, message.toString(),
                            activity.getString(R.string.dialog_ok_button_text), null);

                    break;

                case "GetFileContents": {

                    final JSONObject jsonObject = new JSONObject();

                    final String callback = parameters.h("callback");

                    final String fileName = parameters.h("fileName");

                    try {

                        final String resourceFileText = AppFiles.readText(ResourceFileManager.getResourceFile(fileName));

                        jsonObject.a("fileContents", resourceFileText);

                        jsonObject.b("succeeded", true);

                    } catch (IOException e) {

                        jsonObject.b("succeeded", false);

                        jsonObject.a("error", e.getMessage());

                    }

                    TaskActivity.invokeResponse(activity, callback, userState, jsonObject);

                }

                    break;

                default:
                    FileLogger.log(LogSeverity.Error, "UNSUPPORTED ACTION: " + actionName);
                    break;
            }
        } catch (final Exception ex) {
            FileLogger.logException(LogSeverity.Error, ex, "Error processing message: " + message);
            TaskActivity.showSingleButtonDialog(activity, ex.getMessage(),
                    activity.getString(R.string.dialog_ok_button_text), null);
        }

    }


}
