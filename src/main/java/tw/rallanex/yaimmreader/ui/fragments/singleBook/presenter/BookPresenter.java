/*
 * Holds the book list for one category shelf and sits between the request and the view. Building
 * it at once starts a BookRequest, whose results come back through onNoNetwork, onError or
 * onBooksResponse. A successful parse replaces the stored books and shows them, and filterBooks
 * later narrows that stored list by title for search without changing it.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.presenter;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Books.ShelfSingleBookBean;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.model.BookRequest;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.view.SingleBookView;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.JsonParser;

public class BookPresenter {
    private SingleBookView view;
    private ArrayList<BookItem> books = new ArrayList<>();

    public BookPresenter(String type, String catId, SingleBookView view) {
        books.clear();
        this.view = view;
        // The request is started last, after view is set, because its constructor can call
        // onNoNetwork right away, and that call uses view.
        new BookRequest(type, catId, this);
    }

    public void onNoNetwork() {
        view.showNetworkReminder();
    }

    public void onError(ANError error) {
        view.showError(error);
    }

    public void onBooksResponse(String responseBody) {
        JsonParser jsonParser = JsonParser.getInstance();
        ShelfSingleBookBean bean = jsonParser.fromJson(responseBody, ShelfSingleBookBean.class);

        // If parsing yields null, the previous list (empty on first load) is still shown, so the
        // view still leaves its loading state.
        if (bean != null) {
            EbookListBean[] singleBook = bean.getEbookList();
            BookConverter converter = BookConverter.getInstance();
            books = converter.toShareBeans(singleBook);
        }
        view.showBooks(books);
    }

    public void filterBooks(String pattern) {
        // A new list is built each time, so the stored books stay complete for the next query.
        ArrayList<BookItem> filteredList = new ArrayList<>();
        pattern = pattern.toLowerCase();
        // Matching is a case-insensitive substring test: "Cat" matches the title "The cat". An
        // empty pattern copies every book.
        if(pattern.length() == 0) {
            filteredList.addAll(books);
        }else {
            for(BookItem bookItem : books) {
                String title = bookItem.getTitle();
                title = title.toLowerCase();
                if(title.contains(pattern)) {
                    filteredList.add(bookItem);
                }
            }
        }

        view.updateBooks(filteredList);
    }
}
