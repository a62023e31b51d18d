/*
 * When the search icon is tapped to open the search field, sends a click event labelled search
 * through the shared tracker. Nothing is sent when no tracker is set.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import android.view.View;

import tw.rallanex.sharedata.helper.TrackerState;

/**
 * Search的埋點
 */
final class SearchClickListener implements View.OnClickListener
{
    SearchClickListener(Fragment_groupMags fragment)
    {
    }

    @Override
    public final void onClick(View v)
    {
        if(TrackerState.tracker != null)
        {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("category_function").setAction("click").setLabel("search").build());
        }
    }
}
