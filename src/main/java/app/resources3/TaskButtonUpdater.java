/*
 * Sets a task button's label and visibility from a text value. It changes views, so it belongs on
 * the UI thread.
 */
package app.resources3;

import android.view.View;
import android.widget.Button;

import com.renvaro.selfservice.TaskActivity;
import com.renvaro.selfservice.b3living.R;

public class TaskButtonUpdater implements Runnable {
    public TaskButtonUpdater(TaskActivity activity, String text, Button button){
        this.activity = activity;
        this.text = text;
        this.button = button;
    }

    @Override
    public void run() {
        // text must be non-null. "None" hides the button but keeps its space. "Finish" becomes the
        // close label when the activity confirms completion and the submit label otherwise. Any
        // other text is shown as given.
        if (text.equals("None"))
            button.setVisibility(View.INVISIBLE);
        else if (activity.confirmCompletion && text.equals("Finish")){
            button.setText(R.string.task_close);
            button.setVisibility(View.VISIBLE);
        }
        else if (text.equals("Finish")){
            button.setText(R.string.task_submit);
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
    }

    public final Button button;
    public final TaskActivity activity;
    public final String text;
}
