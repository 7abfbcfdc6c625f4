/*
 * Each test starts the stub server, signs in as the tenant and builds MessageActivity under
 * Robolectric. It then polls both the on-screen list and the stub's message store. The tests rely
 * on the tenant's two messages in backoffice.xml, with APPOINTMENT as the second row.
 * MessageManager keeps static state between tests, which tearDown resets.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.messaging.MessageManager;
import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.BackOffice;
import com.renvaro.stub.StubServer;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The inbox, opened from the launch screen's menu, lists the signed-in tenant's messages from the
 * back office, newest first; opening the unread one shows it and marks it read on the server and
 * in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest
{
    /** The tenant's unread message in stubs/server/data/backoffice.xml. */
    private static final UUID APPOINTMENT = UUID.fromString("093f889c-63e3-46cf-9f43-d594f224b4ee");

    /**
     * Set in setUp; the tests read and change its message store through server.office.messages.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        // Signing in before each test gives the inbox a tenant whose messages it downloads.
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
        // The manager outlives the test; the next one starts from its own data directory.
        MessageManager.Instance.messages = null;
        MessageManager.directory = null;
    }

    @Test
    public void listsMessagesAndOpeningOneMarksItRead() throws Exception
    {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.onOptionsItemSelected(new RoboMenuItem(R.id.launch_menu_messages));
        // The inbox is built from the intent the menu started, so it gets whatever extras the
        // launch screen passed.
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.message_list);
        // The download finishes after setup, so the test waits for both messages to be in the
        // adapter.
        TaskTestSupport.waitFor("messages listed", () -> list.getAdapter().getCount() == 2);

        // Newest first puts "Rent statement" at row 0 and the appointment at row 1.
        assertEquals("Rent statement", text(row(list, 0), R.id.message_item_subject));
        View appointment = row(list, 1);
        assertEquals("Your repair appointment", text(appointment, R.id.message_item_subject));
        assertEquals(View.VISIBLE, appointment.findViewById(R.id.unread_message_icon).getVisibility());

        appointment.performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        // Clicking the row starts the detail screen, which is built here from the intent the click
        // produced.
        MessageActivity detail = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("Our plumber will call on 5 December between 8am and 1pm.", text(detail.findViewById(R.id.message_detail), R.id.message_content));

        // Marking the message read reaches the stub only after some delay, so its status is
        // polled.
        TaskTestSupport.waitFor("read on the server", () -> "Read".equals(server.office.messages.get(APPOINTMENT).status));
        // Each poll builds row 1 afresh from the adapter; a read message hides the icon with
        // INVISIBLE, not GONE.
        TaskTestSupport.waitFor("read in the list", () -> row(list, 1).findViewById(R.id.unread_message_icon).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void deletingFromTheContextMenuRemovesTheMessage() throws Exception
    {
        // visible() lays the list out, so getChildCount and getChildAt return real row views,
        // unlike the adapter count.
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        ListView list = (ListView) inbox.findViewById(R.id.message_list);
        TaskTestSupport.waitFor("rows shown", () -> list.getChildCount() == 2);

        list.getChildAt(1).showContextMenu();
        // The delete item is identified by the string resource id, which serves as its menu item
        // id.
        inbox.onContextItemSelected(new RoboMenuItem(R.string.message_delete));
        // The confirmation appears in the activity's own dialog_panel, and the right button below
        // accepts it.
        assertEquals(inbox.getString(R.string.message_delete_confirm), text(inbox.findViewById(R.id.dialog_panel), R.id.dialog_text));
        inbox.findViewById(R.id.dialog_right_button).performClick();

        TaskTestSupport.waitFor("deleted on the server", () -> "Deleted".equals(server.office.messages.get(APPOINTMENT).status));
        // After deletion the adapter drops from two rows to one.
        TaskTestSupport.waitFor("gone from the list", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aFailedDownloadLeavesTheInboxShowable() throws Exception
    {
        // Adds a message that is not in backoffice.xml and gives it only an id and a subject.
        BackOffice.Message notice = new BackOffice.Message(UUID.randomUUID(), "tenant");
        notice.subject = "Boiler service";
        server.office.messages.put(notice.id, notice);
        // Marks the download operation as unsupported at the stub, so the inbox's request for the
        // message list fails.
        server.office.unsupportedOperations.add("Messaging/GetUserMessages");
        Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Waits until the manager's map exists and holds the added message's id.
        TaskTestSupport.waitFor("download failed", () -> MessageManager.Instance.messages != null && MessageManager.Instance.messages.containsKey(notice.id));

        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        ListView list = (ListView) again.findViewById(R.id.message_list);
        // Every row must show a non-empty subject; with no rows the loop checks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertNotEquals("", text(row(list, i), R.id.message_item_subject));
    }

    private static View row(ListView list, int position)
    {
        // A null convertView makes the adapter build a new row each call, so the row shows the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
