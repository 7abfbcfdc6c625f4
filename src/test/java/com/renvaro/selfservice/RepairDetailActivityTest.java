package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.form.model.Task;
import app.resources3.RepairInfo;
import app.task.TaskTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailActivityTest
{
    private static final UUID CHASE_FORM = UUID.fromString("6e2b8a3d-1f0c-4b7e-9a55-0c3d2e4f6a71");

    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
        TaskTestSupport.installForm(CHASE_FORM, "Chase Repair", "RepairId");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    private static JSONObject item(String name, String value) throws Exception
    {
        return new JSONObject().put("name", name).put("type", "string").put("value", value);
    }

    private static JSONObject step(String status, String title) throws Exception
    {
        return new JSONObject().put("dataItems", new JSONArray().put(item("StepStatus", status)).put(item("StepTitle", title)).put(item("StepSubtitle", "")));
    }

    /** The repair's steps are listed, and chasing it at its current step opens the chase form filled in with the repair. */
    @Test
    public void chaseOpensTheChaseForm() throws Exception
    {
        Task data = new Task();
        data.readFromJson(new JSONObject()
                .put("id", UUID.randomUUID().toString()).put("createdAt", "2026/12/01 08:30:00").put("userName", "tenant")
                .put("formTypeName", "Repairs").put("isScheduled", false)
                .put("dataItems", new JSONArray().put(item("RepairId", "RR-20931")).put(item("RepairTitle", "Kitchen tap"))
                        .put(item("RepairDescription", "Dripping")).put(item("CurrentStatus", "Booked")).put(item("ChaseFormName", "Chase Repair")))
                .put("groupDataItems", new JSONArray().put(new JSONObject().put("name", "Steps").put("itemGroups",
                        new JSONArray().put(step("Logged", "Repair logged")).put(step("Booked", "Appointment booked")).put(step("Done", "Repair done"))))));

        RepairDetailActivity activity = Robolectric.buildActivity(RepairDetailActivity.class,
                new Intent().putExtra("REPAIR", new RepairInfo(data))).setup().get();

        LinearLayout steps = (LinearLayout) activity.findViewById(R.id.repair_step_list);
        assertEquals(3, steps.getChildCount());
        assertEquals("Appointment booked", ((TextView) steps.getChildAt(1).findViewById(R.id.repair_step_title)).getText().toString());
        View chase = steps.getChildAt(1).findViewById(R.id.repair_step_chase_button);
        assertEquals(View.VISIBLE, chase.getVisibility());
        assertEquals(View.GONE, steps.getChildAt(1).findViewById(R.id.repair_step_cancel_button).getVisibility());
        chase.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CHASE_FORM, started.getSerializableExtra("FormId"));
        Task initial = new Task();
        initial.readFromJson(new JSONObject(started.getStringExtra("InitialData")));
        assertEquals("RR-20931", initial.findDataItem("RepairId").getValue());
        assertEquals("Chase", initial.findDataItem("RepairAction").getValue());
    }
}
