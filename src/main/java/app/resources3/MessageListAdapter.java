/*
 * Binds a list of messages to rows of a list view. Each row shows sender, send time, subject and
 * the content with HTML stripped. Rows with Received status are drawn bold and show the unread
 * icon. Tapping a row opens MessageActivity with the message id as a string extra, and each bound
 * row is registered for the activity's context menu.
 */
package app.resources3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.logging.FileLogger;
import app.messaging.Message;
import app.messaging2.MessageStatus;
import app.services.logging.LogSeverity;

import com.renvaro.selfservice.MessageActivity;
import com.renvaro.selfservice.b3living.R;

import java.util.List;

import org.jsoup.Jsoup;

public class MessageListAdapter extends BaseAdapter {

    public MessageListAdapter(Activity activity, List<Message> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        // A recycled row is reused as it is, so every field below is reset on each call; otherwise
        // the previous message's values would show.
        if (view == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_item_message, null);
        }

        Message message = this.items.get(index);

        ((TextView) view.findViewById(R.id.message_item_sender)).setText(message.sender);

        ((TextView) view.findViewById(R.id.message_item_datetime)).setText(message.formatSentAt());

        ((TextView) view.findViewById(R.id.message_item_subject)).setText(message.subject);

        TextView contentBox = ((TextView) view.findViewById(R.id.message_item_content));

        // Stays empty if parsing fails, so the row shows blank content rather than stale text from
        // a recycled row.
        String renderedText = "";

        try  {
            // text() keeps only the visible text: "<p>Hi <b>you</b></p>" becomes "Hi you".
            renderedText = Jsoup.parse(message.content).text();
        }
        catch (Exception e){
            FileLogger.log(null, LogSeverity.Warning, e, null, null);
        }

        contentBox.setText(renderedText);

        ((TextView) view.findViewById(R.id.message_item_sender)).setTypeface(
                null,
                (message.status.equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL));

        ((TextView) view.findViewById(R.id.message_item_datetime)).setTypeface(
                null,
                (message.status.equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL));

        ((TextView) view.findViewById(R.id.message_item_subject)).setTypeface(
                null,
                (message.status.equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL));

        // INVISIBLE rather than GONE keeps the icon's space, so read and unread rows line up.
        view.findViewById(R.id.unread_message_icon).setVisibility(
                message.status.equals(MessageStatus.Received) ? View.VISIBLE : View.INVISIBLE);

        // A new listener replaces the recycled row's old one and captures the message at this
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageListAdapter.this.activity, MessageActivity.class);

                intent.putExtra("MessageId", message.messageId.toString());

                MessageListAdapter.this.activity.startActivity(intent);
            }
        });

        this.activity.registerForContextMenu(view);

        return view;
    }

    public Activity activity;
    public List<Message> items;
}
