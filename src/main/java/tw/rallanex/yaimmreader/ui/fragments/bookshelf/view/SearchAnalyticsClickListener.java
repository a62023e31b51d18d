/*
 * Records a "shelf_search" click event with the analytics tracker when a search control is
 * clicked, and does nothing else.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

final class SearchAnalyticsClickListener implements android.view.View.OnClickListener{
    SearchAnalyticsClickListener(Fragment_bookshelf fragment){}
    @Override
    public final void onClick(View view) {
        // Without a tracker the click is silently ignored.
        if (tw.rallanex.sharedata.helper.TrackerState.tracker!=null){
            tw.rallanex.sharedata.helper.TrackerState.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("shelf_search")
                    .setAction("click")
                    .setLabel("search").build());
        }
    }
}
