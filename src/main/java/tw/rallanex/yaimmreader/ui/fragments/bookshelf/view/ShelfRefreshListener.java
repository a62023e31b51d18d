/*
 * Handles a pull-to-refresh on the shelf. It always sends an analytics event first. With a network
 * connection it clears the cached shelf, hides the list and asks the presenter to reload if a
 * login can be restored. Without a connection it shows the no-network dialog. In every branch that
 * starts no reload, the spinner is stopped here.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.util.ActionLogger;
import tw.rallanex.yaimmreader.util.AppUtils;

final class ShelfRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private Fragment_bookshelf fragment;

    ShelfRefreshListener(Fragment_bookshelf fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(new HitBuilders.EventBuilder().setCategory("sync_shelf_function").setAction("pull")
                    .setLabel("shelf_pull_sync").build());
        }

        if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
            // The stored "BookShelfCache" entry is removed before the reload is requested.
            com.ashokvarma.bottomnavigation.SharedCore.remove("BookShelfCache");
            // The list stays hidden until onShelfLoaded shows it again, or until the no-login
            // branch below restores it.
            this.fragment.recyclerView.setVisibility(View.GONE);
            ActionLogger.logEbookList();
            if (AppUtils.LoginState.restoreLogin()) {
                // The reload runs only when a login can be restored. Otherwise the list comes
                // back and the spinner stops.
                this.fragment.presenter.reloadShelf();
            } else {
                this.fragment.recyclerView.setVisibility(View.VISIBLE);
                this.fragment.refreshLayout.setRefreshing(false);
            }
        } else {
            AppState.showNoNetworkDialog(this.fragment.context);
            // No load is started in this branch, so nothing else would stop the spinner.
            this.fragment.refreshLayout.setRefreshing(false);
        }

    }
}
