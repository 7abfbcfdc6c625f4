package com.renvaro.selfservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.form.task.item.DataItemCollection;
import app.logging.FileLogger;
import app.resources2.FormCache;
import app.resources2.FormInfo;
import app.resources2.FormListListener;
import app.resources3.Callback;
import app.resources3.ChangePasswordDialog;
import app.resources3.CommunityHeaderFragment;
import app.resources3.ItemRepository;
import app.resources3.RentHeaderFragment;
import app.resources3.RepairInfo;
import app.resources3.RepairsPagerFragment;
import app.resources3.TenancyHeaderFragment;
import app.resources3.TenancyRecord;
import app.signature.ChangeEvent;
import app.statemachine.TaskQueueConnector;
import app.statemachine.TaskQueueListener;
import app.statemachine.TaskQueueResult;
import app.task.Task;
import app.task.TaskManager;

import com.renvaro.selfservice.b3living.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The home screen after sign-in. Its headers show the tenant's name and address, the rent
 * balance, the repairs in progress and the community page, from the user properties that the
 * Application keeps in the "userdetails" preferences and from the tasks on the device. The
 * headers are built again whenever new user properties arrive, reference data delivers forms, the
 * task queue's binding connects or the task queue has run.
 */
public class LaunchScreenActivity extends AppCompatActivity implements Callback, FormListListener, TaskQueueListener
{
    /**
     * Bound while the screen exists, so that each run of the task queue, which may bring repairs,
     * builds the headers again.
     */
    public final TaskQueueConnector taskQueue = new TaskQueueConnector(this);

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

        setContentView(R.layout.activity_launch_screen);

        ((Application)getApplication()).listeners.add(this);
        FormCache.instance.dispatcher.listeners.add(this);
        taskQueue.bind(taskQueue.new ServiceBindingTask()
        {
            public void run()
            {
                connection.binder.service.queue.completedListeners.listeners.add(LaunchScreenActivity.this);
                // a run that ended before the listener was added is shown too
                onComplete();
            }
        });
        showHeaders();
    }

    @Override
    public void onDestroy()
    {
        ((Application)getApplication()).listeners.remove(this);
        FormCache.instance.dispatcher.listeners.remove(this);
        if (taskQueue.connection.binder != null)
        {
            taskQueue.connection.binder.service.queue.completedListeners.listeners.remove(this);
        }
        unbindService(taskQueue.connection);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        ((Application)this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    /**
     * Called by the Application, off the UI thread, when the user's properties were saved.
     */
    @Override
    public void onComplete()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!isFinishing())
                {
                    showHeaders();
                }
            }
        });
    }

    /**
     * Called by FormCache when reference data has delivered forms: the header links come from the
     * menu layout and the forms, so the repository is read again and the headers are built again.
     */
    @Override
    public void onFormsLoaded(List<FormInfo> formDetails)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    ItemRepository.getInstance().load();
                }
                catch (IOException e)
                {
                    FileLogger.logError(e, "Error loading the menu layout");
                }
                if (!isFinishing())
                {
                    showHeaders();
                }
            }
        });
    }

    @Override
    public void onFormsCleared()
    {
    }

    /**
     * Called by the task queue, off the UI thread, after each run.
     */
    @Override
    public void onQueueResult(ChangeEvent<TaskQueueResult> e)
    {
        onComplete();
    }

    /**
     * Puts the header fragments in their containers. Rent and community appear only when the user
     * has those properties, and repairs only when a task on the device describes a repair; a part
     * without its data is taken away.
     */
    public final void showHeaders()
    {
        Map<String, String> properties = loadUserProperties();
        AccountCredentials credentials = CredentialsManager.instance.credentials;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle tenancy = new Bundle();
        tenancy.putSerializable("TENANCY", new TenancyRecord(credentials != null ? credentials.displayName : "", properties.get("Address")));
        transaction.replace(R.id.launch_header_tenancy, withArguments(new TenancyHeaderFragment(), tenancy));

        String balance = properties.get("CurrentBalance");
        Fragment rentHeader = null;
        if (!TextUtils.isEmpty(balance))
        {
            try
            {
                Bundle rent = new Bundle();
                rent.putDouble("CURRENT_BALANCE", Double.parseDouble(balance.trim()));
                rentHeader = withArguments(new RentHeaderFragment(), rent);
            }
            catch (NumberFormatException e)
            {
                FileLogger.logError(e, "Current balance is not a number: " + balance);
            }
        }
        place(transaction, R.id.launch_header_rent, rentHeader);

        ArrayList<RepairInfo> repairs = findRepairs();
        Fragment repairsHeader = null;
        if (!repairs.isEmpty())
        {
            Bundle repairList = new Bundle();
            repairList.putSerializable("REPAIRS_LIST", repairs);
            repairsHeader = withArguments(new RepairsPagerFragment(), repairList);
        }
        place(transaction, R.id.launch_header_repairs, repairsHeader);

        String communityUrl = properties.get("CommunityUrl");
        Fragment communityHeader = null;
        if (!TextUtils.isEmpty(communityUrl))
        {
            Bundle community = new Bundle();
            community.putString("COMMUNITY_URL", communityUrl);
            communityHeader = withArguments(new CommunityHeaderFragment(), community);
        }
        place(transaction, R.id.launch_header_community, communityHeader);
        findViewById(R.id.launch_header_community).setVisibility(communityHeader != null ? View.VISIBLE : View.GONE);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts a header in its container, or takes the container's header away when there is none,
     * so that a part whose data is gone (another user, a property dropped) is not kept.
     */
    public final void place(FragmentTransaction transaction, int containerId, Fragment header)
    {
        Fragment shown = getSupportFragmentManager().findFragmentById(containerId);
        if (header != null)
        {
            transaction.replace(containerId, header);
        }
        else if (shown != null)
        {
            transaction.remove(shown);
        }
    }

    public static Fragment withArguments(Fragment fragment, Bundle arguments)
    {
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The user properties as the Application saved them: "propertiesCount" pairs of
     * "property&lt;i&gt;Name" and "property&lt;i&gt;Value".
     */
    public final Map<String, String> loadUserProperties()
    {
        SharedPreferences prefs = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        Map<String, String> properties = new HashMap<>();
        int count = prefs.getInt("propertiesCount", 0);
        for (int i = 0; i < count; i++)
        {
            properties.put(prefs.getString("property" + i + "Name", ""), prefs.getString("property" + i + "Value", ""));
        }
        return properties;
    }

    /**
     * The repairs are the tasks on the device whose data carries a "RepairId". The task queue
     * stores the tasks it brings, so they are read again from the device.
     */
    public final ArrayList<RepairInfo> findRepairs()
    {
        ArrayList<RepairInfo> repairs = new ArrayList<>();
        TaskManager taskManager = ((Application)getApplication()).getTaskManager();
        if (taskManager == null)
        {
            return repairs;
        }
        try
        {
            taskManager.loadFromDisk();
            for (Task task : new ArrayList<>(taskManager.getTasks()))
            {
                if (task.isDeleted() || task.getCurrentWorkingTask() == null)
                {
                    continue;
                }
                DataItemCollection data = task.getCurrentWorkingTask().data;
                if (data != null && data.findDataItem("RepairId") != null)
                {
                    repairs.add(new RepairInfo(data));
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logError(e, "Error finding repairs");
        }
        return repairs;
    }

    /**
     * Opens a new task of the given form, as the header links do.
     */
    public void openForm(UUID formId)
    {
        Intent taskIntent = new Intent(this, TaskActivity.class);
        taskIntent.putExtra("FormId", formId);
        startActivity(taskIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.launch_screen_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The inbox and the log upload have no other way in.
        if (id == R.id.launch_menu_messages)
        {
            startActivity(new Intent(this, MessageActivity.class));
            return true;
        }
        if (id == R.id.launch_menu_send_logs)
        {
            startActivity(new Intent(this, UploadLogsActivity.class));
            return true;
        }
        if (id == R.id.launch_menu_change_password)
        {
            new ChangePasswordDialog(this);
            return true;
        }
        if (id == R.id.launch_menu_log_out)
        {
            // As ReauthenticateActivity's log out: the session and this screen's preferences are
            // cleared, and sign-in starts in a fresh task.
            ((Application)getApplication()).resetSession();
            getSharedPreferences("launchScreen", Context.MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
