/*
 * Fills a card header from the RepairInfo passed as the REPAIR argument, showing its prefix, title
 * and subtitle with a fixed progress link. Tapping the card opens RepairDetailActivity for the
 * same repair.
 */
package app.resources3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvaro.selfservice.RepairDetailActivity;
import com.renvaro.selfservice.b3living.R;

public class RepairHeaderFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The argument must be present, because a null REPAIR makes the field reads below throw.
		final RepairInfo repair = (RepairInfo)getArguments().getSerializable("REPAIR");

		View view = inflater.inflate(R.layout.fragment_header_card, container, false);

		TextView topLine = (TextView)view.findViewById(R.id.header_card_top_line);
		TextView mainheader = (TextView)view.findViewById(R.id.header_main_line);
		TextView bottomLine = (TextView)view.findViewById(R.id.header_bottom_line);
		TextView link = (TextView)view.findViewById(R.id.header_link_line);

		topLine.setText(repair.repairCardPrefix);
		mainheader.setText(repair.repairCardTitle);
		bottomLine.setText(repair.repairCardSubtitle);

		link.setText("View progress >");

		link.setTextColor(getResources().getColor(R.color.white));
		link.setBackgroundColor(getResources().getColor(R.color.ftss_text_colour));

		// The listener is on the whole card, not only the link text. It passes the repair on under
		// the same REPAIR extra key.
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(RepairHeaderFragment.this.getActivity(), RepairDetailActivity.class);

				intent.putExtra("REPAIR", repair);

				RepairHeaderFragment.this.startActivity(intent);
			}
		});
		return view;
	}
}
