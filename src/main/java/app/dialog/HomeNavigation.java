package app.dialog;

import android.content.Intent;

import com.renvaro.selfservice.LaunchScreenActivity;

/**
 * The action bar's home button: it returns to the launch screen, closing the screens above it.
 */
public final class HomeNavigation {
    public static void onHomeSelected() {
        Intent intent = new Intent(BaseApplication.appContext, LaunchScreenActivity.class);
        // Started from the application context, so it needs a task of its own; an existing launch
        // screen is brought forward rather than created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        BaseApplication.appContext.startActivity(intent);
    }
}
