/*
 * Callbacks the BookPresenter uses to drive the screen: the network notice, errors, the first list
 * and the filtered list.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;

public interface SingleBookView {
    void showNetworkReminder();

    void showError(ANError error);

    void showBooks(ArrayList<BookItem> books);

    void updateBooks(ArrayList<BookItem> filteredList);
}
