/*
 * Lifts the app bar with a shadow while the list is scrolled away from its top, and lays it flat
 * again once the list is back at the top.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import tw.rallanex.yaimmreader.AppState;

final class ScrollElevationListener extends RecyclerView.OnScrollListener {

    private Fragment_singleMags fragment;
    private AppBarLayout appBarLayout;

    ScrollElevationListener(Fragment_singleMags fragment, AppBarLayout appBarLayout) {
        this.fragment = fragment;
        this.appBarLayout = appBarLayout;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (fragment.isAdded()) {
             // Any offset above zero means the list is not at its top. On a device with density 2
             // the bar gets 12 pixels of elevation, and setElevation is called only from API 21
             // on.
             if (recyclerView.computeVerticalScrollOffset() > 0) {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                     appBarLayout.setElevation(6f * AppState.density);
             } else {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                     appBarLayout.setElevation(0f * AppState.density);
             }
        }
    }
}
