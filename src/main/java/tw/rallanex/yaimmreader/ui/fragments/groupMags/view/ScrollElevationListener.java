/*
 * Gives the app bar a raised elevation while the list is scrolled away from its top and removes it
 * at the top. Both changes happen only on Lollipop and later, where setElevation exists.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import tw.rallanex.yaimmreader.AppState;

/**
 * 處理scroll變更時的elevation狀態
 */
final class ScrollElevationListener extends RecyclerView.OnScrollListener
{
    private Fragment_groupMags fragment;
    private AppBarLayout appBarLayout;
    
    ScrollElevationListener(Fragment_groupMags fragment, AppBarLayout appBarLayout)
    {
        super();
        this.fragment = fragment;
        this.appBarLayout = appBarLayout;
    }
    
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // Scroll events that arrive after the fragment is detached are ignored.
        if(fragment.isAdded())
        {
            // The offset is 0 only at the very top. Any scroll, even 1 pixel down, makes it
            // positive and gives an elevation of 6 times AppState.density; scrolling back to 0
            // removes it.
            int offset = recyclerView.computeVerticalScrollOffset();
            if(offset > 0)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    appBarLayout.setElevation(6 * AppState.density);
                }
            }
            else
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    appBarLayout.setElevation(0 * AppState.density);
                }
            }
        }
    }
}
