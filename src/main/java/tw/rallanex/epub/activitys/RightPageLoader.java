/*
 * Background task for the right-hand WebView in landscape. It fetches the page after the given one
 * from chapterProvider, then loads it into the WebView with the activity's touch and link
 * handlers. Unlike LeftPageLoader, it records no summary.
 */
package tw.rallanex.epub.activitys;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

final class RightPageLoader extends AsyncTask {
	private EpubPagerAdapter adapter = null;
	private int rightPage = 0;
	private int pageCount = 0;
	private WebView webView = null;
	
	RightPageLoader(EpubPagerAdapter adapter, int rightPage, int pageCount) {
		super();
		this.adapter = adapter;
		this.rightPage = rightPage;
		this.pageCount = pageCount;
	}
	
	@Override 
	protected final Object doInBackground(Object[] params) {
		WebView views[] = (WebView[]) params;
		String body;
		Log.w("ReaderDbBookActivity", "addRight");
		webView = views[0];
		// No page is fetched when rightPage itself equals pageCount, and the WebView then loads
		// null content.
		if (rightPage != pageCount) {
			// rightPage is the left page's index, so for landscape position 3 it is 4 and page 5
			// is fetched.
			body = adapter.activity.chapterProvider.getChapterPage(adapter.chapter, rightPage + 1, adapter.activity.chapterData.get(adapter.chapter).getContentWidth(), pageCount);
		} else {
			body = null;
		}
		return body;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String body = (String) result;
		
		try {
			Log.w("ReaderDbBookActivity", "ADD RIGHTWV");
			adapter.activity.pageCountView.setVisibility(View.GONE);
			webView.loadDataWithBaseURL("/", body, "text/html", "UTF-8", null);
			webView.setOnTouchListener(adapter.activity.tapListener);
			webView.setWebViewClient(adapter.activity.linkClient);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
