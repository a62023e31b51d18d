/*
 * Sends an analytics click event labelled search when the search view is opened, and does nothing
 * when no tracker is set.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import android.view.View;

import tw.rallanex.sharedata.helper.TrackerState;

final class SearchClickListener implements View.OnClickListener {

    SearchClickListener(Fragment_singleMags fragment) {}

    @Override
    public final void onClick(View view) {
        if(TrackerState.tracker != null){
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("category_function")
                .setAction("click")
                .setLabel("search").build());
        }
    }
}
