/*
 * Pager listener that keeps the footer page number, chapter switching, saved reading progress and
 * bookmark icon in step with the selected page. Position 0 and positions past the chapter's page
 * count are edge pages. They load the previous or next chapter through loadPageCount, or show a
 * last-page dialog in the final chapter. Otherwise the progress fraction and chapter are saved to
 * SharedPreferences under keys built from the book id.
 */
package tw.rallanex.epub.activitys;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import tw.rallanex.yaimmreader.R;

import tw.rallanex.yaimmreader.util.ComponentRegistry;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
	private ReaderDbBookActivity activity = null;
	
	PagerPageChangeListener(ReaderDbBookActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The footer updates only when scrolling has settled exactly on a page, with no offset.
		if (positionOffset == 0f && positionOffsetPixels == 0) {
		try {
			int pageCount = activity.getPageCount(activity.chapterData.get(activity.currentChapter));
			activity.footerView.setText(position + " / " + pageCount);
	        
		} catch(NullPointerException e) {e.printStackTrace();}
		}
	}
	
	@Override 
	public final void onPageSelected(int pageIndex) {
        Log.w("ReaderDbBookActivity", "onPageSelected:" + pageIndex);

		try {
	        activity.currentPageIndex = pageIndex;
	        int pageCount = activity.getPageCount(activity.chapterData.get(activity.currentChapter));
	        // The early returns below skip saving progress and updating the bookmark icon, because
	        // loadPageCount switches chapters.
	        if (pageIndex == 0) {
	        	if (activity.currentChapter > 1) {
	        		// Progress 1f opens the previous chapter at its end, and 0 opens the next
	        		// chapter at its start.
	        		activity.loadPageCount(activity.currentChapter - 1, 1f);
	        		Log.e("getPageCountByChSn", activity.currentChapter + " to " + (activity.currentChapter - 1));
	        		return;
	        	}
	        } else if (pageIndex > pageCount) {
	        	if (activity.currentChapter < activity.maxChapter) {
	        		activity.loadPageCount(activity.currentChapter + 1, 0);
	        		Log.e("getPageCountByChSn", activity.currentChapter + " to " + (activity.currentChapter + 1));
	        		return;
	        	} else {
					// In the last chapter, execution continues after the dialog is shown, so index
					// 11 of 10 pages saves a progress of 1.1.
					AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.reader_last_page_title)
					.setMessage(R.string.reader_last_page_msg)
					.setPositiveButton(R.string.reader_last_page_ok, new DismissOnClickListener(this))
					.create();
					dialog.show();						
	        	}
			}
	        // For example, page 5 of 20 gives 0.25, and the cover at index 0 in chapter 1 gives 0.
	        activity.currentProgress = (float) pageIndex/pageCount;

	        Log.w("ReaderDbBookActivity", "onPageSelected:" + pageCount + " <= " + activity.chapterData.get(activity.currentChapter).getPageCount());

	        SharedPreferences.Editor prefEdit = activity.prefs.edit();
	        prefEdit.putInt("prog_ch_" + activity.bookId, activity.currentChapter);
	        prefEdit.putFloat("prog_pp_" + activity.bookId, activity.currentProgress);
	        prefEdit.apply();


			MenuItem bm  = activity.optionsMenu.findItem(ComponentRegistry.bookmarkOpsButton);
	        // bookmarkPages is keyed by pager index, and the menu item's numeric shortcut switches
	        // between 'u' and 'b' along with the icon.
	        if (activity.bookmarkPages.containsKey(pageIndex)) {
        		bm.setIcon(R.drawable.icon_bookmark_on);
        		bm.setNumericShortcut('u');
	        	activity.bookmarkIcon.setVisibility(View.VISIBLE);
	        } else {
        		bm.setIcon(R.drawable.icon_bookmark_off);
        		bm.setNumericShortcut('b');
	        	activity.bookmarkIcon.setVisibility(View.GONE);
	        }
		} catch (NullPointerException e) {e.printStackTrace();}
	}
}
