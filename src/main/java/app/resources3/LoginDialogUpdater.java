/*
 * Fills and shows the login screen's shared three-button dialog panel. run looks up the panel, its
 * text view and its three buttons by id in the activity's current layout, then sets the message.
 * It passes each button, with its label, its action and the panel, to
 * LoginActivity.setupDialogButton, and finally makes the panel visible. Because it changes views,
 * it must run on the UI thread, for example through runOnUiThread.
 */
package app.resources3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvaro.selfservice.LoginActivity;
import com.renvaro.selfservice.b3living.R;

public class LoginDialogUpdater implements Runnable {
    public LoginDialogUpdater(LoginActivity activity,
                              String message,
                              String leftButtonLabel,
                              Runnable leftButtonAction,
                              String middleButtonLabel,
                              Runnable middleButtonAction,
                              String rightButtonLabel,
                              Runnable rightButtonAction){
        this.activity = activity;
        this.message = message;
        this.leftButtonAction = leftButtonAction;
        this.middleButtonAction = middleButtonAction;
        this.rightButtonAction = rightButtonAction;
        this.leftButtonLabel = leftButtonLabel;
        this.middleButtonLabel = middleButtonLabel;
        this.rightButtonLabel = rightButtonLabel;
    }

    @Override
    public void run() {
        // Expects these ids in the activity's current content view. A missing panel or text view
        // gives null and fails with a NullPointerException below.
        FrameLayout dialogPanel = (FrameLayout) activity.findViewById(R.id.dialog_panel);
        TextView dialogText = (TextView) activity.findViewById(R.id.dialog_text);
        TextView leftButton = (TextView) activity.findViewById(R.id.dialog_left_button);
        TextView middleButton = (TextView) activity.findViewById(R.id.dialog_middle_button);
        TextView rightButton = (TextView) activity.findViewById(R.id.dialog_right_button);

        dialogText.setText(message);
        LoginActivity.setupDialogButton(activity, dialogPanel, leftButton, leftButtonLabel, leftButtonAction);
        LoginActivity.setupDialogButton(activity, dialogPanel, middleButton, middleButtonLabel, middleButtonAction);
        LoginActivity.setupDialogButton(activity, dialogPanel, rightButton, rightButtonLabel, rightButtonAction);
        // Shown last, so the panel appears with its new text and buttons already set.
        dialogPanel.setVisibility(View.VISIBLE);
    }

    public final LoginActivity activity;
    public final Runnable leftButtonAction;
    public final Runnable middleButtonAction;
    public final Runnable rightButtonAction;

    public final String message;
    public final String rightButtonLabel;
    public final String middleButtonLabel;
    public final String leftButtonLabel;
}
