/*
 * Logs an analytics event when the search icon is tapped, provided a tracker has been set. The
 * fragment passed to the constructor is not kept.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.view.View;

import tw.rallanex.sharedata.helper.TrackerState;

final class SearchClickListener implements View.OnClickListener {
    SearchClickListener(Fragment_singleBook fragment) {
    }

    @Override
    public final void onClick(View view) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("category_function")
                    .setAction("click")
                    .setLabel("search")
                    .build());
        }
    }
}
