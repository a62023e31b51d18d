/*
 * Tests the categories tab from the app's start against the local book server: the per-segment
 * category lists, a category's book list with search and grid toggle, magazine groups and their
 * issues, the category dialog, opening book info, the offline retry, back navigation and server
 * errors. Most tests open tab 1 through the bottom bar's tab views, then run the looper with
 * idleUntilShown until a given list is shown and contains a text. Rows are matched by the texts
 * TestServer.texts collects from them. The row, seeAll, search, titles and shown helpers all read
 * the current fragment in layFrame.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.rallanex.yaimmreader.TestServer.texts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.ui.activity.EbookInfoActivity;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.Fragment_groupMags;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.view.Fragment_singleBook;

/** The categories tab and its lists, from the app's start, on the book server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class CategoriesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void categoriesTabShowsEachSegmentsCategoriesAndBooks() throws Exception {
        openCategoriesTab();
        List<String> books = texts(list(R.id.feature_booktype_recyclerview));
        // The list's texts are the failure message.
        assertTrue(books.toString(), books.containsAll(List.of("文學小說", "商業理財", "春日小記", "理財入門圖解")));
        // 旅遊生活 is only in the magazines segment and must not show among the books.
        assertFalse(books.contains("旅遊生活"));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntilShown(R.id.feature_booktype_recyclerview, "旅遊生活");
        List<String> mags = texts(list(R.id.feature_booktype_recyclerview));
        assertTrue(mags.toString(), mags.contains("旅人月刊 2018年3月號"));
        assertFalse(mags.contains("文學小說"));
    }

    @Test
    public void seeAllListsTheCategorysBooksWithGridToggleAndSearch() throws Exception {
        openCategoriesTab();
        seeAll("文學小說");
        idleUntilShown(R.id.singleBook_recyclerView, "春日小記");
        assertEquals(Fragment_singleBook.class, shown().getClass());
        List<String> rows = texts(list(R.id.singleBook_recyclerView));
        assertTrue(rows.toString(), rows.containsAll(List.of("春日小記", "海邊的燈塔", "ePUB")));
        // The publish date reads as four, two and two digits separated by slashes.
        assertTrue(rows.stream().anyMatch(t -> t.matches("出版日期：\\d{4}/\\d{2}/\\d{2}")));
        // The bottom bar stays on the categories tab while a category's list is shown.
        assertEquals(1, bar().getCurrentSelectedPosition());

        search("燈塔");
        assertEquals(List.of("海邊的燈塔"), titles());
        search("沒有這本書");
        // A query matching nothing leaves the adapter with no items.
        assertEquals(0, list(R.id.singleBook_recyclerView).getAdapter().getItemCount());

        toolbar().getMenu().performIdentifierAction(R.id.show, 0);
        // The wait passes null because any row will do once the layout switches to the grid.
        idleUntilShown(R.id.singleBook_recyclerView, null);
        assertTrue(list(R.id.singleBook_recyclerView).getLayoutManager() instanceof GridLayoutManager);
        // After the empty search the grid holds two items, the category's two titles seen above.
        assertEquals(2, list(R.id.singleBook_recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void magazineCategoryListsItsGroupsAndAGroupItsIssues() throws Exception {
        openCategoriesTab();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntilShown(R.id.feature_booktype_recyclerview, "旅遊生活");
        seeAll("旅遊生活");
        idleUntilShown(R.id.groupBook_recyclerView, "旅人月刊");
        List<String> groups = texts(list(R.id.groupBook_recyclerView));
        // Each magazine group row shows its name and an issue count.
        assertTrue(groups.toString(), groups.containsAll(List.of("旅人月刊", "共2冊", "咖啡時光", "共1冊")));

        row(list(R.id.groupBook_recyclerView), "旅人月刊").performClick();
        idleUntilShown(R.id.singleBook_recyclerView, "旅人月刊 2018年4月號");
        assertEquals(Fragment_singleMags.class, shown().getClass());
        // The group's issues are listed March before April.
        assertEquals(List.of("旅人月刊 2018年3月號", "旅人月刊 2018年4月號"), titles());

        // Up leads back to the groups of the same category.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idleUntilShown(R.id.groupBook_recyclerView, "咖啡時光");
        assertEquals(Fragment_groupMags.class, shown().getClass());
    }

    @Test
    public void categoryDialogOpensThePickedCategory() throws Exception {
        openCategoriesTab();
        toolbar().getMenu().performIdentifierAction(R.id.category, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cats = dialog.findViewById(R.id.category_recyclerView);
        // The dialog lists the book categories first, then the magazine ones.
        assertEquals(List.of("免費書籍", "文學小說", "商業理財", "散文隨筆", "免費雜誌", "旅遊生活"), texts(cats));

        row(cats, "商業理財").performClick();
        idleUntilShown(R.id.singleBook_recyclerView, "理財入門圖解");
        // Picking a category closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(List.of("理財入門圖解"), titles());
    }

    @Test
    public void aTappedBookOpensTheBookInfoScreen() throws Exception {
        openCategoriesTab();
        seeAll("商業理財");
        idleUntilShown(R.id.singleBook_recyclerView, "理財入門圖解");
        list(R.id.singleBook_recyclerView).getChildAt(0).performClick();

        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(EbookInfoActivity.class.getName(), info.getComponent().getClassName());
        // The book info screen gets the BookItem under "ebook" and its cover URL under
        // "bookImageUrl".
        assertEquals("10000003", ((BookItem) info.getParcelableExtra("ebook")).getBookId());
        assertTrue(info.getStringExtra("bookImageUrl").endsWith("covers/10000003.png"));
    }

    @Test
    public void offlineShowsTheRetryViewAndRetryLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main = TestServer.startApp();
        tab(1);
        assertTrue(main.findViewById(R.id.network_reminder).isShown());
        // While the reminder shows, the loading view stays hidden.
        assertFalse(main.findViewById(R.id.feature_loading).isShown());

        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.try_again_btn).performClick();
        idleUntilShown(R.id.feature_booktype_recyclerview, "文學小說");
        assertFalse(main.findViewById(R.id.network_reminder).isShown());
    }

    @Test
    public void backFromACategoryReturnsToItsSegment() throws Exception {
        openCategoriesTab();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntilShown(R.id.feature_booktype_recyclerview, "旅遊生活");
        seeAll("旅遊生活");
        idleUntilShown(R.id.groupBook_recyclerView, "旅人月刊");

        View root = shown().getView();
        // The back key is sent to the fragment's root view as a key up, which the fragment handles
        // itself.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleUntilShown(R.id.feature_booktype_recyclerview, "旅遊生活");
        assertEquals(Fragment_feature.class, shown().getClass());
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void aMissingCategoryShowsTheServerError() throws Exception {
        main = TestServer.startApp();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layFrame, Fragment_singleBook.newInstance(false, "b", "999", "x")).commit();
        // The error comes back asynchronously, so the looper runs until a dialog exists.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.findViewById(R.id.singleBook_loading).isShown());
    }

    @Test
    public void theJapaneseBooksSegmentOpensWithItsCategories() throws Exception {
        main = TestServer.startApp();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layFrame, Fragment_feature.newInstance("jb")).commit();
        idleUntilShown(R.id.feature_booktype_recyclerview, "日本文學");
        assertFalse(texts(list(R.id.feature_booktype_recyclerview)).contains("文學小說"));
    }

    @Test
    public void anErrorAnsweredAfterTheListWasLeftShowsNoDialog() throws Exception {
        main = TestServer.startApp();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layFrame, Fragment_singleBook.newInstance(false, "b", "999", "x")).commitNow();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.layFrame, new Fragment_feature()).commitNow();
        idleUntilShown(R.id.feature_booktype_recyclerview, "文學小說");
        // The looper time and the sleep give the error answer time to come back from the server,
        // and the last idle delivers it after the list is gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog may appear for an answer to a list that has been left.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void openCategoriesTab() throws Exception {
        main = TestServer.startApp();
        tab(1);
        idleUntilShown(R.id.feature_booktype_recyclerview, "文學小說");
    }

    private void tab(int position) {
        BottomNavigationBar bar = bar();
        ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // The tab view itself is clicked, so the bar's click handling runs.
        container.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "see all" on the row of the named category. */
    private void seeAll(String catName) {
        // The adapter gives the "see all" view its row position as id: find it by its text.
        View row = row(list(R.id.feature_booktype_recyclerview), catName);
        ArrayList<View> seeAll = new ArrayList<>();
        // Views are matched by the "see all" string within the category's row, and the first match
        // is clicked.
        row.findViewsWithText(seeAll, main.getString(R.string.see_all), View.FIND_VIEWS_WITH_TEXT);
        seeAll.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // An error is thrown instead of returning null, so a missing row fails with its text.
        throw new AssertionError("no row " + text);
    }

    private void search(String query) {
        // The search box is the action view of the toolbar's search item.
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.search).getActionView();
        search.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list is on screen and shows the text (any rows if null). */
    private void idleUntilShown(int listId, String text) throws InterruptedException {
        TestServer.idleUntil(() -> {
            RecyclerView list = main.findViewById(listId);
            // A list that is shown but has no rows yet does not end the wait.
            return list != null && list.isShown() && list.getChildCount() > 0
                    && (text == null || texts(list).contains(text));
        });
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(R.id.singleBook_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's title view is read, in child order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.ShelfSingleBook_title_text)).getText().toString());
        }
        return titles;
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    private BottomNavigationBar bar() {
        return main.findViewById(R.id.bottom_navigation_bar);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }
}
