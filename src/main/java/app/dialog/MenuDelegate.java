package app.dialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Optional hooks around an activity's menu and lifecycle. Every hook but prepareOptionsMenu does
 * nothing by default.
 */
public abstract class MenuDelegate {
    public b.b.k.h_2 delegate;

    public void onPostCreate(Bundle bundle) {
    }

    public abstract boolean prepareOptionsMenu(Menu menu);

    public void restoreState(Bundle bundle) {
    }

    public void onTitleChanged(CharSequence title, int color) {
    }

    public MenuDelegate(b.b.k.h_2 delegate2) {
        this.delegate = delegate2;
    }

    /**
     * Returns the inflater unchanged unless a subclass wraps it.
     */
    public MenuInflater wrapMenuInflater(MenuInflater inflater) {
        return inflater;
    }
}
