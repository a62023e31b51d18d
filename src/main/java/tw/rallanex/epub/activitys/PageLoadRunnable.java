/*
 * Runnable that blanks the activity's WebView, shows the chapter and progress given at
 * construction through showChapter, then calls finalize on itself, logging and printing any
 * Throwable.
 */
package tw.rallanex.epub.activitys;

import android.util.Log;

final class PageLoadRunnable implements Runnable {
	private ReaderDbBookActivity activity = null;
	private int chapter = 0;
	/**
	 * Fraction of the chapter to open at, passed unchanged to showChapter.
	 */
	private float progress = 0f;

	PageLoadRunnable(ReaderDbBookActivity activity, int chapter, float progress) {
		super();
		this.activity = activity;
		this.chapter = chapter;
		this.progress = progress;
	}
	
	@Override
	public final void run() {
		activity.webView.loadUrl("about:blank");
		activity.showChapter(chapter, progress);
		try {
			Log.w("ReaderDbBookActivity", "runOnUiThread finalize b");
			finalize();
		} catch (Throwable e) {
			Log.w("ReaderDbBookActivity", "runOnUiThread not finalize b");
			e.printStackTrace();
		}
	}
}
