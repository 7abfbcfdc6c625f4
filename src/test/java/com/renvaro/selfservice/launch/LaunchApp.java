/*
 * Runs the program under Robolectric as an interactive session and prints each screen. prepare
 * starts the stub server and a last-resort exception handler once; launch then installs providers,
 * broadcasts the network state and starts the first activity before reading commands. run
 * dispatches each command line and then calls settle and show. The launcher keeps its own back
 * stack of Running records: start pushes onto it, and settle pops finished activities, passes
 * their results down and resumes the one below. Starts aimed at other apps wait in elsewhere until
 * allow or reply answers the latest of them.
 */
package com.renvaro.selfservice.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.task.TaskTestSupport;

import com.google.firebase.messaging.RemoteMessage;
import com.renvaro.business.FcmNotificationService;
import com.renvaro.selfservice.TaskActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * Starts the program under Robolectric and lets a user act on its screens.
 *
 * Robolectric creates the Application named in the manifest; this launcher then installs the
 * manifest's content providers (as the platform does at start), starts the MAIN/LAUNCHER activity
 * (or -Dlaunch.activity), prints what the screen shows, follows the activities the program starts
 * and reads commands from -Dlaunch.script (a file) or standard input:
 *
 *   show | click ID[:N] | hold ID[:N] | type ID TEXT | menu ID|TITLE | dialog INDEX|TEXT | back | wait MS
 *   | call WEBVIEW-ID NAME.METHOD [TEXT] | start ACTIVITY | push TYPE [USER] | draw ID X,Y X,Y ...
 *   | allow | reply FILE | location LAT LON | account add|confirm USER|token USER | quit
 *
 * ID is a view id name as the screen listing shows it (N picks the N-th view with that id, from 1),
 * or for `type` a field's hint in quotes.
 * Services that the program starts or binds are created and connected (robolectric.bindRealServices,
 * DeviceStart), the network state is broadcast as at a device's start, Play services'
 * ProviderInstaller succeeds as on a device with Play services and Firebase's instance id gives a
 * push token (both through robolectric.properties), and the map screen gets a map stand-in
 * (ShadowMaps).
 * The stub server (-Dlaunch.server, default com.renvaro.stub.StubServer, its static start(int)) is
 * started first on port -Dlaunch.port (default 8443, the port of R.string.discovery_service_url)
 * when it is on the class path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LaunchApp.Affinity.class, ShadowMaps.Fragment.class, ShadowMaps.Map.class, ShadowMaps.Pin.class, ShadowMaps.Camera.class})
public class LaunchApp
{
    // Prefix for short activity names from start or -Dlaunch.activity. className keeps any name
    // containing a dot as it is and puts this prefix and a dot before any other name.
    private static final String APP_PACKAGE = "com.renvaro.selfservice";

    // The launcher's own back stack, top first, since ArrayDeque push, peek and pop all work at
    // the head. start pushes onto it; settle, and a start with FLAG_ACTIVITY_CLEAR_TASK, pop from
    // it.
    private final Deque<Running> stack = new ArrayDeque<>();
    /** requests for a result to other apps (permission requests too), latest first, each with its starter */
    private final Deque<Running> elsewhere = new ArrayDeque<>();
    // Count of toasts already reported. show prints only the latest toast and only when the count
    // has grown, so two toasts shown between listings print as one.
    private int toastsSeen;
    // Set by the quit command or when input ends. It stops the read loop and keeps the shutdown
    // hook quiet, so an exit while it is still false is reported as the program ending the
    // process.
    private boolean quit;

    /** One started activity and the request code its starter asked a result for (-1: none). */
    private static final class Running
    {
        /**
         * Drives this activity's lifecycle. start calls setup on it, settle calls restart and
         * resume, and close calls pause, stop and destroy.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * For an entry in elsewhere this is the code the request to the other app carried. Only
         * entries with a code of zero or more are put there.
         */
        final int requestCode;
        /**
         * The intent that started the activity, or the request sent to another app. receiveResult
         * is handed this same intent so the shadow can match the result to its request. allow
         * reads permission names from it and reply reads EXTRA_OUTPUT.
         */
        final Intent intent;

        Running(ActivityController<? extends Activity> controller, int requestCode, Intent intent)
        {
            this.controller = controller;
            this.requestCode = requestCode;
            this.intent = intent;
        }

        Activity activity()
        {
            return controller.get();
        }
    }

    /** Notes a finishAffinity(), after which the launcher ends the activities below too, as a device does. */
    @Implements(Activity.class)
    public static class Affinity extends ShadowActivity
    {
        /**
         * Set when the program calls finishAffinity on this activity. settle checks it after
         * popping a finished top activity and then also ends every activity below.
         */
        boolean called;

        @Implementation
        @Override
        protected void finishAffinity()
        {
            called = true;
            // The super call keeps Robolectric's own finishing, so isFinishing turns true and
            // settle notices the activity.
            super.finishAffinity();
        }
    }

    // Runs once before the single test. The server must already be up when launch starts the
    // program.
    @BeforeClass
    public static void prepare()
    {
        // bindService creates the service and connects to it, as the platform does
        System.setProperty("robolectric.bindRealServices", "true");
        // the platform's handler of last resort, which the program chains its own to
        Thread.setDefaultUncaughtExceptionHandler((thread, error) ->
        {
            // Printing instead of ending the JVM lets the session go on after a crash, so the
            // screen that follows can still be inspected.
            System.out.println("== uncaught exception in thread \"" + thread.getName() + "\" (on a device the process would end):");
            error.printStackTrace(System.out);
        });
        // Starts the server at most once. When main has already started it, the
        // launch.server.running property makes this call return at once.
        startServer();
    }

    /**
     * Starts the stub server once per process. Main calls this before Robolectric starts, since
     * Robolectric puts its own TLS provider first and the JDK's TLS server then no longer sets up.
     */
    public static void startServer()
    {
        // Setting -Dlaunch.server to an empty string turns the stub server off entirely.
        String name = System.getProperty("launch.server", "com.renvaro.stub.StubServer");
        if (name.isEmpty() || System.getProperty("launch.server.running") != null)
        {
            return;
        }
        try
        {
            // the port of R.string.discovery_service_url, which the program reads at its start
            int port = Integer.getInteger("launch.port", 8443);
            // loaded outside Robolectric's sandbox, on the JDK's own classes (XML, HTTP, TLS)
            Class<?> cls = Class.forName(name, true, ClassLoader.getSystemClassLoader());
            // start(int) is static, so it is invoked with a null receiver. The object it returns
            // is the instance whose verbose field is set next.
            Object server = cls.getMethod("start", int.class).invoke(null, port);
            // its calls are printed among the screens
            cls.getField("verbose").setBoolean(server, true);
            // sets up the JDK's TLS classes now, with the JDK's providers
            SSLContext.getDefault().createSSLEngine().getSupportedCipherSuites();
            // This property serves as the once-per-process guard. It is also the marker push
            // checks before it calls the server's static push method.
            System.setProperty("launch.server.running", String.valueOf(port));
            say("stub server " + name + " on https://localhost:" + port);
        }
        catch (ClassNotFoundException notThere)
        {
            // The session goes on without a server; only the message tells that it is missing.
            say("no stub server on the class path (" + name + ")");
        }
        catch (Exception e)
        {
            // Reflection wraps an exception thrown by start in InvocationTargetException, so the
            // cause is printed when there is one.
            say("stub server " + name + " did not start: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    // The one test is the whole interactive session. It returns only after quit or the end of
    // input, so it never asserts anything.
    @Test
    public void launch() throws Exception
    {
        if (Boolean.getBoolean("launch.log"))
        {
            // Sends the program's android.util.Log output to standard error, which keeps it apart
            // from the screen listings on standard output.
            ShadowLog.stream = System.err;
        }
        // The hook runs on any JVM exit. If quit is still false then, the program ended the
        // process in the middle of the session.
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
        {
            if (!quit)
            {
                System.out.println("== the program ended the process");
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // Providers are created before any activity, as they are at a device's start, so an
        // activity's onCreate can already query them.
        installProviders(app);
        DeviceStart.networkState(app);
        // Runs what provider creation and the network broadcast posted to the main looper. It also
        // starts any activity they asked for.
        settle();

        String first = System.getProperty("launch.activity", "");
        if (first.isEmpty())
        {
            // setPackage limits the query to the program's own activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty())
            {
                say("no MAIN/LAUNCHER activity in the manifest");
            }
            else
            {
                // When several activities qualify, the first one found is used. The intent gets an
                // explicit class, so start skips resolution; -1 means no result is expected.
                start(main.setClassName(app, found.get(0).activityInfo.name), -1);
            }
        }
        else
        {
            // A short name such as LaunchScreenActivity is completed with the package prefix.
            start(new Intent().setClassName(app, className(first)), -1);
        }
        show();

        String script = System.getProperty("launch.script", "");
        // A prompt is printed only for an interactive console. Script files and piped input get
        // none, but every command is still echoed below.
        boolean console = script.isEmpty() && System.console() != null;
        try (BufferedReader in = new BufferedReader(script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script)))
        {
            while (!quit)
            {
                if (console)
                {
                    System.out.print("> ");
                    System.out.flush();
                }
                String line = in.readLine();
                if (line == null)
                {
                    // End of input ends the session just as quit does.
                    break;
                }
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so scripts can carry their
                // own comments.
                if (line.isEmpty() || line.startsWith("#"))
                {
                    continue;
                }
                // The echo puts each command in the output ahead of the screen listing it
                // produces.
                System.out.println("> " + line);
                try
                {
                    run(line);
                }
                catch (Throwable t)
                {
                    // as on a device, an exception out of the main thread goes to the handler of
                    // last resort, which the program chains its own to
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        }
        // Marks a normal end, so the shutdown hook prints nothing.
        quit = true;
        say("end");
    }

    // ------------------------------------------------------------------------------------------
    // commands

    private void run(String line) throws Exception
    {
        // The limit of 3 keeps the rest of the line intact. For "type email a b", arg is "email"
        // and rest is "a b", so TEXT may contain spaces.
        String[] words = line.split("\\s+", 3);
        // Command words match in any case, while view ids and file names keep theirs.
        String command = words[0].toLowerCase();
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (command)
        {
            case "show":
                // show does nothing here; it reaches the settle and show that follow the switch
                // like every other command.
                break;
            case "click":
            case "hold":
            {
                // find has already printed why it returns null, so the command then does nothing.
                View view = find(arg);
                if (view != null)
                {
                    boolean hold = command.equals("hold");
                    View target = view;
                    // Climbs the parents until one takes the gesture, since the named view may be
                    // a label inside a clickable row. The climb stops at the root, whose parent is
                    // not a View.
                    while (!(hold ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View)
                    {
                        target = (View) target.getParent();
                    }
                    // Only a click is refused on a disabled target. A hold still calls
                    // performLongClick.
                    if (!hold && !target.isEnabled())
                    {
                        say("#" + arg + " is disabled");
                    }
                    else if (!(hold ? target.performLongClick() : target.performClick()))
                    {
                        say("#" + arg + " did not react");
                    }
                }
                break;
            }
            case "type":
            {
                if (arg.startsWith("\""))
                {
                    // a field without an id, by its hint: type "Current password" TEXT
                    int end = line.indexOf('"', line.indexOf('"') + 1);
                    // The quoted hint is taken again from the whole line, because a hint with
                    // spaces is split across words. The quotes stay on arg, since collect compares
                    // against the hint wrapped in quotes. For `type "Current password" secret`,
                    // arg is "Current password" with its quotes and rest is "secret".
                    arg = line.substring(line.indexOf('"'), end + 1);
                    rest = line.substring(end + 1).trim();
                }
                View view = find(arg);
                if (view instanceof TextView)
                {
                    // Focus comes first, as a tap would give it, so focus listeners run before the
                    // text changes.
                    view.requestFocus();
                    ((TextView) view).setText(rest);
                }
                else if (view != null)
                {
                    // Only TextView and its subclasses take text. Any other view found is reported
                    // and left unchanged.
                    say("#" + arg + " takes no text");
                }
                break;
            }
            case "menu":
                // arg and rest are joined again, so a title with spaces still matches.
                menu((arg + " " + rest).trim());
                break;
            case "dialog":
                dialogButton((arg + " " + rest).trim());
                break;
            case "back":
                back();
                break;
            case "wait":
                // A non-numeric MS makes parseLong throw. The read loop hands that to the
                // last-resort handler, and the session goes on.
                pass(Long.parseLong(arg));
                break;
            case "call":
                call(arg, rest);
                break;
            case "start":
                // Starts the named activity as a plain start with no result, on top of the current
                // one.
                start(new Intent().setClassName(RuntimeEnvironment.getApplication(), className(arg)), -1);
                break;
            case "push":
                push(arg, rest);
                break;
            case "draw":
                draw(arg, rest);
                break;
            case "allow":
                allow();
                break;
            case "reply":
                reply((arg + " " + rest).trim());
                break;
            case "location":
                // Extra words after LON end up in rest, and parseDouble then throws.
                location(Double.parseDouble(arg), Double.parseDouble(rest));
                break;
            case "account":
                account(arg, rest);
                break;
            case "quit":
                quit = true;
                // Returning skips settle and show, so quit prints no last screen.
                return;
            default:
                say("commands: show, click ID[:N], hold ID[:N], type ID TEXT, menu ID|TITLE, dialog INDEX|TEXT, back, wait MS, "
                        + "call WEBVIEW-ID NAME.METHOD [TEXT], start ACTIVITY, push TYPE [USER], draw ID X,Y X,Y ..., allow, "
                        + "reply FILE, location LAT LON, account add|confirm USER|token USER, quit");
                // An unknown command prints the usage and returns without settling or printing the
                // screen.
                return;
        }
        // After every handled command the main looper is drained and new or finished activities
        // are followed. Only then is the screen printed.
        settle();
        show();
    }

    // Resolves ID or ID:N to a view. The colon must come after the first character, so "row:2"
    // means the second match of "row".
    private View find(String spec)
    {
        int nth = 1;
        int colon = spec.lastIndexOf(':');
        if (colon > 0)
        {
            nth = Integer.parseInt(spec.substring(colon + 1));
            spec = spec.substring(0, colon);
        }
        List<View> hits = new ArrayList<>();
        // The topmost showing dialog is searched first. The activity is searched only when the
        // dialog has no match, so a dialog's ids hide equal ids beneath it.
        Dialog dialog = topDialog();
        if (dialog != null)
        {
            collect(dialog.getWindow().getDecorView(), spec, hits);
        }
        if (hits.isEmpty() && top() != null)
        {
            collect(top().activity().getWindow().getDecorView(), spec, hits);
        }
        // When fewer views match than N asks for, a message is printed and null returned; every
        // caller then does nothing.
        if (hits.size() < nth)
        {
            say("no view #" + spec + (nth > 1 ? ":" + nth : "") + " on the screen");
            return null;
        }
        // N counts from 1 in the order collect visits the views.
        return hits.get(nth - 1);
    }

    // Walks the tree depth first, parent before children, so N follows the layout order. A view
    // that is not VISIBLE is skipped together with all its children.
    private static void collect(View view, String idName, List<View> hits)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // A view matches either by its id's entry name or, when it is a TextView, by its hint
        // wrapped in double quotes.
        if (idName.equals(idName(view)) || view instanceof TextView && idName.equals("\"" + ((TextView) view).getHint() + "\""))
        {
            hits.add(view);
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), idName, hits);
            }
        }
    }

    /** The options menu as the activity builds it, or null. */
    private Menu optionsMenu(Activity activity)
    {
        // The PopupMenu is used only to get an empty Menu. The menu is built anew on every call,
        // so onCreateOptionsMenu and onPrepareOptionsMenu run for each listing and each menu
        // command.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu) || menu.size() == 0)
        {
            return null;
        }
        return menu;
    }

    /** The list of a dialog that shows a menu (a view's context menu), or null. */
    private static ListView menuList(Dialog dialog)
    {
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        // Only a list whose first entry is a MenuItem counts. That tells a context menu apart from
        // an ordinary list dialog.
        return list != null && list.getCount() > 0 && list.getItemAtPosition(0) instanceof MenuItem ? list : null;
    }

    // Looks in the top dialog's menu list first, then the top activity's options menu, then the
    // special name home. An item matches by its id's entry name exactly or by its title in any
    // case.
    private void menu(String idName)
    {
        Dialog dialog = topDialog();
        ListView list = dialog == null ? null : menuList(dialog);
        for (int i = 0; list != null && i < list.getCount(); i++)
        {
            MenuItem item = (MenuItem) list.getItemAtPosition(i);
            if (idName.equals(resourceName(item.getItemId())) || idName.equalsIgnoreCase(String.valueOf(item.getTitle())))
            {
                // as a tap on the row: the menu runs the item and the dialog closes
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        Activity activity = top() == null ? null : top().activity();
        Menu menu = activity == null ? null : optionsMenu(activity);
        if (menu != null)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                // Hidden items are skipped here, as they are in the listing.
                if (item.isVisible() && (idName.equals(resourceName(item.getItemId()))
                        || idName.equalsIgnoreCase(String.valueOf(item.getTitle()))))
                {
                    if (!item.isEnabled())
                    {
                        say("menu #" + idName + " is disabled");
                    }
                    else if (!activity.onOptionsItemSelected(item))
                    {
                        say("menu #" + idName + " was not handled");
                    }
                    return;
                }
            }
        }
        // Up is not part of the options menu, so an item with android.R.id.home is made and handed
        // to the activity as the action bar's Up button would be.
        if (activity != null && "home".equals(idName))
        {
            activity.onOptionsItemSelected(new PopupMenu(activity, new View(activity)).getMenu()
                    .add(Menu.NONE, android.R.id.home, 0, "Up"));
            return;
        }
        say("no menu item #" + idName);
    }

    // INDEX is the number show prints before each button; TEXT matches a button's label in any
    // case. "dialog 0" therefore clicks the first button listed.
    private void dialogButton(String which)
    {
        Dialog dialog = topDialog();
        if (dialog == null)
        {
            say("no dialog is shown");
            return;
        }
        List<TextView> buttons = dialogButtons(dialog);
        for (int i = 0; i < buttons.size(); i++)
        {
            TextView button = buttons.get(i);
            if (which.equals(String.valueOf(i)) || which.equalsIgnoreCase(button.getText().toString()))
            {
                button.performClick();
                return;
            }
        }
        say("the dialog has no button " + which);
    }

    // The framework and AppCompat AlertDialog are separate classes, so each gets its own branch.
    // Both take the shared DialogInterface button constants, and the order positive, negative,
    // neutral fixes the indexes.
    private static List<TextView> dialogButtons(Dialog dialog)
    {
        List<TextView> buttons = new ArrayList<>();
        if (dialog instanceof AlertDialog)
        {
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL })
            {
                addShown(buttons, ((AlertDialog) dialog).getButton(which));
            }
        }
        else if (dialog instanceof androidx.appcompat.app.AlertDialog)
        {
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL })
            {
                addShown(buttons, ((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
            }
        }
        if (buttons.isEmpty())
        {
            // A dialog without standard buttons, or of another class, falls back to the Button
            // views in its layout, in tree order.
            collectButtons(dialog.getWindow().getDecorView(), buttons);
        }
        return buttons;
    }

    private static void addShown(List<TextView> buttons, TextView button)
    {
        // Hidden buttons and buttons with empty text are left out, so an unused neutral button
        // takes no index.
        if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0)
        {
            buttons.add(button);
        }
    }

    private static void collectButtons(View view, List<TextView> buttons)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Only Button and its subclasses count, so a plain clickable TextView in a custom dialog
        // gets no index.
        if (view instanceof android.widget.Button)
        {
            buttons.add((TextView) view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /**
     * What a page's script does when it calls a Java object that the program put on the WebView
     * (addJavascriptInterface): "call task_viewer NativeHostProxy.callHost {json}".
     */
    private void call(String webViewId, String rest) throws Exception
    {
        View view = find(webViewId);
        if (!(view instanceof WebView))
        {
            if (view != null)
            {
                say("#" + webViewId + " is no WebView");
            }
            return;
        }
        // target[0] is NAME.METHOD and target[1], when present, is the text passed to the method.
        String[] target = rest.split("\\s+", 2);
        int dot = target[0].indexOf('.');
        if (dot < 0)
        {
            say("call ID NAME.METHOD [TEXT]");
            return;
        }
        // NAME is the name the program passed to addJavascriptInterface for this WebView.
        Object bridge = shadowOf((WebView) view).getJavascriptInterface(target[0].substring(0, dot));
        if (bridge == null)
        {
            say("the page has no " + target[0].substring(0, dot));
            return;
        }
        String method = target[0].substring(dot + 1);
        // getMethods also lists inherited public methods. Only those annotated
        // @JavascriptInterface are called, as a page could reach only those, and the first with
        // the name wins.
        for (Method candidate : bridge.getClass().getMethods())
        {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JavascriptInterface.class))
            {
                // the form screen runs a call on its executor (TaskActivity.callHost) and posts the
                // change from there: the listing waits for that run
                ThreadPoolExecutor executor = bridge instanceof TaskActivity ? (ThreadPoolExecutor) ((TaskActivity) bridge).executor : null;
                // Baseline for the wait below. A finished run shows up as a higher completed
                // count.
                long before = executor != null ? executor.getCompletedTaskCount() : 0;
                // A method with no parameters is called without the text. Any other method gets
                // the text, or an empty string, as its single argument.
                Object result = candidate.getParameterCount() == 0 ? candidate.invoke(bridge)
                        : candidate.invoke(bridge, target.length > 1 ? target[1] : "");
                // Waits until at least one more task has finished and none is still running, for
                // at most 1000 sleeps of 10 ms, about ten seconds. Bridges other than TaskActivity
                // have no executor and do not wait.
                for (int waited = 0; executor != null && waited < 10000
                        && (executor.getCompletedTaskCount() == before || executor.getActiveCount() > 0); waited += 10)
                {
                    Thread.sleep(10);
                }
                if (result != null)
                {
                    // Only a non-null return value is printed.
                    say("returned " + result);
                }
                return;
            }
        }
        say(target[0] + " is not open to the page");
    }

    /**
     * The push service's part: the stub back office raises a notification of the type for the user
     * (default: the signed-in one), and the program's messaging service gets it off the main
     * thread, as the platform hands it over.
     */
    private void push(String type, String user) throws Exception
    {
        // The current credentials supply the default user. Without a signed-in user, USER must be
        // given.
        AccountCredentials credentials = CredentialsManager.instance.credentials;
        if (user.isEmpty() && credentials != null)
        {
            user = credentials.account.name;
        }
        if (type.isEmpty() || user.isEmpty())
        {
            say("push TYPE USER (USER may be left out while someone is signed in)");
            return;
        }
        // Only a server this process started can be reached through its static push method, so any
        // other server is refused.
        if (System.getProperty("launch.server.running") == null)
        {
            say("push needs the launcher's own stub server");
            return;
        }
        // Loading through the system class loader again yields the class started earlier, with its
        // static state, not a copy inside Robolectric's sandbox.
        Class<?> server = Class.forName(System.getProperty("launch.server", "com.renvaro.stub.StubServer"), true, ClassLoader.getSystemClassLoader());
        // The back office records the notification and returns its id, which the message then
        // carries.
        UUID id = (UUID) server.getMethod("push", String.class, String.class).invoke(null, user, type);
        say("push " + type + " notification " + id + " for " + user);
        RemoteMessage message = TaskTestSupport.notification(id, type, user);
        // Built through Robolectric so the service has its context and has run onCreate before it
        // gets the message.
        FcmNotificationService service = Robolectric.buildService(FcmNotificationService.class).create().get();
        Thread delivery = new Thread(() -> service.onMessageReceived(message), "push");
        delivery.start();
        // The main looper keeps turning in 50 ms steps while the delivery thread runs. That way
        // anything the delivery posts or waits for on the main thread can proceed.
        while (delivery.isAlive())
        {
            pass(50);
        }
    }

    private void back()
    {
        // A showing dialog takes the back press before the activity does.
        Dialog dialog = topDialog();
        if (dialog != null)
        {
            dialog.onBackPressed();
        }
        else if (top() != null)
        {
            top().activity().onBackPressed();
        }
    }

    /** A finger's stroke on the view, at points in the view's own pixels: down, moves, up at the last. */
    private void draw(String id, String points)
    {
        // Coordinates are in the view's own pixels and are passed to dispatchTouchEvent unchanged.
        View view = find(id);
        if (view == null)
        {
            return;
        }
        String[] at = points.trim().split("\\s+");
        // Every event of the stroke shares this down time, as the events of a single gesture do.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < at.length; i++)
        {
            String[] xy = at[i].split(",");
            // Each point comes 20 ms after the one before. Three points give event times of 0, 20
            // and 40 ms after the down.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            view.dispatchTouchEvent(event);
            // The last point is sent once more as ACTION_UP at the same place and time. A single
            // point therefore makes a down followed by an up, a tap.
            if (i == at.length - 1)
            {
                event.setAction(MotionEvent.ACTION_UP);
                view.dispatchTouchEvent(event);
            }
            // The event is recycled only after both dispatches have used it.
            event.recycle();
        }
    }

    /** The latest pending request to another app, a permission request or not, with its starter; null when none. */
    private Running pending(boolean permission)
    {
        for (Running request : elsewhere)
        {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()) == permission)
            {
                elsewhere.remove(request);
                return request;
            }
        }
        return null;
    }

    /** The user allows what the latest permission request asks; the platform's answer goes to the activity. */
    private void allow()
    {
        Running request = pending(true);
        if (request == null)
        {
            say("no permission request is pending");
            return;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting at the application lets checkSelfPermission report granted afterwards, not only
        // the result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // PERMISSION_GRANTED is 0
        shadowOf(request.activity()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /**
     * The other app (camera, picker) answers the latest request with the picture file: a camera writes it where the
     * program asked (EXTRA_OUTPUT), a picker hands its Uri back.
     */
    private void reply(String file) throws IOException
    {
        // A relative path is resolved against the working directory of the process.
        File picture = new File(file).getAbsoluteFile();
        if (!picture.isFile())
        {
            say("no file " + picture);
            return;
        }
        // The latest request that is not a permission request, such as one to a camera or a
        // picker.
        Running request = pending(false);
        if (request == null)
        {
            say("no other app was asked for a result");
            return;
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output != null)
        {
            // The output Uri's path is used as a local file and replaced with the picture. data
            // stays null, as a camera writing to EXTRA_OUTPUT returns no data.
            Files.copy(picture.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        else
        {
            // Without EXTRA_OUTPUT the answer is a picker's, which carries the picture as a file
            // Uri.
            data = new Intent().setData(Uri.fromFile(picture));
        }
        // receiveResult finds the request by its intent and calls the starter's onActivityResult
        // with RESULT_OK.
        shadowOf(request.activity()).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** The device's position fix, as its location providers report it now. */
    private static void location(double latitude, double longitude)
    {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers report the fix, so listeners on either network or GPS receive it.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER})
        {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // Accuracy is 10 metres, and the time is the current wall clock.
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            // Elapsed realtime comes from Robolectric's clock, the one the program reads through
            // SystemClock.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Records the fix as the provider's last known location and passes it to the listeners
            // registered for that provider.
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /**
     * What Android's Accounts settings (and AccountManager) do with the program's authenticator: bind the service
     * that declares it, call it with a response that prints its answer, and start the screen it answers with.
     */
    private void account(String what, String user) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to the program's package, so only its own authenticator service is found.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // GET_META_DATA is needed so that loadXmlMetaData can find the authenticator's XML
        // resource.
        ResolveInfo found = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
        if (found == null)
        {
            say("the program declares no account authenticator");
            return;
        }
        // the account type, from the authenticator's description as the platform reads it
        XmlResourceParser xml = found.serviceInfo.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips the XML declaration and whitespace up to the root element, whose attributes hold
        // the account type.
        while (xml.next() != XmlPullParser.START_TAG)
        {
        }
        TypedArray attributes = app.getResources().obtainAttributes(Xml.asAttributeSet(xml), new int[] {android.R.attr.accountType});
        String type = attributes.getString(0);
        // The TypedArray is recycled once the single attribute has been read.
        attributes.recycle();

        // A one-element array lets the anonymous callback hand the binder back out.
        IBinder[] binder = new IBinder[1];
        app.bindService(bind.setClassName(found.serviceInfo.packageName, found.serviceInfo.name), new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        }, Context.BIND_AUTO_CREATE);
        // Draining the main looper completes the bind, so onServiceConnected has stored the binder
        // before it is read below.
        ShadowLooper.shadowMainLooper().idle();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder[0]);
        // Holds the intent of a screen the authenticator answers with; start opens it after the
        // call.
        Intent[] next = new Intent[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub()
        {
            @Override
            public void onResult(Bundle result)
            {
                say("the authenticator answered " + result);
                // The intent is set only when the authenticator answers with KEY_INTENT, meaning
                // it needs a screen of its own.
                next[0] = result.getParcelable(AccountManager.KEY_INTENT);
            }

            @Override
            public void onRequestContinued()
            {
                say("the authenticator goes on in its own screen");
            }

            @Override
            public void onError(int code, String message)
            {
                say("the authenticator answered error " + code + ": " + message);
            }
        };
        // the caller is the platform's account manager, which holds ACCOUNT_MANAGER
        shadowOf(app).grantPermissions(Process.myPid(), Process.SYSTEM_UID, Manifest.permission.ACCOUNT_MANAGER);
        // The authenticator's callers see the system uid, matching the permission granted just
        // above.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try
        {
            switch (what)
            {
                case "add":
                    // No token type and no required features are passed, as for a plain "add
                    // account" from settings.
                    authenticator.addAccount(response, type, null, null, new Bundle());
                    break;
                case "confirm":
                    authenticator.confirmCredentials(response, new Account(user, type), new Bundle());
                    break;
                case "token":
                    // the token type the program's authenticator serves is its account type
                    authenticator.getAuthToken(response, new Account(user, type), type, new Bundle());
                    break;
                default:
                    // An unknown subcommand returns here; the finally block still resets the
                    // calling uid.
                    say("account add|confirm USER|token USER");
                    return;
            }
        }
        finally
        {
            // Runs even when a call throws, so later calls are not made under the system uid.
            ShadowBinder.reset();
        }
        if (next[0] != null)
        {
            // The authenticator's screen opens as a plain start, after the calling uid has been
            // reset.
            start(next[0], -1);
        }
    }

    // ------------------------------------------------------------------------------------------
    // activities

    private static String className(String name)
    {
        return name.contains(".") ? name : APP_PACKAGE + "." + name;
    }

    // Null when no activity is on the stack.
    private Running top()
    {
        return stack.peek();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode)
    {
        ComponentName component = intent.getComponent();
        if (component == null)
        {
            // An intent without a class is resolved. When nothing or another package answers, it
            // counts as a request to another app.
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (resolved == null || !resolved.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName()))
            {
                say("the program asks another app to handle " + intent + (intent.getData() != null ? " data " + intent.getData() : ""));
                // Only result requests made while an activity is on the stack are kept, and the
                // current top is recorded as their starter.
                if (requestCode >= 0 && top() != null)
                {
                    elsewhere.push(new Running(top().controller, requestCode, intent));
                }
                return;
            }
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try
        {
            // Loaded by this class's loader, the one Robolectric runs the program in.
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        }
        catch (ClassNotFoundException e)
        {
            say("cannot start " + component.getClassName() + ": the class is not in the build");
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TASK closes every activity on the stack before the new one starts.
        // Otherwise the current top is only paused and stopped, and it stays below the new one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
        {
            while (!stack.isEmpty())
            {
                Running cleared = stack.pop();
                say("cleared " + cleared.activity().getClass().getName());
                close(cleared);
            }
        }
        else if (top() != null)
        {
            top().controller.pause().stop();
        }
        say("start " + cls.getName() + extras(intent));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // The record is pushed before setup, so it is on the stack even if create, start or resume
        // throws.
        stack.push(new Running(controller, requestCode, intent));
        controller.setup();
    }

    // Formats the extras for the start line. For an id extra of 7 the result is " with id=7", and
    // it is empty when there are no extras.
    private static String extras(Intent intent)
    {
        if (intent.getExtras() == null || intent.getExtras().isEmpty())
        {
            return "";
        }
        StringBuilder text = new StringBuilder(" with");
        for (String key : intent.getExtras().keySet())
        {
            text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    // pause, stop and destroy in order. An exception is printed, not thrown, so clearing a stack
    // goes on past an activity that fails to close.
    private static void close(Running running)
    {
        try
        {
            running.controller.pause().stop().destroy();
        }
        catch (Throwable t)
        {
            say("closing " + running.activity().getClass().getSimpleName() + " threw " + t);
        }
    }

    /** Runs what is due on the main thread, then follows started and finished activities. */
    private void settle()
    {
        // At most 20 rounds. Each round creates requested services, drains the main looper, starts
        // every requested activity and removes finished ones, and the loop ends at the first round
        // that changes nothing. The cap ends chains of activities that keep starting one another.
        for (int round = 0; round < 20; round++)
        {
            DeviceStart.startedServices(RuntimeEnvironment.getApplication());
            ShadowLooper.shadowMainLooper().idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = nextStarted()) != null)
            {
                start(next.intent, next.requestCode);
                changed = true;
            }
            // activities that finished under the top one (e.g. after starting the next) go away
            for (java.util.Iterator<Running> below = stack.iterator(); below.hasNext(); )
            {
                Running running = below.next();
                if (running != top() && running.activity().isFinishing())
                {
                    below.remove();
                    say("finished " + running.activity().getClass().getName());
                    close(running);
                }
            }
            Running running = top();
            if (running != null && running.activity().isFinishing())
            {
                // The top is popped before close, so a failure while closing still leaves the
                // stack right.
                stack.pop();
                say("finished " + running.activity().getClass().getName());
                close(running);
                // Every activity's shadow is an Affinity, since @Config installs it for Activity,
                // so this cast holds.
                if (((Affinity) Shadow.extract(running.activity())).called)
                {
                    while (!stack.isEmpty())
                    {
                        Running ended = stack.pop();
                        say("finished " + ended.activity().getClass().getName());
                        close(ended);
                    }
                    say("the task ended (finishAffinity)");
                }
                Running below = top();
                if (below != null)
                {
                    // A result is passed down only when the finished activity was started for one.
                    // Its code and data come from what it set through setResult.
                    if (running.requestCode >= 0)
                    {
                        ShadowActivity finished = shadowOf(running.activity());
                        shadowOf(below.activity()).receiveResult(running.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    // restart and then resume bring the activity below back through onRestart,
                    // onStart and onResume.
                    below.controller.restart().resume();
                }
                // A change forces another round, since the resumed activity may have started or
                // finished something.
                changed = true;
            }
            if (!changed)
            {
                return;
            }
        }
    }

    /**
     * The next activity start the program asked for. Robolectric records each start twice (with and
     * without the request code); both records are taken so the two lists stay in step.
     */
    private static ShadowActivity.IntentForResult nextStarted()
    {
        try
        {
            Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            // The method is declared on the shadow's own class and opened with setAccessible, so
            // it is reached by reflection.
            Method next = instrumentation.getClass().getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) next.invoke(instrumentation);
            if (started != null)
            {
                // Takes the matching record from the application's shadow as well, so the two
                // lists stay in step.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started;
        }
        catch (ReflectiveOperationException e)
        {
            // A reflection failure becomes unchecked and ends the current command through the
            // last-resort handler.
            throw new IllegalStateException(e);
        }
    }

    /** Lets background threads work for ms milliseconds of real time while the clock moves on. */
    private void pass(long ms) throws InterruptedException
    {
        // Moves on in 50 ms steps, sleeping in real time and advancing the main looper's clock by
        // the same amount, then settling. A wait of 120 takes three steps, 150 ms in all, and a
        // wait of 0 does nothing.
        long step = 50;
        for (long done = 0; done < ms; done += step)
        {
            Thread.sleep(step);
            ShadowLooper.shadowMainLooper().idleFor(step, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    // Creates each provider the manifest declares, with its manifest info. One that fails is
    // printed, and the rest still start.
    private static void installProviders(Application app)
    {
        try
        {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            if (providers == null)
            {
                return;
            }
            for (ProviderInfo info : providers)
            {
                try
                {
                    @SuppressWarnings("unchecked")
                    Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
                    Robolectric.buildContentProvider(cls).create(info);
                }
                catch (Throwable t)
                {
                    say("provider " + info.name + " did not start: " + t);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // printing

    private static Dialog topDialog()
    {
        // The most recently shown dialog that is still showing; dismissed dialogs stay in the list
        // and are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            if (shown.get(i).isShowing())
            {
                return shown.get(i);
            }
        }
        return null;
    }

    private void show()
    {
        Running running = top();
        if (running == null)
        {
            say("no activity is shown");
        }
        else
        {
            Activity activity = running.activity();
            String title = String.valueOf(activity.getTitle());
            // The support action bar's title is used when there is one, since that is what the
            // screen displays.
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            {
                title = String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
            }
            System.out.println("== screen " + activity.getClass().getName() + " \"" + title + "\""
                    + (activity.isFinishing() ? " (finishing)" : ""));
            // Starting at the content view leaves out the window decor and the action bar.
            dump(activity.findViewById(android.R.id.content), "  ");
            Menu menu = optionsMenu(activity);
            if (menu != null)
            {
                StringBuilder items = new StringBuilder("  menu:");
                for (int i = 0; i < menu.size(); i++)
                {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible())
                    {
                        String id = resourceName(item.getItemId());
                        // An item without a resource id is listed by its title alone.
                        items.append(id != null ? " #" + id + " " : " ").append('"').append(item.getTitle()).append('"');
                    }
                }
                System.out.println(items);
            }
        }
        // a dialog shown again is listed once
        for (Dialog dialog : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs()))
        {
            if (dialog.isShowing())
            {
                System.out.println("== dialog " + dialog.getClass().getName());
                // A dialog without a content view is dumped from its window's decor view.
                View content = dialog.findViewById(android.R.id.content);
                dump(content != null ? content : dialog.getWindow().getDecorView(), "  ");
                ListView list = menuList(dialog);
                if (list != null)
                {
                    StringBuilder items = new StringBuilder("  menu:");
                    for (int i = 0; i < list.getCount(); i++)
                    {
                        items.append(" \"").append(((MenuItem) list.getItemAtPosition(i)).getTitle()).append('"');
                    }
                    System.out.println(items);
                }
                // The indexes printed here are the ones the dialog command accepts.
                List<TextView> buttons = dialogButtons(dialog);
                StringBuilder text = new StringBuilder("  buttons:");
                for (int i = 0; i < buttons.size(); i++)
                {
                    text.append(" [").append(i).append("] \"").append(buttons.get(i).getText()).append('"');
                }
                System.out.println(text);
            }
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen)
        {
            // Only the latest toast's text is printed, even when several came since the last
            // listing.
            System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            toastsSeen = toasts;
        }
    }

    /** the last script each WebView ran that the listing has shown */
    private static final java.util.Map<View, String> SCRIPTS_SHOWN = new java.util.WeakHashMap<>();

    // Prints the tree depth first, with two more spaces of indent for each level. A view that is
    // not VISIBLE is left out together with its children.
    private static void dump(View view, String indent)
    {
        if (view == null || view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null)
        {
            line.append(" #").append(id);
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            // The hint is printed only for an empty EditText, where the screen would show it.
            if (view instanceof EditText && text.getText().length() == 0 && text.getHint() != null)
            {
                line.append(" hint=\"").append(text.getHint()).append('"');
            }
            if (text.getError() != null)
            {
                line.append(" error=\"").append(text.getError()).append('"');
            }
        }
        if (view instanceof WebView)
        {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
            String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
            // put returns the script printed before for this view, so each new script is shown
            // once and not again on every later listing.
            if (script != null && !script.equals(SCRIPTS_SHOWN.put(view, script)))
            {
                line.append("\n").append(indent).append("  ran script: ")
                        .append(script.length() > 600 ? script.substring(0, 600) + "..." : script);
            }
        }
        if (view instanceof ImageView)
        {
            Drawable drawable = ((ImageView) view).getDrawable();
            // The resource id is 0 when the drawable was not created from a resource, and then no
            // src is printed.
            int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            if (res != 0)
            {
                line.append(" src=").append(resourceName(res));
            }
        }
        if (view instanceof Checkable)
        {
            line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (!view.isEnabled())
        {
            line.append(" [disabled]");
        }
        // Marks views with a click listener, which is not the same as the clickable flag that the
        // click command checks.
        if (view.hasOnClickListeners())
        {
            line.append(" (clickable)");
        }
        System.out.println(line);
        // A WebView's own child views are not listed; its url and scripts stand for its content.
        if (view instanceof ViewGroup && !(view instanceof WebView))
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view)
    {
        return view.getId() == View.NO_ID ? null : resourceName(view.getId());
    }

    // The top eight bits of a resource id name its package. When they are 0, as for ids made at
    // run time, the id is no resource, and null is returned. For 0x7f0a0012, shifting right by 24
    // gives 0x7f, so the name is looked up.
    private static String resourceName(int id)
    {
        if ((id >>> 24) == 0)
        {
            return null;
        }
        try
        {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        }
        catch (RuntimeException e)
        {
            // An id that the resources do not know gives null, so the listing prints no id.
            return null;
        }
    }

    private static void say(String text)
    {
        // The "== " prefix sets the launcher's own lines apart from the program's output and from
        // the "> " command echo.
        System.out.println("== " + text);
    }
}
