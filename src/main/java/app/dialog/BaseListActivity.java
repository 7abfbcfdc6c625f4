package app.dialog;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseListActivity extends ListActivity {
    /**
     * Built during field initialization; results reach this activity only if a subclass implements
     * DialogListener.
     */
    public final DialogHelper dialogHelper = new DialogHelper(this);
    public b.b.k.j delegate;

    /**
     * Created on first use, so any override can call it, even before onCreate.
     */
    public final b.b.k.j getDelegate() {
        if (this.delegate == null) {
            this.delegate = b.b.k.j.a(this, null);
        }
        return this.delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().a();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().c();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getDelegate().b();
        getDelegate().a(savedInstanceState);
        b.b.k.k delegate = (b.b.k.k) getDelegate();
        // l() is called before every read of i_2.
        delegate.l();
        // The action bar can be absent, so it is configured only when present.
        if (delegate.i_2 != null) {
            b.b.k.k delegate2 = (b.b.k.k) getDelegate();
            delegate2.l();
            delegate2.i_2.c(true);
        }
        // The application must be a BaseApplication.
        if ((BaseApplication) getApplicationContext() == null) {
            // The cast throws ClassCastException for any other application class.
            throw null;
        }
        // Delegate setup runs before super.onCreate, the reverse of BaseMenuActivity.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "| false" has no effect; the result is super's.
        return super.onCreateOptionsMenu(menu) | false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((BaseApplication) getApplicationContext() == null) {
            throw null;
        }
        // The delegate is torn down only after super.onDestroy and the application check.
        getDelegate().d();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 16908332 triggers onBackPressed here, not home navigation as in BaseMenuActivity.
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
        ((b.b.k.k) getDelegate()).h();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        b.b.k.k delegate = (b.b.k.k) getDelegate();
        delegate.l();
        b.b.k.a_2 actionBar = delegate.i_2;
        if (actionBar != null) {
            // Applied after every resume, not just the first.
            actionBar.g(true);
        }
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
        getDelegate().e();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * Content views and the menu inflater all go through the delegate, not the framework
     * implementations.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }
}
