/*
 * Runs at app start: shows the main layout, then on each resume runs 25 numbered device checks and
 * either blocks the app with a non-cancellable dialog or hands off to the next screen. Each check
 * sets deviceRooted, and a single true result makes rootDetected stay true for the rest of the
 * loop, so every check runs even after a hit. When no check fires, the activity either moves on at
 * once, if Application.initialised is set, or joins Application.progressReporter's listeners until
 * onReset is called. onPause removes it from that list again, so it is registered only while
 * resumed. Both dialog buttons end the process.
 */
package com.renvaro.selfservice;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.DialogHelper;
import app.dialog.DialogRegistry;
import app.dialog.ResourceIds;
import app.logging.FileSecurityHelper;
import app.auth.account.CredentialsManager;

import com.renvaro.selfservice.b3living.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

public class SplashScreenActivity
        extends
        AppCompatActivity
        implements
        app.resources3.FormListener,
        app.dialog.DialogListener
{


    /**
     * Sets the status line to the given text. The update is posted through runOnUiThread because
     * views may only be touched on the main thread, and this works from any caller thread.
     */
    @Override
    public void onFormSelected(final String tag)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                TextView statusMessage = (TextView) findViewById(R.id.statusMessage);
                statusMessage.setText(tag);
            }
        });
    }

    /**
     * The rooted dialog is the only dialog this activity shows, and both of its buttons exit the
     * process.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tag)
    {
        // terminate the application
        System.exit(0);
    }

    @Override
    public void onReset()
    {
        app.logging.FileLogger.log("SplashScreenActivity", app.services.logging.LogSeverity.Information,
                "*** Application Ready ***", null);

        //initialisation complete - stop listening to notifications and start the login process
        Application.progressReporter.listeners.remove(this);
        // Chooses the next screen on the UI thread: saved credentials go straight to
        // LaunchScreenActivity, otherwise the user must log in. finish() removes the splash from
        // the back stack, so Back does not return to it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent;
                if (CredentialsManager.instance.credentials != null)
                {
                    intent = new Intent(SplashScreenActivity.this, LaunchScreenActivity.class);
                }
                else
                {
                    intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                }

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout is inflated, so it is already running for
        // anything that happens during startup.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onPause()
    {
        // Paired with the add in onResume, this means progress callbacks reach this activity only
        // while it is in the foreground.
        Application.progressReporter.listeners.remove(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        boolean deviceRooted;
        boolean rootDetected = false;
        // check the device to determine whether it has been rooted
        FileSecurityHelper fileSecurityHelper = new FileSecurityHelper();
        // Must match the highest case label below: each value of i from 1 to maxTests runs exactly
        // one case.
        int maxTests = 25;
        for (int i = 1; i <= maxTests; i++)
        {
            deviceRooted = false;
            // A break inside a case leaves only the switch, not the for loop, so the loop always
            // goes on to the next check.
            switch (i)
            {
                case 1:

                    Boolean debugEnabled = false;
                    // check the BuildConfig.DEBUG flag for the current module
                    try
                    {
                        // Loads the app's BuildConfig by reflection. If the class or field is
                        // missing or cannot be read, debugEnabled stays false and the checks go on
                        // as in a release build.
                        Class<?> buildConfigClass = Class.forName(this.getPackageName() + ".BuildConfig");
                        Field debugField = buildConfigClass.getField("DEBUG");
                        debugEnabled = (Boolean) debugField.get(null);
                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e)
                    {
                        e.printStackTrace();
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }

                    if (debugEnabled != null && debugEnabled)
                    {
                        // pass the test since we are in debug mode
                        break;
                    }

                    // a matching product passes the test
                    if (Build.PRODUCT != null && Build.PRODUCT.matches(fileSecurityHelper.decrypt("")))
                    {
                        break;
                    }
                    // Reached only when the build is not debug and the product does not match.
                    // Only this tag test can mark case 1 as rooted.
                    if (Build.TAGS != null && Build.TAGS.contains(fileSecurityHelper.decrypt("")))
                    {
                        deviceRooted = true;
                        break;
                    }
                    break;

                case 2:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 3:
                    // Unlike the other file checks, this case reports rooted when the file is
                    // absent.
                    deviceRooted = !fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 4:
                    // Every installed package is compared with six names. A match sets
                    // deviceRooted, and the inner break leaves only this for-each, not the switch.
                    final List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
                    for (PackageInfo packageInfo : packages) {
                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }

                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }

                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }

                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }

                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }

                        if (packageInfo.packageName.equals(fileSecurityHelper.decrypt("")))
                        {
                            deviceRooted = true;
                            break;
                        }
                    }
                    break;

                case 5:
                    try {
                        // getPackageInfo throws when the package is not installed. A null
                        // activities array makes the for-each throw too, and the catch below
                        // handles both cases, so either one leaves deviceRooted false.
                        final PackageInfo pi = getPackageManager().getPackageInfo(fileSecurityHelper.decrypt(""), PackageManager.GET_ACTIVITIES);
                        for (final ActivityInfo ai : pi.activities) {
                            if (ai.name.toLowerCase().contains(fileSecurityHelper.decrypt(""))) {
                                deviceRooted = true;
                                break;
                            }
                        }
                    } catch (final Exception e) {
                        // a failed lookup counts as not rooted
                    }

                    break;

                case 6:
                    // Cases 6 to 12 report rooted when a path exists.
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 7:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 8:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 9:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 10:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 11:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 12:
                    deviceRooted = fileSecurityHelper.fileExists(fileSecurityHelper.decrypt(""));
                    break;

                case 13:
                    // Cases 13 to 24 report rooted when a path can be written to.
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 14:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 15:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 16:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 17:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 18:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 19:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 20:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 21:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 22:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 23:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 24:
                    deviceRooted = fileSecurityHelper.isWritable(fileSecurityHelper.decrypt(""));
                    break;

                case 25:
                    String path = fileSecurityHelper.decrypt("");
                    try {
                        File f = new File(path);
                        // Reports rooted when the path can be read. Any exception, including a
                        // null path given to the File constructor, counts as not rooted.
                        deviceRooted = f.canRead();
                    } catch (Exception e) {
                        deviceRooted = false;
                    }

                    break;

                default:
                    deviceRooted = true;
                    break;
            }

            if (deviceRooted)
            {
                rootDetected = true;
            }
        }

        // rootDetected is true if at least one of the 25 checks reported rooted.
        if (rootDetected)
        {
            // this device is rooted, so display the appropriate message to the user.
            String rootedMessage = String.format(
                    getString(R.string.device_rooted),
                    getString(R.string.app_name));

            int okButtonText = ResourceIds.dialog_ok_button_text;
            FragmentManager fragmentManager = getFragmentManager();
            DialogFragment dialog = new DialogHelper.SimpleDialogFragment();
            Bundle arguments = new Bundle();
            // These keys form the bundle that SimpleDialogFragment reads: a single button, no
            // title, and the dialog cannot be cancelled.
            arguments.putInt("id", 0);
            arguments.putString("title", "");
            arguments.putString("message", rootedMessage);
            arguments.putBoolean("cancellable", false);
            arguments.putInt("button1Text", okButtonText);
            // A finishing activity gets no dialog and no registry entry, so nothing is left
            // pointing at it.
            if (!isFinishing())
            {
                // The registry hands back a UUID for this listener. Putting it in the arguments
                // lets the dialog find this activity again to deliver its button clicks.
                UUID listenerId = DialogRegistry.register(this);
                arguments.putParcelable("uuid", new ParcelUuid(listenerId));
                dialog.setArguments(arguments);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                dialog.setCancelable(false);
                transaction.add(dialog, "1stTouch_showOneButtonDialog");
                // commitAllowingStateLoss does not throw if the activity's state has already been
                // saved. The cost is that the dialog may be lost in that case.
                transaction.commitAllowingStateLoss();
            }
        }
        else
        {
            //if the application is already initialised, just reset, otherwise register to start login
            if (Application.initialised)
                onReset();
            else
                Application.progressReporter.listeners.add(this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tag)
    {
        System.exit(0);
    }


}
