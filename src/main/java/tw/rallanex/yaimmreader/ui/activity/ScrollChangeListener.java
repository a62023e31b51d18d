/*
 * Re-expands EbookInfoActivity's app bar, with animation, whenever the watched view is scrolled
 * back to its very top (scrollY of 0); other scroll positions leave the bar as it is.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.view.View;

final class ScrollChangeListener implements View.OnScrollChangeListener {
    private EbookInfoActivity activity;
    
    ScrollChangeListener(EbookInfoActivity ebookInfoActivity) {
        activity = ebookInfoActivity;
    }
    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY == 0) {
            activity.appBar.setExpanded(true, true);
        }
    }
}
