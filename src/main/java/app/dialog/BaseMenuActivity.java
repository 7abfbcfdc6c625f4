/*
 * Bases AppCompat screens that hand menu inflation, post-create, title changes, state restore and
 * options-menu preparation to a MenuDelegate, here a FallbackMenuDelegate built with the activity.
 * The delegate comes from a field initialiser, so it already exists when onCreate calls
 * restoreState on it. onCreate also sets the support action bar to show a title and the up
 * affordance, and a selection of the matching menu item goes to HomeNavigation instead of the
 * superclass.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseMenuActivity extends AppCompatActivity {
    public final MenuDelegate menuDelegate = new FallbackMenuDelegate(this);
    public MenuInflater menuInflater;

    @Override
    public MenuInflater getMenuInflater() {
        // Wrapped once and cached, so later calls return the same inflater without asking the
        // delegate again.
        if (this.menuInflater == null) {
            this.menuInflater = this.menuDelegate.wrapMenuInflater(super.getMenuInflater());
        }
        return this.menuInflater;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.menuDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        this.menuDelegate.onTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application must be a BaseApplication.
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
        super.onCreate(savedInstanceState);
        this.menuDelegate.restoreState(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setDisplayHomeAsUpEnabled is called twice; the later true wins, leaving it enabled.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The non-short-circuit | makes both the delegate and the superclass run each time; since
        // the fallback delegate returns true, the result is always true.
        return this.menuDelegate.prepareOptionsMenu(menu) | false | super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        HomeNavigation.onHomeSelected();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
    }
}
