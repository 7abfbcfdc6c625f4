package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapFragment;
import com.google.android.material.tabs.TabLayout;
import com.renvaro.selfservice.b3living.R;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The layouts that the code inflates, of the screens no activity test shows (the launch screen's
 * rent, community and repairs headers, the map screen), carry the views it looks up, of the types
 * it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest
{
    private static View inflate(int layout)
    {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        return LayoutInflater.from(themed).inflate(layout, null);
    }

    /** layout, then pairs of view id and the class the code casts it to */
    private static void check(int layout, Object... idsAndTypes)
    {
        View root = inflate(layout);
        String name = root.getResources().getResourceEntryName(layout);
        for (int i = 0; i < idsAndTypes.length; i += 2)
        {
            int id = (Integer) idsAndTypes[i];
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            View view = root.findViewById(id);
            String what = name + "/" + root.getResources().getResourceEntryName(id);
            assertNotNull(what, view);
            assertTrue(what + " is a " + view.getClass().getName(), type.isInstance(view));
        }
    }

    @Test
    public void launchScreenHeadersCarryTheViewsTheCodeLooksUp()
    {
        check(R.layout.fragment_header_card, R.id.header_card_top_line, TextView.class,
                R.id.header_main_line, TextView.class, R.id.header_bottom_line, TextView.class,
                R.id.header_link_line, TextView.class);
        check(R.layout.fragment_header_community, R.id.header_community_webview, WebView.class);
        check(R.layout.fragment_header_rent, R.id.current_balance, TextView.class,
                R.id.in_credit_debt, TextView.class, R.id.view_rent_information, TextView.class);
        check(R.layout.fragment_header_repairs, R.id.repairs_view_pager, ViewPager.class,
                R.id.repairs_dots, TabLayout.class);
    }

    @Test
    public void selectLocationLayoutHoldsTheMapAndItsMenu() throws Exception
    {
        // read from the compiled layout: inflating the MapFragment would start Play services' map
        XmlResourceParser layout = RuntimeEnvironment.getApplication().getResources().getLayout(R.layout.activity_select_location);
        while (layout.next() != XmlPullParser.START_TAG)
        {
        }
        assertEquals("fragment", layout.getName());
        assertEquals(MapFragment.class.getName(), layout.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
        assertEquals(R.id.select_location_map, layout.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        new MenuInflater(activity).inflate(R.menu.select_location_actions, menu);
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.menu_current_location));
        assertNotNull(menu.findItem(R.id.menu_home_location));
        assertNotNull(menu.findItem(R.id.menu_select));
    }
}
