/*
 * Raises the app bar's elevation while the shelf list is scrolled away from its top and drops it
 * back to zero at the top, so a shadow appears only over scrolled content.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import tw.rallanex.yaimmreader.AppState;

final class ShelfScrollListener extends RecyclerView.OnScrollListener{
    private Fragment_bookshelf fragment;
    private AppBarLayout appBar;
    ShelfScrollListener(Fragment_bookshelf fragment, AppBarLayout appBar){
        super();
        this.fragment=fragment;
        this.appBar=appBar;
    }
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Skipped once the fragment is detached, when its views may no longer be in use.
        if (fragment.isAdded())
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                // Elevation exists only from Lollipop on; the value is 6 dp, so at density 2.0 the
                // bar gets 12 px.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    appBar.setElevation(AppState.density * 6);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    appBar.setElevation(AppState.density * 0);
            }
    }
}
