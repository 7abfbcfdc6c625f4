/*
 * Defines the hooks BaseMenuActivity calls: onPostCreate, restoreState and onTitleChanged do
 * nothing, and wrapMenuInflater returns its argument unchanged. Subclasses override only what they
 * need and must implement prepareOptionsMenu, which decides whether the menu shows.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;

public abstract class MenuDelegate {
    public AppCompatActivity delegate;

    public void onPostCreate(Bundle bundle) {
    }

    public abstract boolean prepareOptionsMenu(Menu menu);

    public void restoreState(Bundle bundle) {
    }

    public void onTitleChanged(CharSequence title, int color) {
    }

    public MenuDelegate(AppCompatActivity delegate2) {
        this.delegate = delegate2;
    }

    public MenuInflater wrapMenuInflater(MenuInflater inflater) {
        return inflater;
    }
}
