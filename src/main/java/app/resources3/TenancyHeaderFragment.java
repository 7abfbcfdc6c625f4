/*
 * Shows the tenant name and address from the TENANCY argument. A tenancy-information link appears
 * when a form named SS_Request_Tenancy_Information is found among the Tenancy and Invisible
 * category items. Clicking it opens that form by id through the hosting LaunchScreenActivity.
 */
package app.resources3;

import app.logging.FileLogger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources2.FormInfo;

import com.renvaro.selfservice.LaunchScreenActivity;
import com.renvaro.selfservice.b3living.R;

import java.util.List;

public class TenancyHeaderFragment extends Fragment
{
	/**
	 * Set on each onCreateView call, and null before the first view is created.
	 */
	public TextView nameView;
	public TextView addressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_header_tenancy, container, false);

		this.nameView = (TextView)view.findViewById(R.id.fragment_header_tenancy_name);
		this.addressView = (TextView)view.findViewById(R.id.fragment_header_tenancy_address);

		TenancyRecord info = (TenancyRecord)getArguments().getSerializable("TENANCY");

		// A missing TENANCY entry leaves both fields empty rather than failing.
		this.nameView.setText((info != null) ? info.tenantName : "");
		this.addressView.setText((info != null) ? info.address : "");

		try
		{
			List<FormInfo> tenancyItems = ItemRepository.getInstance().getCategoryItems("Tenancy");

			tenancyItems.addAll(ItemRepository.getInstance().getCategoryItems("Invisible"));

			for (final FormInfo info2 : tenancyItems)
			{
				// Only the first case-insensitive match gets a listener, and the loop stops there.
				if (info2.name.equalsIgnoreCase("SS_Request_Tenancy_Information"))
				{
					final TextView tenancyInformationLink = (TextView)view.findViewById(R.id.view_tenancy_information);
					tenancyInformationLink.setVisibility(View.VISIBLE);
					tenancyInformationLink.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Null when the fragment has been detached by the time of the click.
							LaunchScreenActivity activity = (LaunchScreenActivity)TenancyHeaderFragment.this.getActivity();

							if (activity != null)
							{
								activity.openForm(info2.id);
							}
						}
					});

					break;
				}
			}
		}
		catch (Exception ex)
		{
			// A failed lookup still leaves the name and address shown, with the link unset.
			FileLogger.logError(ex, "Error finding Tenancy Information form");
		}

		return view;
	}
}
