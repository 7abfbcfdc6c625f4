/*
 * Adds nothing to DefaultMenuDelegate; BaseMenuActivity installs it as its menu delegate.
 */
package app.dialog;

import androidx.appcompat.app.AppCompatActivity;

public class FallbackMenuDelegate extends DefaultMenuDelegate {
    public FallbackMenuDelegate(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }
}
