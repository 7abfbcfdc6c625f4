/*
 * Displays one repair passed in the intent as a serialized RepairInfo under "REPAIR": its title,
 * description and a vertical list of its steps. Each step is inflated as a row. The step whose
 * status matches the repair's current status carries Chase, Amend and Cancel buttons, and the
 * steps after it are shown unchecked. A button is visible only when FormCache holds a form of the
 * named type. Pressing one builds a Task carrying the repair id and action, opens TaskActivity
 * with it and closes this screen.
 */
package com.renvaro.selfservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.FormCache;
import app.resources2.FormInfo;
import app.form.model.Task;
import app.form.task.item.StringDataItem;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.resources3.RepairInfo;
import app.logging.FileLogger;

import com.renvaro.selfservice.b3living.R;

import org.joda.time.DateTime;

import java.util.List;

public class RepairDetailActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingsStore settings = SettingsStore.getInstance();

        // FLAG_SECURE keeps the content out of screenshots and non-secure displays unless
        // developer mode is switched on.
        if (!settings.getBoolean("DeveloperModeActive", false))
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_repair_detail);

        // Screens narrower than 600dp on their smallest side are locked to portrait, either way
        // up.
        if (this.getResources().getConfiguration().smallestScreenWidthDp < 600)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The extra is used without a null check, so callers must always supply it.
        final RepairInfo repair = (RepairInfo)getIntent().getSerializableExtra("REPAIR");

        ((TextView)findViewById(R.id.repair_title)).setText(repair.repairTitle);
        ((TextView)findViewById(R.id.repair_description)).setText(repair.repairDescription);

        LinearLayout stepList = (LinearLayout)findViewById(R.id.repair_step_list);

        // Counts from 1 so it equals steps.size() on the last row.
        int stepCounter = 1;
        // Becomes true after the current step is drawn, so only later rows get the unchecked
        // image; earlier rows keep the layout's image.
        boolean highlightComplete = false;

        for (RepairInfo.RepairStep step : repair.steps)
        {
            View stepDetail = layoutInflater.inflate(R.layout.repair_step_detail, null);

            ((TextView)stepDetail.findViewById(R.id.repair_step_title)).setText(step.stepTitle);
            ((TextView)stepDetail.findViewById(R.id.repair_step_subtitle)).setText(step.stepSubtitle);

            // Example: with four steps and the current status matching step 2, steps 3 and 4 show
            // unchecked boxes.
            if (highlightComplete)
            {
                ((ImageView)stepDetail.findViewById(R.id.repair_step_checkbox)).setImageResource(R.drawable.checkbox_unchecked);
            }


            // The last row loses its connecting line. Because the current-status check is an
            // else-if, the last step never gets action buttons, even when its status matches.
            if (stepCounter == repair.steps.size())
            {
                // Last item.
                stepDetail.findViewById(R.id.repair_step_line).setVisibility(View.GONE);
            }
            else if (repair.currentStatus.equalsIgnoreCase(step.stepStatus))
            {
                // Each button's visibility and target come from its own form name on the repair.
                stepDetail.findViewById(R.id.repair_step_chase_button).setVisibility(isFormAvailable(repair.chaseFormName) ? View.VISIBLE : View.GONE);
                stepDetail.findViewById(R.id.repair_step_chase_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        startRepairAction(RepairDetailActivity.this, repair.chaseFormName, repair.repairId, "Chase");
                    }});

                stepDetail.findViewById(R.id.repair_step_amend_button).setVisibility(isFormAvailable(repair.amendFormName) ? View.VISIBLE : View.GONE);
                stepDetail.findViewById(R.id.repair_step_amend_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        startRepairAction(RepairDetailActivity.this, repair.amendFormName, repair.repairId, "Amend");
                    }});

                stepDetail.findViewById(R.id.repair_step_cancel_button).setVisibility(isFormAvailable(repair.cancelFormName) ? View.VISIBLE : View.GONE);
                stepDetail.findViewById(R.id.repair_step_cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        startRepairAction(RepairDetailActivity.this, repair.cancelFormName, repair.repairId, "Cancel");
                    }});

                // Set after the matching row, so the matching row itself is not marked unchecked.
                highlightComplete = true;
            }

            stepCounter++;

            stepList.addView(stepDetail);
        }
    }

    @Override
    public void onResume()
    {
        ((Application)this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    /**
     * Case-insensitive linear search of the cached form list. A null name never matches, and any
     * exception is logged and reported as unavailable.
     */
    public final boolean isFormAvailable(String formName)
    {
        try
        {
            List<FormInfo> forms = FormCache.instance.getAllFormDetails();

            for (FormInfo form : forms)
            {
                if (form.name.equalsIgnoreCase(formName))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logError(e);
        }

        return false;
    }

    /**
     * Uses the first cached form whose name matches, ignoring case. If none matches, nothing
     * happens and the screen stays open.
     */
    public static void startRepairAction(final RepairDetailActivity activity, final String formName, final String repairId, final String action)
    {
        try
        {
            List<FormInfo> forms = FormCache.instance.getAllFormDetails();

            for (FormInfo form : forms) {
                if (form.name.equalsIgnoreCase(formName)) {
                    Task task = new Task();
                    task.createdAt = new DateTime();
                    task.formTypeId = form.id;
                    // The task is attributed to the signed-in user from CredentialsManager.
                    task.setUserName(CredentialsManager.instance.credentials.userName.user);
                    // Keeps the requested form name as passed in, not the cached form's spelling.
                    task.formTypeName = formName;
                    app.form.task.item.StringDataItem repairIdItem = new app.form.task.item.StringDataItem();
                    repairIdItem.name = "RepairId";
                    repairIdItem.setValue(repairId);
                    task.dataItems.add(repairIdItem);
                    app.form.task.item.StringDataItem actionItem = new app.form.task.item.StringDataItem();
                    actionItem.name = "RepairAction";
                    actionItem.setValue(action);
                    task.dataItems.add(actionItem);

                    Intent taskIntent = new Intent(activity, TaskActivity.class);
                    taskIntent.putExtra("FormId", form.id);
                    // The task travels to TaskActivity as JSON, with RepairId and RepairAction as
                    // its preset data items.
                    taskIntent.putExtra("InitialData", task.toJsonString());
                    activity.startActivity(taskIntent);
                    // Finishing removes this screen from the back stack, so leaving the task does
                    // not return to these details.
                    activity.finish();

                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the user gets no message.
            FileLogger.logError(e);
        }
    }
}
