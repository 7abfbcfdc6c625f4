/*
 * Signs a tenant in to a stub back office, opens the launch screen, and waits until reference data
 * and the task queue have filled it. It checks the balance, the community page and the tenancy
 * form link. It then follows the repair card into RepairDetailActivity and presses a step's chase
 * button. The chase must start TaskActivity with the chase form and an InitialData task that names
 * the repair and the action.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.form.model.Task;
import app.task.TaskTestSupport;

/**
 * After a sign-in the launch screen shows what the back office holds for the tenant: the rent
 * balance, the community page, the links to the tenancy and balance forms that reference data
 * delivers, and the repair that the task queue brings, whose chase opens the chase form.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairDetailActivityTest
{
    /** Form ids of stubs/server/data/refdata. */
    private static final UUID TENANCY_FORM = UUID.fromString("3cdf49e7-5ab3-4ed3-b811-f5478a9b7651");
    /**
     * This is the form id that a repair step's chase button must pass as "FormId".
     */
    private static final UUID CHASE_FORM = UUID.fromString("b79eb3a2-8fdf-42d2-b0df-755a64d03f79");

    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void launchScreenShowsTheRepairAndChaseOpensTheChaseForm() throws Exception
    {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // The links and the repair card arrive asynchronously. The wait holds until both links are
        // visible and the card's top line exists, since findViewById returns null until the
        // repair's card has been added.
        TaskTestSupport.waitFor("headers with links and the repair", () -> launch.findViewById(R.id.view_tenancy_information).getVisibility() == View.VISIBLE
                && launch.findViewById(R.id.view_rent_information).getVisibility() == View.VISIBLE && launch.findViewById(R.id.header_card_top_line) != null);
        assertEquals("125.40", ((TextView) launch.findViewById(R.id.current_balance)).getText().toString());
        assertEquals("https://www.example.org/community", shadowOf((WebView) launch.findViewById(R.id.header_community_webview)).getLastLoadedUrl());
        launch.findViewById(R.id.view_tenancy_information).performClick();
        // getNextStartedActivity removes the intent it returns from the queue. Taking the tenancy
        // intent off here leaves the repair card's intent as the next one.
        assertEquals(TENANCY_FORM, shadowOf(launch).getNextStartedActivity().getSerializableExtra("FormId"));

        ((View) launch.findViewById(R.id.header_card_top_line).getParent()).performClick();
        // The detail screen is built from the intent the card's click queued. It is not started
        // automatically.
        RepairDetailActivity activity = Robolectric.buildActivity(RepairDetailActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();

        LinearLayout steps = (LinearLayout) activity.findViewById(R.id.repair_step_list);
        // The stub's repair has three steps. The step at index 1, "Appointment booked", is the one
        // that offers chase and hides cancel.
        assertEquals(3, steps.getChildCount());
        assertEquals("Appointment booked", ((TextView) steps.getChildAt(1).findViewById(R.id.repair_step_title)).getText().toString());
        View chase = steps.getChildAt(1).findViewById(R.id.repair_step_chase_button);
        assertEquals(View.VISIBLE, chase.getVisibility());
        assertEquals(View.GONE, steps.getChildAt(1).findViewById(R.id.repair_step_cancel_button).getVisibility());
        chase.performClick();

        // The chase goes through the general task screen rather than a dedicated one, so the form
        // id decides which form opens.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CHASE_FORM, started.getSerializableExtra("FormId"));
        Task initial = new Task();
        // InitialData is a JSON string holding a whole Task. Reading it back into a Task lets the
        // test look up data items by name instead of parsing the raw JSON.
        initial.readFromJson(new JSONObject(started.getStringExtra("InitialData")));
        assertEquals("RR-20931", initial.findDataItem("RepairId").getValue());
        assertEquals("Chase", initial.findDataItem("RepairAction").getValue());
    }
}
