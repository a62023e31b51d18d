/*
 * Switches the featured screen's segment when a tab is chosen: it maps the tab position to a
 * segment code, hides the network reminder and starts a new FeaturePresenter for that code.
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.view;

import android.support.design.widget.TabLayout;
import android.view.View;

import tw.rallanex.yaimmreader.ui.fragments.feature.presenter.FeaturePresenter;

final class FeatureTabListener implements TabLayout.OnTabSelectedListener{
    private Fragment_feature fragment;
    FeatureTabListener(Fragment_feature fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Positions 0 to 3 map to "b", "m", "jb" and "jm"; any other position keeps the previous
        // code.
        switch (tab.getPosition()) {
            case 0:
                fragment.bookType = "b";
                break;
            case 1:
                fragment.bookType = "m";
                break;
            case 2:
                fragment.bookType = "jb";
                break;
            case 3:
                fragment.bookType = "jm";
                break;
        }
        if (fragment.networkReminder.getVisibility() != View.GONE) {
            fragment.networkReminder.setVisibility(View.GONE);
        }
        // The new presenter replays the shared cache when it is full, so switching tabs normally
        // needs no request.
        new FeaturePresenter(fragment.context, fragment, fragment.bookType);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the tab that is already selected reloads nothing.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }
}
