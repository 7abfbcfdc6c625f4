package app.resources3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvaro.selfservice.b3living.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class RepairsPagerFragment extends Fragment
{
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// REPAIRS_LIST must be present, since the adapter calls size() on it without a null check.
		final ArrayList<RepairInfo> repairs = (ArrayList<RepairInfo>)this.g.getSerializable("REPAIRS_LIST");

		View view = inflater.inflate(R.layout.fragment_header_repairs, container, false);

		ViewPager viewPager = (ViewPager)view.findViewById(R.id.repairs_view_pager);

		// The page count follows the size of the repairs list, and the dots tab bar mirrors those
		// pages.
		viewPager.setAdapter(new b.j.a.r(this.s)
		{
			public int a()
			{
				return repairs.size();
			}
		});
		((TabLayout)view.findViewById(R.id.repairs_dots)).setupWithViewPager(viewPager);
		return view;
	}
}
