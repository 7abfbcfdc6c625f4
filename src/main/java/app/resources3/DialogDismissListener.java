/*
 * Click listener that closes an in-layout dialog: any click hides the given layout with GONE and
 * then runs the dismiss action if one was given. A null action only closes the dialog.
 */
package app.resources3;

import android.view.View;
import android.widget.FrameLayout;

import com.renvaro.selfservice.LaunchScreenActivity;

public class DialogDismissListener implements View.OnClickListener {
    public DialogDismissListener(LaunchScreenActivity activity,
                                  FrameLayout layout,
                                  Runnable dismissAction){
        this.layout = layout;
        this.dismissAction = dismissAction;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        if (dismissAction != null)
            dismissAction.run();
    }

    public final Runnable dismissAction;
    public final FrameLayout layout;
}
