/*
 * Builds a header view whose web view loads the COMMUNITY_URL argument when that string is
 * non-empty. Otherwise the web view is made invisible and still takes its layout space.
 */
package app.resources3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.util.AppFiles;

import com.renvaro.selfservice.b3living.R;

public class CommunityHeaderFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_header_community, container, false);

		// getArguments() must be set before the view is created, or this call throws. A missing
		// key only gives null, which takes the invisible branch.
		String tweetURL = getArguments().getString("COMMUNITY_URL");

		if (!AppFiles.isNullOrEmpty(tweetURL))
		{
			((WebView)view.findViewById(R.id.header_community_webview)).loadUrl(tweetURL);
			((WebView)view.findViewById(R.id.header_community_webview)).setVisibility(View.VISIBLE);
		}
		else
		{
			((WebView)view.findViewById(R.id.header_community_webview)).setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
