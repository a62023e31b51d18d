/*
 * Handles the browser button of the link dialog that ExternalLinkHandler shows. If the remember
 * box was ticked, it saves "in-browser" under external-url-action so later openUrl calls skip the
 * dialog. It then opens the owner's url with an ACTION_VIEW intent.
 */
package tw.rallanex.sharedata.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class BrowserClickListener implements  DialogInterface.OnClickListener {
	private ExternalLinkHandler owner;
	private SharedPreferences prefs;

	BrowserClickListener(ExternalLinkHandler owner, SharedPreferences prefs) {
		this.owner = owner;
		this.prefs = prefs;
	}

	@Override	public final void onClick(DialogInterface dialog, int which) {
		if (owner.rememberChoice) {
			prefs.edit().putString("external-url-action", "in-browser").apply();
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.url));
		owner.context.startActivity(browserIntent);
	}
}
