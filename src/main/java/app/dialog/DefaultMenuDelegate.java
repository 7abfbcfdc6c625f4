/*
 * Implements the menu delegate whose prepareOptionsMenu always returns true, so the options menu
 * is shown.
 */
package app.dialog;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

public class DefaultMenuDelegate extends MenuDelegate {
    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        return true;
    }

    public DefaultMenuDelegate(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }
}
