package tw.rallanex.yaimmreader.ui.activity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import tw.rallanex.yaimmreader.AppState;

final class BottomNavListener implements BottomNavigationBar.a_2 {
    private MainActivity activity;
    
    BottomNavListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public final void a(int position) {
        AppState.appFlag = position;
        activity.showFragment(position);
    }
}
