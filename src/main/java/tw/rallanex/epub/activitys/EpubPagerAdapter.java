/*
 * Pager adapter for one chapter. Each position gets a horizontal LinearLayout holding either the
 * cover image or one WebView, or two WebViews in landscape. LeftPageLoader and RightPageLoader
 * fill those WebViews with page HTML in the background. The page index handed to the loaders comes
 * from the position, and is doubled in landscape so that each position shows two consecutive
 * pages. Colors come from ReaderSettings, and layout params and touch and link handlers come from
 * the activity.
 */
package tw.rallanex.epub.activitys;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.rallanex.epub.ReaderSettings;
import tw.rallanex.epub.model.ChapterLayout;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

final class EpubPagerAdapter extends PagerAdapter {
	final ReaderDbBookActivity activity;
	/**
	 * Chapter whose pages this adapter shows; the loaders read it to fetch pages and to pick the
	 * summary map.
	 */
	final int chapter;
	private ChapterLayout layout;
	/**
	 * Divisor that LeftPageLoader uses with the position to derive the key for a page summary.
	 */
	final int pageSpan;
    
    EpubPagerAdapter(ReaderDbBookActivity activity, int chapter, ChapterLayout layout, int pageSpan) {
    	super();
	    this.activity = activity;
	    this.chapter = chapter;
	    this.layout = layout;
	    this.pageSpan = pageSpan;        
    }
	    
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object removed here is the layout that instantiateItem returned, which
		// isViewFromObject matches by identity.
		container.removeView((View) object);
	}
	
	// two extra pages, first and last, lead to the previous and next chapter
	@Override
	public int getCount() {
		return activity.getPageCount(activity.chapterData.get(activity.currentChapter)) + 2;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	    
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webView;
		WebView webViewRight = null;
		container.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
		Log.w("ReaderDbBookActivity", "instantiateItem in EpubPagerAdapter");
		Log.w("ReaderDbBookActivity", "position in EpubPagerAdapter: " + position);
		LinearLayout pageLayout = new LinearLayout(activity);
		pageLayout.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
		pageLayout.setLayoutParams(ReaderDbBookActivity.fullSizeParams);
		pageLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		try {
			// Position 0 shows the cover only for chapter 1, and otherwise stays an empty layout.
			if (position == 0) {
				if (chapter == 1) {
					ImageView imgView = new ImageView(activity);
					imgView.setLayoutParams(ReaderDbBookActivity.fullSizeParams);
					imgView.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
					imgView.setImageBitmap(activity.coverBitmap);
					imgView.setOnTouchListener(activity.tapListener);
					pageLayout.addView(imgView);
				}
			} else {
				// Position 0 is the cover or an empty page, so real pages start at position 1. In
				// portrait, position 3 gives page 2. In landscape, position 3 gives page 4 for the
				// left view, and the right loader fetches page 5.
				int page = position - 1;
				if (ReaderSettings.isLandscape) {
					page = page << 1;
				}
				
				int pageCount;
				// The loaders leave a WebView empty when their page equals this value, which is
				// the chapter's page count above chapter 0 and 1 otherwise.
				if (chapter > 0) {
					pageCount = layout.getPageCount();
				} else {
					pageCount = 1;            		
				}
				
				// Each page layout creates new WebViews, all given the same id from
				// ComponentRegistry.
				webView = new WebView(activity);
				webView.setLayoutParams(ReaderDbBookActivity.weightedParams);
				webView.setId(ComponentRegistry.bookWebView);
				webView.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
				pageLayout.addView(webView);
				
				if (ReaderSettings.isLandscape) {
					Log.w("ReaderDbBookActivity", "ADD RIGHTWV");
					webViewRight = new WebView(activity);
					webViewRight.setLayoutParams(ReaderDbBookActivity.weightedParams);
					webViewRight.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
					webViewRight.setId(ComponentRegistry.bookWebViewRight);
					pageLayout.addView(webViewRight);
				}
				
				// The loaders run asynchronously, so the layout is returned before its WebViews
				// have content.
				new LeftPageLoader(this, page, pageCount, position).execute(new WebView[]{webView});
				if (webViewRight != null) {
					new RightPageLoader(this, page, pageCount).execute(new WebView[]{webViewRight});
				}
			}

			container.addView(pageLayout);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	    return pageLayout;
	}    
}
