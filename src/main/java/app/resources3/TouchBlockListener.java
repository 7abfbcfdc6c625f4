/*
 * Consumes every touch while the activity's navigationEnabled is false, so the view ignores input.
 * When it is true, touches pass through normally.
 */
package app.resources3;

import android.view.MotionEvent;
import android.view.View;

import com.renvaro.selfservice.TaskActivity;

public class TouchBlockListener implements View.OnTouchListener
{
	public final TaskActivity activity;

	public TouchBlockListener(TaskActivity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		return !this.activity.navigationEnabled;
	}
}
