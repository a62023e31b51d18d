/*
 * Base class for the app's fragments: once the view exists, it selects the matching tab of the
 * activity's bottom navigation bar, then hands the view to the subclass's initViews.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.view.Fragment_bookshelf;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.more.view.Fragment_more;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.view.Fragment_rallanex;

public abstract class BaseFragment extends Fragment {

    /**
     * Called at the end of onViewCreated, after the tab is selected, so subclasses have their
     * child views by the time their own onViewCreated code runs past super.
     */
    protected abstract void initViews(View view);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Highlight the bottom navigation tab that belongs to this fragment
        BottomNavigationBar bottomNav = (BottomNavigationBar)getActivity().findViewById(R.id.bottom_navigation_bar);
        // Matching uses the exact runtime class, so a subclass of any of these four falls to the
        // last branch and gets position 1, as any other fragment does.
        if(this.getClass().equals(Fragment_rallanex.class))
            bottomNav.setFirstSelectedPosition(0).initialise();
        else if(this.getClass().equals(Fragment_feature.class))
            bottomNav.setFirstSelectedPosition(1).initialise();
        else if(this.getClass().equals(Fragment_bookshelf.class))
            bottomNav.setFirstSelectedPosition(2).initialise();
        else if(this.getClass().equals(Fragment_more.class))
            bottomNav.setFirstSelectedPosition(3).initialise();
        else
            bottomNav.setFirstSelectedPosition(1).initialise();
        this.initViews(view);
    }
}
