package com.renvaro.selfservice;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import app.discovery.SettingsStore;
import app.messaging.DeleteTask;
import app.messaging.MarkReadTask;
import app.messaging.Message;
import app.messaging.MessageCallback;
import app.messaging.MessageManager;
import app.messaging2.MessageStatus;
import app.resources3.MessageDialogDismissListener;
import app.resources3.MessageDialogUpdater;
import app.resources3.MessageListAdapter;
import app.signature.ChangeEvent;

import com.renvaro.selfservice.b3living.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's messages. Without a "MessageId" extra it lists them newest first, synchronises them
 * with the server and follows MessageManager's changes; a row's context menu deletes its message
 * after a confirmation in the dialog panel. With the extra (set by MessageListAdapter) it shows
 * that message and marks it read.
 */
public class MessageActivity extends AppCompatActivity implements MessageCallback
{
    public final List<Message> items = new ArrayList<Message>();
    public MessageListAdapter adapter;
    /**
     * The message whose row opened the context menu.
     */
    public Message contextMessage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!SettingsStore.getInstance().getBoolean("DeveloperModeActive", false))
        {
            // As on the other screens with the user's data, screenshots are blocked outside
            // developer mode.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_message);

        String messageId = getIntent().getStringExtra("MessageId");
        if (messageId != null)
        {
            showMessage(UUID.fromString(messageId));
            return;
        }

        ListView list = (ListView)findViewById(R.id.message_list);
        this.items.addAll(MessageManager.Instance.getMessages());
        this.adapter = new MessageListAdapter(this, this.items);
        list.setAdapter(this.adapter);
        list.setVisibility(View.VISIBLE);

        MessageManager.Instance.listener.listeners.add(this);
        MessageManager.Instance.synchronise();
    }

    /**
     * Shows one message; an unread one is marked read in the background (locally, then on the
     * server). A message no longer held closes the screen.
     */
    public final void showMessage(UUID messageId)
    {
        Message message = MessageManager.Instance.messages == null ? null : MessageManager.Instance.messages.get(messageId);
        if (message == null)
        {
            finish();
            return;
        }

        ((TextView)findViewById(R.id.message_subject)).setText(message.subject);
        ((TextView)findViewById(R.id.message_sender)).setText(message.sender);
        ((TextView)findViewById(R.id.message_datetime)).setText(message.formatSentAt());
        ((TextView)findViewById(R.id.message_content)).setText(HtmlCompat.fromHtml(message.content, HtmlCompat.FROM_HTML_MODE_LEGACY));
        findViewById(R.id.message_detail).setVisibility(View.VISIBLE);

        if (!message.status.equals(MessageStatus.Read))
        {
            MessageManager.executor.execute(new MarkReadTask(MessageManager.Instance, messageId));
        }
    }

    /**
     * Called on the manager's thread with the whole sorted list; the rows change on the UI thread.
     */
    @Override
    public void invoke(final ChangeEvent<List<Message>> event)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                items.clear();
                items.addAll(event.value);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // MessageListAdapter registers each row, so the row's position names the message.
        int position = ((ListView)findViewById(R.id.message_list)).getPositionForView(view);
        this.contextMessage = this.items.get(position);
        menu.add(Menu.NONE, R.string.message_delete, Menu.NONE, R.string.message_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.string.message_delete)
        {
            return super.onContextItemSelected(item);
        }

        final UUID messageId = this.contextMessage.messageId;
        runOnUiThread(new MessageDialogUpdater(this, getString(R.string.message_delete_confirm),
                getString(R.string.dialog_cancel_button_text), null,
                null, null,
                getString(R.string.message_delete), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageManager.executor.execute(new DeleteTask(MessageManager.Instance, messageId));
                    }
                }));
        return true;
    }

    @Override
    public void onResume()
    {
        ((Application)this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        MessageManager.Instance.listener.listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Shows the button with the text, or hides it when the text is null. A click hides the
     * dialog panel, then runs the action (if any).
     */
    public static void setupDialogButton(final MessageActivity activity, final FrameLayout dialogPanel,
                                         final TextView button, final String text, final Runnable action)
    {
        if (text != null)
        {
            button.setText(text);
            button.setOnClickListener(new MessageDialogDismissListener(activity, dialogPanel, action));
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }
    }
}
