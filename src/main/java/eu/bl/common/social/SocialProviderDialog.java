/*
 * Input dialog whose list shows connected providers through a ProviderAdapter; posting sends the
 * typed text to the checked ones.
 */
package eu.bl.common.social;

import android.content.Context;
import android.widget.ListView;

import eu.bl.common.R;
import eu.bl.common.dialog.InputDialog;

public class SocialProviderDialog extends InputDialog {
	protected ListView listView;
	protected ProviderAdapter adapter;

	public SocialProviderDialog(Context context) {
		super(context, -1, 2, R.string.social_provider_title, R.string.social_provider_post, 0);
		listView = (ListView)findViewById(android.R.id.list);
		adapter = new ProviderAdapter(context);
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		}
	}

	/* Dialog methods */

	public void onButtonClicked(int button) {
		// Button 0 reads the input and posts it; every button closes the dialog.
		if (button == 0) {
			readInput();
			adapter.postMessage(text);
		}
		dismiss();
	}

	public void onStart() {
		// Checks are refreshed before the dialog shows so the list matches current connections.
		adapter.refreshChecks();
		super.onStart();
	}
}
