/*
 * Starts a bookshelf sync when its entry is tapped. With a network connection it shows the
 * progress dialog, retitles the entry and requests the e-book shelf, passing the reply to
 * SyncBookshelfResponseListener, which undoes both changes. Without a connection it only shows the
 * no-network dialog.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.support.v7.preference.Preference;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;

final class SyncBookshelfClickListener implements Preference.OnPreferenceClickListener {
    final Fragment_more fragment;
    /**
     * The entry whose title changes during the sync; the response listener reads it to restore the
     * title.
     */
    final Preference preference;

    SyncBookshelfClickListener(Fragment_more fragment_more, Preference preference) {
        this.fragment = fragment_more;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("sync_shelf_function")
                            .setAction("click")
                            .setLabel("more_sync_button")
                            .build()
            );

        }
        if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
            this.fragment.progressDialog.toggleSyncing(true);
            this.preference.setTitle("書櫃同步中");
            com.bumptech.glide.c.a.BookServerApi.getEbookShelf(new SyncBookshelfResponseListener(this));
        } else {
            AppState.showNoNetworkDialog(this.fragment.context);
        }
        return false;
    }
}
