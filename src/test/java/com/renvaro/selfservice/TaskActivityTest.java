package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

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

import app.task.TaskTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest
{
    private static final UUID FORM_ID = UUID.fromString("3c0f7a55-6a41-4c57-9d1e-2f6b8e1a9c30");

    private StubServer server;
    private TaskActivity activity;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
        TaskTestSupport.installForm(FORM_ID, "RepairRequest", "Summary");

        activity = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("FormId", FORM_ID)).setup().get();
        // one thread, so host calls run in the order the form makes them
        activity.executor = Executors.newSingleThreadExecutor();
        TaskTestSupport.waitFor("form loaded", () -> activity.task != null && shadowOf(webView()).getLastLoadedUrl() != null);
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    private WebView webView()
    {
        return (WebView) activity.findViewById(R.id.task_viewer);
    }

    /** The form calls the host through the JavaScript bridge, as NativeHostProxy.callHost(json). */
    private void callHost(String json)
    {
        ((TaskActivity) shadowOf(webView()).getJavascriptInterface("NativeHostProxy")).callHost(json);
    }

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
        JSONObject data = activity.task.getCurrentWorkingTask().toJson();
        data.put("dataItems", new JSONArray("[{\"name\":\"Summary\",\"type\":\"string\",\"value\":\"Leaking pipe\"}]"));
        JSONObject history = new JSONObject().put("pages", new JSONArray().put("Details").put("Contact"));
        callHost(new JSONObject().put("actionName", "SaveTask")
                .put("parameters", new JSONObject().put("data", data).put("navigationHistory", history)).toString());
        callHost("{\"actionName\":\"GetTask\",\"parameters\":{\"callback\":\"taskLoaded\"},\"userState\":\"s1\"}");

        JSONObject reply = responseTo("taskLoaded");
        assertEquals("s1", reply.getString("userState"));
        JSONObject response = reply.getJSONObject("response");
        assertEquals(FORM_ID.toString(), response.getJSONObject("data").getString("formTypeId"));
        assertEquals("Leaking pipe", response.getJSONObject("data").getJSONArray("dataItems").getJSONObject(0).getString("value"));
        assertEquals("Contact", response.getJSONObject("navigationHistory").getJSONArray("pages").getString(1));
    }

    /** A request the form makes while online is answered by the back office, and the answer goes back to the form. */
    @Test
    public void formRequestIsAnswered() throws Exception
    {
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
        callHost("{\"actionName\":\"ValidationError\",\"parameters\":{\"errors\":[{\"message\":\"Summary is required\"},{\"message\":\"Contact number is required\"}]}}");

        final View panel = activity.findViewById(R.id.dialog_panel);
        TaskTestSupport.waitFor("dialog", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Summary is required\nContact number is required", ((TextView) activity.findViewById(R.id.dialog_text)).getText().toString());
        activity.findViewById(R.id.dialog_left_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
