/*
 * Background task that fetches one chapter page's HTML from the activity's chapterProvider and
 * shows it in a WebView. doInBackground only fetches the page. onPostExecute then loads the HTML,
 * attaches the activity's touch and link handlers, and records a short text summary of the page in
 * the activity's per-chapter summary map.
 */
package tw.rallanex.epub.activitys;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class LeftPageLoader extends AsyncTask {
	private EpubPagerAdapter adapter = null;
	private int leftPage = 0;
	private int pageCount = 0;
	private WebView webView = null;
	/**
	 * Pager position of the page, used only to derive the summary key.
	 */
	private int position = 0;
	
	LeftPageLoader(EpubPagerAdapter adapter, int leftPage, int pageCount, int position) {
		super();
		this.adapter = adapter;
		this.leftPage = leftPage;
		this.pageCount = pageCount;
		this.position = position;
	}
	
	@Override 
	protected final Object doInBackground(Object[] params) {
		WebView views[] = (WebView[]) params;
		String body;
		Log.w("ReaderDbBookActivity", "addLeft");
		webView = views[0];
		// When leftPage equals pageCount, no page is fetched and the WebView is later loaded with
		// null content and no summary is stored.
		if (leftPage != pageCount) {
			body = adapter.activity.chapterProvider.getChapterPage(adapter.chapter, leftPage, adapter.activity.chapterData.get(adapter.chapter).getContentWidth(), pageCount);
		} else {
			body = null;
		}
		return body;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String body = (String) result;
		try {
			Log.w("ReaderDbBookActivity", "ADD LEFTWV");
			adapter.activity.pageCountView.setVisibility(View.GONE);
			webView.loadDataWithBaseURL("/", body, "text/html", "UTF-8", null);
			webView.setOnTouchListener(adapter.activity.tapListener);
			webView.setWebViewClient(adapter.activity.linkClient);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (body != null) {
			Document doc = Jsoup.parse(body);
			Elements paragraphs = doc.getElementsByClass("content");
			// The summary joins the text of the first span in each "content" element, stopping
			// once it reaches 20 characters, and is then cut to 20. For example, the spans "Hello
			// world" (11) and "Another line" (12) join to 23 characters, which is cut to "Hello
			// worldAnother l".
			if (paragraphs.size() > 0) {
	        	String summary = "";
	        	for (Element paragraph : paragraphs) {
	        		Element span = paragraph.getElementsByTag("span").first();
	        		if (span != null) {
	        			summary += span.text();
        				if (summary.length() >= 20) {
        					break;
        				}
	        		}
	        	}
	        	if (summary.length() >= 20) {
	        		summary = summary.substring(0, 20);
	        	}
	        	int pageNo = com.ashokvarma.bottomnavigation.SharedCore.toPermille((float) position/adapter.pageSpan);
	        	// Summaries are kept per chapter, keyed by a page number derived from position and
	        	// pageSpan.
	        	SparseArray<String> chapterSummaries = adapter.activity.pageSummaries.get(adapter.chapter);
	        	// The first summary stored for a key is kept, and later pages that map to the same
	        	// key leave it unchanged.
	        	if (chapterSummaries.get(pageNo) == null) {
		        	chapterSummaries.put(pageNo, summary + "...");        		
	        	}
			}
		}
	}
}
