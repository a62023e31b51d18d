/*
 * Blanks the activity's WebView, then reloads page counts for the activity's saved chapter and
 * progress through loadPageCount.
 */
package tw.rallanex.epub.activitys;

import android.util.Log;

final class ClearWebRunnable implements Runnable {
	private ReaderDbBookActivity activity = null;
	
	ClearWebRunnable(ReaderDbBookActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.webView.loadUrl("about:blank");
		activity.loadPageCount(activity.savedChapter, activity.savedProgress);
		try {
			Log.w("ReaderDbBookActivity", "runOnUiThread finalize");
			// finalize is called directly on this object; any Throwable it raises is logged and
			// printed, not rethrown.
			finalize();
		} catch(Throwable e) {
			Log.w("ReaderDbBookActivity", "runOnUiThread not finalize");				
			e.printStackTrace();
		}
	}
}
