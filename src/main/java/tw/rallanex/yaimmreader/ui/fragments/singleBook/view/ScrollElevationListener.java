/*
 * Gives the app bar a shadow once the book list is scrolled away from the top and removes it when
 * the list is back at the top.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import tw.rallanex.yaimmreader.AppState;

final class ScrollElevationListener extends RecyclerView.OnScrollListener {
    private Fragment_singleBook fragment;
    private AppBarLayout appBar;

    ScrollElevationListener(Fragment_singleBook fragment, AppBarLayout appBar) {
        this.fragment = fragment;
        this.appBar = appBar;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scroll events that arrive after the fragment is detached change nothing.
        if (fragment.isAdded()) {
            // An offset above 0 means the list has left its top. The elevation is then 6 times
            // AppState.density, for example 12 at density 2, and 0 at the top.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                // setElevation exists only from Lollipop on, so older versions keep the default
                // look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBar.setElevation(6 * AppState.density);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBar.setElevation(0 * AppState.density);
                }
            }
        }
    }
}
