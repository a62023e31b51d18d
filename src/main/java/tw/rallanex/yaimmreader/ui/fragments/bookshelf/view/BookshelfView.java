package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.beans.customization.BookShelfExpandableBean;

/**
 * Callbacks from the bookshelf loading code to its screen; loaded and refreshed results carry the
 * same two lists.
 */
public interface BookshelfView {
    void onError(ANError anError);
    void setLoading(boolean isLoading);
    void hideLoading();
    void showEmptyShelf();
    void onShelfResponse(String shelfJson);
    void onShelfLoaded(ArrayList<BookItem> shareItems,ArrayList<BookShelfExpandableBean> shelfBeans);
    void onShelfStatusResponse(String shelfStatusJson);
    void onShelfRefreshed(ArrayList<BookItem> shareItems,ArrayList<BookShelfExpandableBean> shelfBeans);
}
