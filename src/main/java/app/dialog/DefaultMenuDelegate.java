package app.dialog;

import android.view.Menu;

/**
 * Always reports the options menu as prepared, so the menu is shown.
 */
public class DefaultMenuDelegate extends MenuDelegate {
    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        return true;
    }

    public DefaultMenuDelegate(b.b.k.h_2 appCompatActivity) {
        super(appCompatActivity);
    }
}
