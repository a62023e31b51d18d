/*
 * Records the selected bottom-navigation tab index in AppState.appFlag before asking MainActivity
 * to show the fragment for that index, so the flag already holds the new tab while the fragment is
 * shown.
 */
package tw.rallanex.yaimmreader.ui.activity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import tw.rallanex.yaimmreader.AppState;

final class BottomNavListener extends BottomNavigationBar.SimpleOnTabSelectedListener {
    private MainActivity activity;
    
    BottomNavListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public final void onTabSelected(int position) {
        AppState.appFlag = position;
        activity.showFragment(position);
    }
}
