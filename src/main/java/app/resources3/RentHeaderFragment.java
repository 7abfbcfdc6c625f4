/*
 * Shows the CURRENT_BALANCE argument as an unsigned two-decimal amount, labelled in credit or in
 * debt by its sign. A rent-information link appears when a form named SS_Balance_and_Transactions
 * is found among the Rent and Invisible category items. Clicking the link asks the hosting
 * LaunchScreenActivity to open that form by id.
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

public class RentHeaderFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_header_rent, container, false);

		// getDouble returns 0.0 when the key is absent, which takes the zero branch.
		double balance = getArguments().getDouble("CURRENT_BALANCE");

		// A negative balance means credit here: -12.5 shows as 12.50 with the in-credit label.
		if (balance < 0)
		{
			((TextView)view.findViewById(R.id.current_balance)).setText(String.format("%.2f", balance * -1));
			((TextView)view.findViewById(R.id.in_credit_debt)).setText(R.string.header_rent_in_credit);
		}
		else if (balance > 0)
		{
			((TextView)view.findViewById(R.id.current_balance)).setText(String.format("%.2f", balance));
			((TextView)view.findViewById(R.id.in_credit_debt)).setText(R.string.header_rent_in_debt);
		}
		else
		{
			((TextView)view.findViewById(R.id.current_balance)).setText("0.00");
			// At zero no label is shown, but INVISIBLE keeps its space.
			view.findViewById(R.id.in_credit_debt).setVisibility(View.INVISIBLE);
		}

		try
		{
			List<FormInfo> balanceItems = ItemRepository.getInstance().getCategoryItems("Rent");

			balanceItems.addAll(ItemRepository.getInstance().getCategoryItems("Invisible"));

			for (final FormInfo info : balanceItems)
			{
				// The first case-insensitive match wins, and the loop stops there.
				if (info.name.equalsIgnoreCase("SS_Balance_and_Transactions"))
				{
					final TextView rentInformationLink = (TextView)view.findViewById(R.id.view_rent_information);
					rentInformationLink.setVisibility(View.VISIBLE);
					rentInformationLink.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// getActivity() is null once the fragment is detached, hence the
							// check. The cast assumes the host is a LaunchScreenActivity.
							LaunchScreenActivity activity = (LaunchScreenActivity)RentHeaderFragment.this.getActivity();

							if (activity != null)
							{
								activity.openForm(info.id);
							}
						}
					});

					break;
				}
			}
		}
		catch (Exception ex)
		{
			// A failed form lookup only leaves the link unset; the balance is still shown.
			FileLogger.logError(ex, "Error finding Rent Information form");
		}

		return view;
	}
}
