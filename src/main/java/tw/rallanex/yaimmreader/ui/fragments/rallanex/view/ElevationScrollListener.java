/*
 * Raises the app bar's elevation while the page's scroll view is scrolled away from the top, and
 * sets it back to zero at the top. This only happens on API 21 and later.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;

import tw.rallanex.yaimmreader.AppState;

final class ElevationScrollListener implements NestedScrollView.OnScrollChangeListener {
    private Fragment_rallanex fragment;
    private AppBarLayout appBar;

    ElevationScrollListener(Fragment_rallanex fragment, AppBarLayout appBar) {
        this.fragment = fragment;
        this.appBar = appBar;
    }

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Ignores scroll events once the fragment is no longer added.
        if(fragment.isAdded()) {
            if (scrollY > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // This is 6 dp in pixels; for example, a density of 2 gives 12 px.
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
