/*
 * Hosts the app's four top-level screens. Tab selection from the bottom navigation bar is handed
 * to BottomNavListener, which is built with this activity, and showFragment puts the fragment for
 * a tab position into layFrame. onCreate wires the toolbar and bar, registers receivers and then
 * shows tab 0.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.view.Fragment_bookshelf;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.more.view.Fragment_more;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.view.Fragment_rallanex;
import tw.rallanex.yaimmreader.util.AppUtils;

/**
 * 主畫面：工具列、放置分頁的 layFrame 與底部導覽列（首頁、精選、書櫃、更多）。
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The tab positions are the ones BaseFragment selects: 0 home, 1 feature, 2 bookshelf, 3 more.
        BottomNavigationBar bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setActiveColor(R.color.rallanex_red_full);
        // The order of the addItem calls fixes each tab's position, and first selected position 0
        // agrees with showFragment(0) below, so the highlighted tab and the shown fragment match
        // at launch.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_home, R.string.tab_home))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_category, R.string.tab_category))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_bookshelf, R.string.tab_bookshelf))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_more, R.string.tab_more))
                .setFirstSelectedPosition(0)
                .initialise();
        bottomNavigationBar.setTabSelectedListener(new BottomNavListener(this));

        // Downloads finish after activities close, so the receiver lives on the application context.
        AppUtils.ReceiverRegistry.register(getApplicationContext());

        // On a re-creation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            showFragment(0);
        }
    }

    /**
     * 以分頁位置換上對應的 Fragment：0 首頁、1 精選、2 書櫃、3 更多。
     */
    void showFragment(int position) {
        // Every call creates a new fragment and replace removes the current one, so returning to a
        // tab rebuilds it from scratch. An unknown position returns before commit, leaving the
        // screen as it was.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                transaction.replace(R.id.layFrame, new Fragment_rallanex());
                break;
            case 1:
                transaction.replace(R.id.layFrame, new Fragment_feature());
                break;
            case 2:
                transaction.replace(R.id.layFrame, Fragment_bookshelf.newInstance());
                break;
            case 3:
                transaction.replace(R.id.layFrame, new Fragment_more());
                break;
            default:
                return;
        }
        // commit only schedules the change, and it throws IllegalStateException if the activity
        // has already saved its state.
        transaction.commit();
    }
}
