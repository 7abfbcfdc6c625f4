/*
 * Gives a platform ListActivity AppCompat behaviour by routing its content-view, menu-inflater,
 * title and lifecycle calls through one lazily created AppCompatDelegate. The order follows what
 * that delegate expects: installViewFactory and the delegate's onCreate run before super.onCreate,
 * and post-create, post-resume, stop, destroy and configuration changes are forwarded after the
 * matching super call. It also enables the up affordance on the action bar and turns the matching
 * menu item into a back press. Each instance owns a DialogHelper bound to itself.
 */
package app.dialog;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class BaseListActivity extends ListActivity {
    public final DialogHelper dialogHelper = new DialogHelper(this);
    public AppCompatDelegate delegate;

    /**
     * Created with a null callback on first use, so every override that calls this shares the same
     * delegate instance.
     */
    public final AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory has to be in place before any layout is inflated, which is why it
        // precedes super.onCreate and any setContentView.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        // The support action bar is null when the theme provides none, hence the check.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The application must be a BaseApplication.
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // OR-ing with false leaves the superclass result as it is, so the menu shows only when the
        // superclass says so.
        return super.onCreateOptionsMenu(menu) | false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
        // The delegate is torn down last, after the activity's own onDestroy.
        getDelegate().onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item with this fixed id is intercepted and turned into onBackPressed, consuming
        // the event; every other item goes to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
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
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat title in step with the platform title on each change.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
