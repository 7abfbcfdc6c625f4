/*
 * Click handler that hides a given overlay layout, re-enables the activity's navigation flag and
 * then runs an optional callback.
 */
package app.resources3;

import android.view.View;
import android.widget.FrameLayout;

import com.renvaro.selfservice.TaskActivity;

public class DismissClickListener implements View.OnClickListener
{
	public final TaskActivity activity;
	public final FrameLayout layout;
	public final Runnable onDismiss;

	public DismissClickListener(TaskActivity activity, FrameLayout layout, Runnable onDismiss)
	{
		this.activity = activity;
		this.layout = layout;
		this.onDismiss = onDismiss;
	}

	public void onClick(View view)
	{
		this.layout.setVisibility(View.GONE);
		this.activity.navigationEnabled = true;

		// Navigation is re-enabled before onDismiss runs, so the callback already sees
		// navigationEnabled as true.
		if (this.onDismiss != null)
		{
			this.onDismiss.run();
		}
	}
}
