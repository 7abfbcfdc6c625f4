/*
 * Exercises TaskActivity as a form would, through its JavaScript bridge. Setup starts the stub
 * back office, signs in, installs a form under FORM_ID and opens the activity on it. It then swaps
 * the activity's executor for a single thread and waits until the task exists and the page has
 * loaded. callHost sends an action message as JSON to the "NativeHostProxy" interface. The
 * activity answers by evaluating "javascript:callback({...})" in the WebView, which responseTo
 * waits for and parses. Teardown deletes the installed form's files and stops the server.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.form.model.FormFile;
import app.logging.ResourceFileManager;
import app.task.TaskTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest
{
    /**
     * This id names the installed form's files, which teardown finds by this prefix.
     */
    private static final UUID FORM_ID = UUID.fromString("3c0f7a55-6a41-4c57-9d1e-2f6b8e1a9c30");

    private StubServer server;
    /**
     * The activity under test, shared by callHost, responseTo and every test.
     */
    private TaskActivity activity;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
        // Installs the form locally before the activity opens it, so the activity can load it by
        // FORM_ID.
        TaskTestSupport.installForm(FORM_ID, "RepairRequest", "Summary");

        // With several threads, a GetTask could be handled before the SaveTask sent just before
        // it.
        activity = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("FormId", FORM_ID)).setup().get();
        // one thread, so host calls run in the order the form makes them
        activity.executor = Executors.newSingleThreadExecutor();
        // Both the task model and a loaded page are needed before any host call can be handled.
        TaskTestSupport.waitFor("form loaded", () -> activity.task != null && shadowOf(webView()).getLastLoadedUrl() != null);
    }

    /** The app's files outlive a test: the form goes, so the next test's reference update meets only files the office knows. */
    @After
    public void tearDown()
    {
        // Only files whose names start with the form id are removed. Reference data and other
        // files stay in place.
        for (File form : ResourceFileManager.getResourcesDir().listFiles((directory, name) -> name.startsWith(FORM_ID.toString())))
        {
            form.delete();
        }
        TaskTestSupport.shutDown(server);
    }

    private WebView webView()
    {
        // The form's WebView, which holds both the bridge interface and the scripts the activity
        // evaluates.
        return (WebView) activity.findViewById(R.id.task_viewer);
    }

    /** The form calls the host through the JavaScript bridge, as NativeHostProxy.callHost(json). */
    private void callHost(String json)
    {
        ((TaskActivity) shadowOf(webView()).getJavascriptInterface("NativeHostProxy")).callHost(json);
    }

    /**
     * Polls until the most recently evaluated script is a call to the named callback, then strips
     * the prefix and the final parenthesis. For example, "javascript:listRead({\"response\":…})"
     * becomes the JSON object inside the call. Only the latest script is examined.
     */
    private JSONObject responseTo(final String callback) throws Exception
    {
        TaskTestSupport.waitFor(callback, () -> {
            String script = shadowOf(webView()).getLastEvaluatedJavascript();
            return script != null && script.startsWith("javascript:" + callback + "(");
        });
        String script = shadowOf(webView()).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(("javascript:" + callback + "(").length(), script.length() - 1));
    }

    /** The opened form saves what the user entered and reads it back with its task, as after a page change. */
    @Test
    public void formSavesAndReadsItsTask() throws Exception
    {
        // Starts from the task's own JSON, so fields such as formTypeId stay valid. Only the data
        // items are replaced.
        JSONObject data = activity.task.getCurrentWorkingTask().toJson();
        data.put("dataItems", new JSONArray("[{\"name\":\"Summary\",\"type\":\"string\",\"value\":\"Leaking pipe\"}]"));
        JSONObject history = new JSONObject().put("pages", new JSONArray().put("Details").put("Contact"));
        callHost(new JSONObject().put("actionName", "SaveTask")
                .put("parameters", new JSONObject().put("data", data).put("navigationHistory", history)).toString());
        // The userState "s1" is not interpreted by the host. It must come back unchanged beside
        // the response.
        callHost("{\"actionName\":\"GetTask\",\"parameters\":{\"callback\":\"taskLoaded\"},\"userState\":\"s1\"}");

        JSONObject reply = responseTo("taskLoaded");
        assertEquals("s1", reply.getString("userState"));
        JSONObject response = reply.getJSONObject("response");
        assertEquals(FORM_ID.toString(), response.getJSONObject("data").getString("formTypeId"));
        assertEquals("Leaking pipe", response.getJSONObject("data").getJSONArray("dataItems").getJSONObject(0).getString("value"));
        // The navigation history saved with the task is returned in page order, with "Contact"
        // second.
        assertEquals("Contact", response.getJSONObject("navigationHistory").getJSONArray("pages").getString(1));
    }

    /** A request the form makes while online is answered by the back office, and the answer goes back to the form. */
    @Test
    public void formRequestIsAnswered() throws Exception
    {
        // Here "data" is itself a JSON string, not an object. The stub office answers with the
        // same fields, which the activity passes back as an object.
        callHost(new JSONObject().put("actionName", "MakeRequest").put("userState", "s2").put("parameters", new JSONObject()
                .put("messageName", "Submit").put("data", "{\"Summary\":\"Leaking pipe\"}").put("promptText", "Sending")
                .put("callback", "requestDone")).toString());

        JSONObject response = responseTo("requestDone").getJSONObject("response");
        assertEquals("Succeeded", response.getString("result"));
        assertEquals("Leaking pipe", response.getJSONObject("data").getString("Summary"));
    }

    /** A required field the form finds empty is reported to the user, who dismisses the message. */
    @Test
    public void validationErrorIsShown() throws Exception
    {
        // Each error's message becomes one line of the dialog text, joined by a newline in list
        // order.
        callHost("{\"actionName\":\"ValidationError\",\"parameters\":{\"errors\":[{\"message\":\"Summary is required\"},{\"message\":\"Contact number is required\"}]}}");

        final View panel = activity.findViewById(R.id.dialog_panel);
        TaskTestSupport.waitFor("dialog", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Summary is required\nContact number is required", ((TextView) activity.findViewById(R.id.dialog_text)).getText().toString());
        // The left button dismisses the panel, which hides it with GONE rather than INVISIBLE.
        activity.findViewById(R.id.dialog_left_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The form reads a data list and runs a select and an update on a database, both shipped as reference data. */
    @Test
    public void formReadsReferenceData() throws Exception
    {
        // Reference data is deployed in the background after sign-in. Both files must be present
        // before the form can read them.
        TaskTestSupport.waitFor("reference data deployed", () -> ResourceFileManager.isIndexed("RepairPriorities.xml")
                && ResourceFileManager.hasVersionedFile("RepairTypes.db", ResourceFileManager.getDatabasesDir()));
        callHost("{\"actionName\":\"GetDataList\",\"parameters\":{\"resourceName\":\"RepairPriorities.xml\",\"callback\":\"listRead\"}}");
        JSONArray list = responseTo("listRead").getJSONObject("response").getJSONArray("list");
        // List entries keep their name and value as strings, and index 1 is the second entry.
        assertEquals("Routine (within 28 days)", list.getJSONObject(1).getString("name"));
        assertEquals("3", list.getJSONObject(1).getString("value"));

        // rowsAffected of 2 shows the update touched both rows of RepairType. The following select
        // therefore sees upper-cased names.
        callHost("{\"actionName\":\"ExecuteSql\",\"parameters\":{\"database\":\"RepairTypes.db\",\"statement\":\"update RepairType set Name = upper(Name)\",\"callback\":\"updated\"}}");
        assertEquals(2, responseTo("updated").getJSONObject("response").getInt("rowsAffected"));
        // Ordering by Code puts plumbing second, at index 1. Its Priority comes back as a number.
        callHost("{\"actionName\":\"ExecuteSql\",\"parameters\":{\"database\":\"RepairTypes.db\",\"statement\":\"select Name, Priority from RepairType order by Code\",\"callback\":\"selected\"}}");
        JSONObject plumbing = responseTo("selected").getJSONObject("response").getJSONArray("rows").getJSONObject(1);
        assertEquals("PLUMBING", plumbing.getString("Name"));
        assertEquals(2, plumbing.getInt("Priority"));
    }

    /** A number beyond 32 bits that a query returns, such as a time in milliseconds, reaches the form whole. */
    @Test
    public void queryReturnsLargeNumbers() throws Exception
    {
        TaskTestSupport.waitFor("reference data deployed", () -> ResourceFileManager.hasVersionedFile("RepairTypes.db", ResourceFileManager.getDatabasesDir()));
        // The selected value is larger than Integer.MAX_VALUE (2,147,483,647). A result converted
        // through int would not equal it.
        callHost("{\"actionName\":\"ExecuteSql\",\"parameters\":{\"database\":\"RepairTypes.db\",\"statement\":\"select 1767225600000 as ReportedAt\",\"callback\":\"selected\"}}");
        assertEquals(1767225600000L, responseTo("selected").getJSONObject("response").getJSONArray("rows").getJSONObject(0).getLong("ReportedAt"));
    }

    /** The form asks for the device's position and for a date; the fix and the date the user sets go back to it. */
    @Test
    public void formGetsLocationAndDate() throws Exception
    {
        // Without the location permission, the request for a position would not be answered with
        // this fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(53.4808);
        fix.setLongitude(-2.2426);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager, which delivers it to whatever the activity
        // registered.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        callHost("{\"actionName\":\"GetCurrentLocation\",\"parameters\":{\"callback\":\"located\"}}");
        JSONObject location = responseTo("located").getJSONObject("response");
        assertEquals(53.4808, location.getDouble("latitude"), 1e-6);
        assertEquals(-2.2426, location.getDouble("longitude"), 1e-6);

        callHost("{\"actionName\":\"SelectDateTime\",\"parameters\":{\"type\":\"Date\",\"value\":\"2026/12/05\",\"callback\":\"dateSet\"}}");
        TaskTestSupport.waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the day given in "value", here the 5th.
        assertEquals(5, picker.getDatePicker().getDayOfMonth());
        // DatePicker months count from zero, so 11 is the twelfth month, which the response writes
        // as "12".
        picker.updateDate(2026, 11, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2026/12/09", responseTo("dateSet").getJSONObject("response").getString("value"));
    }

    /** A picture the camera takes for the form is kept as an attachment of the task, which the form is given. */
    @Test
    public void cameraPictureBecomesAnAttachment() throws Exception
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolution of -1 on both axes is passed as given. The test checks only that an
        // attachment results.
        callHost("{\"actionName\":\"Camera\",\"parameters\":{\"resolutionX\":-1,\"resolutionY\":-1,\"callback\":\"pictured\"}}");
        // The activity asks for the camera once the permission is in place, so the test polls for
        // the pending request.
        TaskTestSupport.waitFor("camera asked", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test itself writes an 8 by 8 JPEG at quality 90 to the file the activity named in
        // EXTRA_OUTPUT, so a picture exists there when the result is delivered.
        try (FileOutputStream picture = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))
        {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
        // The result carries no data Intent, so the activity must find the picture through the Uri
        // it chose itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        JSONObject attachment = responseTo("pictured").getJSONObject("response");
        assertTrue(new File(attachment.getString("fileName")).isFile());
        List<FormFile> attachments = activity.task.getCurrentWorkingTask().data.attachments;
        // The id returned to the form matches the attachment added last to the working task.
        assertEquals(attachment.getInt("attachmentId"), attachments.get(attachments.size() - 1).id);
    }

    /** Calling a number, navigating to an address and opening a link start the device's apps with the form's data. */
    @Test
    public void formStartsOtherApps() throws Exception
    {
        // Call needs this permission before ACTION_CALL is started.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = started("{\"actionName\":\"Call\",\"parameters\":{\"number\":\"01612345678\"}}");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01612345678", call.getDataString());
        Intent navigation = started("{\"actionName\":\"LaunchNavigation\",\"parameters\":{\"address\":\"12 Mill Lane\",\"postcode\":\"M1 2AB\"}}");
        // The navigation destination is the address and postcode joined by one space in the
        // "daddr" query parameter.
        assertEquals("12 Mill Lane M1 2AB", navigation.getData().getQueryParameter("daddr"));
        Intent link = started("{\"actionName\":\"OpenUrl\",\"parameters\":{\"url\":\"https://www.example.org/community\"}}");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/community", link.getDataString());
    }

    /** The other app that a call of the form starts. */
    private Intent started(String json) throws Exception
    {
        // Polls with peek first, because the start can happen on the executor after callHost
        // returns. The intent is taken off the queue only once it is there.
        callHost(json);
        TaskTestSupport.waitFor("activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
