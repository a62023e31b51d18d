/*
 * Pairs a header title with a list of BookItem entries; both are stored by reference and can be
 * replaced through the setters.
 */
package tw.rallanex.yaimmreader.beans.customization;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;

public class BookShelfExpandableBean {
    /**
     * The fields start with capitals, so the assignments in the constructor and setters need no
     * this prefix.
     */
    private String HeaderTitle;
    private ArrayList<BookItem> BookList;

    public BookShelfExpandableBean(String headerTitle, ArrayList<BookItem> bookList) {
        HeaderTitle = headerTitle;
        BookList = bookList;
    }

    public ArrayList<BookItem> getBookList() {
        return BookList;
    }

    public String getHeaderTitle() {
        return HeaderTitle;
    }

    public void setBookList(ArrayList<BookItem> bookList) {
        BookList = bookList;
    }

    public void setHeaderTitle(String headerTitle) {
        HeaderTitle = headerTitle;
    }
}
