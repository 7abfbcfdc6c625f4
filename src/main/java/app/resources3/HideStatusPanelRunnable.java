/*
 * Hides the activity's status panel, freeing its layout space. Unlike the dialog runnable, it
 * leaves navigationEnabled unchanged.
 */
package app.resources3;

import android.view.View;

import com.renvaro.selfservice.TaskActivity;
import com.renvaro.selfservice.b3living.R;

public class HideStatusPanelRunnable implements Runnable
{
	public final TaskActivity activity;

	public HideStatusPanelRunnable(TaskActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		this.activity.findViewById(R.id.status_panel).setVisibility(View.GONE);
	}
}
