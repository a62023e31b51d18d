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

/**
 * Base for fragments shown under the activity's bottom navigation bar; subclasses supply
 * initViews.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void initViews(View view);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Highlight the bottom navigation tab that belongs to this fragment
        BottomNavigationBar bottomNav = (BottomNavigationBar)getActivity().findViewById(R.id.bottom_navigation_bar);
        // Exact class match, so a subclass of any of these four falls to the last branch, which
        // selects index 1.
        if(this.getClass().equals(Fragment_rallanex.class))
            bottomNav.c(0).a();
        else if(this.getClass().equals(Fragment_feature.class))
            bottomNav.c(1).a();
        else if(this.getClass().equals(Fragment_bookshelf.class))
            bottomNav.c(2).a();
        else if(this.getClass().equals(Fragment_more.class))
            bottomNav.c(3).a();
        else
            bottomNav.c(1).a();
        // Runs after the tab selection, with the view just created.
        this.initViews(view);
    }
}
