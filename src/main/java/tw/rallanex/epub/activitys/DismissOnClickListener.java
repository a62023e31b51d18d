/*
 * Dialog button handler that only dismisses the dialog; the listener given to its constructor is
 * not kept.
 */
package tw.rallanex.epub.activitys;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	DismissOnClickListener(PagerPageChangeListener listener) {
		super();
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
