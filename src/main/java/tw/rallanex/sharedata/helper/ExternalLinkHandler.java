/*
 * Opens a url either in RallanexWebViewActivity or in an external browser, depending on the
 * external-url-action value in the default shared preferences. With no saved value it shows a
 * dialog. The checkbox listener writes rememberChoice on this object, and the button listeners
 * read it together with context and url, so these fields stay package-visible.
 */
package tw.rallanex.sharedata.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import tw.rallanex.sharedata.view.RallanexWebViewActivity;
import tw.rallanex.yaimmreader.R;

/**
 * 處理外部連結傳來的資料
 */
public final class ExternalLinkHandler {
	Context context;
	String url;
	/** 是否記住此次的選擇 */
	boolean rememberChoice = false;

	/**
	 * 處理外部連結
	 * @param context 傳入　this
	 * @param url 要處理的鏈結
	 */
	public ExternalLinkHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * 依使用者偏好開啟 url，尚未設定時以對話框詢問
	 */
	public final void openUrl() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		// Any value other than the two known actions, including the "nil" fallback for a missing
		// key, falls through to the dialog.
		switch (prefs.getString("external-url-action", "nil")) {
			case "in-app":
				Intent webViewIntent = new Intent(context, RallanexWebViewActivity.class);
				webViewIntent.setData(Uri.parse(url));
				context.startActivity(webViewIntent);
				break;
			case "in-browser":
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(browserIntent);
				break;
			default:
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View savePreferView = layoutInflater.inflate(R.layout.dialog_remember_choice, null, false);
				CheckBox checkBox = savePreferView.findViewById(R.id.remember_checkbox);
				// Saving happens only when a button is pressed; ticking the box alone stores
				// nothing.
				checkBox.setOnCheckedChangeListener(new RememberCheckListener(this));

				new AlertDialog.Builder(context)
					.setTitle(R.string.open_link_title)
					.setView(savePreferView)
					.setNegativeButton(R.string.open_in_app, new WebViewClickListener(this, prefs))
					.setPositiveButton(R.string.open_in_browser, new BrowserClickListener(this, prefs))
					.create()
					.show();
				break;
		}
	}
}
