/*
 * Repeating check that hides the status bar and the activity's toolbars once firstLoad is true,
 * and reposts itself every five seconds while firstLoad is false.
 */
package tw.rallanex.epub.activitys;

import android.os.Build;
import android.util.Log;
import android.view.View;

final class OverlayAutoHideRunnable implements Runnable {
	private ReaderDbBookActivity activity = null;
	
	OverlayAutoHideRunnable(ReaderDbBookActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Log.w("ReaderDbBookActivity", "overlayAutoHide: " + activity.firstLoad);
		if (activity.firstLoad) {
			// Fullscreen is requested only when no system UI visibility flags are set and the API
			// level is Jelly Bean or newer.
			if (activity.getWindow().getDecorView().getSystemUiVisibility() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
	    	}
			if (activity.actionBar.isShowing()) {
				activity.hideToolbars();
			}
	    	// Removes any pending repost of this runnable, so the check stops after hiding.
	    	activity.handler.removeCallbacks(this);
		} else {
			activity.handler.postDelayed(this, 5 * 1000);
		}
	}
}
