/*
 * Shows a swipeable pager with one repair card per RepairInfo in the REPAIRS_LIST argument, and
 * binds a tab layout to it as page indicators.
 */
package app.resources3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvaro.selfservice.b3living.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class RepairsPagerFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The list is read once and captured by the adapter, so its size fixes the page count.
		final ArrayList<RepairInfo> repairs = (ArrayList<RepairInfo>)getArguments().getSerializable("REPAIRS_LIST");

		View view = inflater.inflate(R.layout.fragment_header_repairs, container, false);

		ViewPager viewPager = (ViewPager)view.findViewById(R.id.repairs_view_pager);

		// FragmentStatePagerAdapter drops off-screen pages and rebuilds them through getItem. That
		// is why each page is created fresh from its own argument bundle.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager())
		{
			public int getCount()
			{
				return repairs.size();
			}

			// Each page is a RepairHeaderFragment for one repair, given as its REPAIR argument.
			public Fragment getItem(int position)
			{
				Bundle arguments = new Bundle();
				arguments.putSerializable("REPAIR", repairs.get(position));
				Fragment page = new RepairHeaderFragment();
				page.setArguments(arguments);
				return page;
			}
		});
		((TabLayout)view.findViewById(R.id.repairs_dots)).setupWithViewPager(viewPager);
		return view;
	}
}
