/*
 * Defines the callbacks a bookshelf screen implements to receive shelf contents, errors, the
 * logged-out and empty states, and the current display and sort settings.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.beans.customization.BookShelfExpandableBean;

public interface BookshelfView {
    void onError(ANError anError);
    void setSearchVisible(boolean visible);
    void showNotLoggedIn();
    void showEmptyShelf();
    void reportDisplayType(String displayType);
    /**
     * Loading and refreshing both hand over the same pair: flat BookItem entries and the
     * expandable shelf groups built for display.
     */
    void onShelfLoaded(ArrayList<BookItem> shareItems,ArrayList<BookShelfExpandableBean> shelfBeans);
    void reportSortType(String sortType);
    void onShelfRefreshed(ArrayList<BookItem> shareItems,ArrayList<BookShelfExpandableBean> shelfBeans);
}
