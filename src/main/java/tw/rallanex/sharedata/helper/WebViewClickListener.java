/*
 * Handles the in-app button of the link dialog that ExternalLinkHandler shows. If the remember box
 * was ticked, it saves "in-app" under external-url-action so later openUrl calls go straight to
 * the web view. It then starts RallanexWebViewActivity with the owner's url as the intent data.
 */
package tw.rallanex.sharedata.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import tw.rallanex.sharedata.view.RallanexWebViewActivity;

final class WebViewClickListener implements DialogInterface.OnClickListener {
	private ExternalLinkHandler owner;
	private SharedPreferences prefs;

	WebViewClickListener(ExternalLinkHandler owner, SharedPreferences prefs) {
		this.owner = owner;
		this.prefs = prefs;
	}

	@Override	public final void onClick(DialogInterface dialog, int which) {
		if (owner.rememberChoice) {
			prefs.edit().putString("external-url-action", "in-app").apply();
		}
		Intent webViewIntent = new Intent(owner.context, RallanexWebViewActivity.class);
		webViewIntent.setData(Uri.parse(owner.url));
		owner.context.startActivity(webViewIntent);
	}
}
