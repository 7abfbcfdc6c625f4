/*
 * Hides the activity's dialog panel and re-enables its navigation flag, so touches blocked while
 * the dialog was shown are accepted again.
 */
package app.resources3;

import android.view.View;

import com.renvaro.selfservice.TaskActivity;
import com.renvaro.selfservice.b3living.R;

public class HideDialogRunnable implements Runnable
{
	public final TaskActivity activity;

	public HideDialogRunnable(TaskActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		this.activity.findViewById(R.id.dialog_panel).setVisibility(View.GONE);
		this.activity.navigationEnabled = true;
	}
}
