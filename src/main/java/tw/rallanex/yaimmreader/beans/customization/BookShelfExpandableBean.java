package tw.rallanex.yaimmreader.beans.customization;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;

/**
 * One expandable header with its books. The list is kept by reference, so changes made to it
 * elsewhere show up in what this bean returns.
 */
public class BookShelfExpandableBean {
    private String HeadertTtle;
    private ArrayList<BookItem> BookList;

    public BookShelfExpandableBean(String headertTtle, ArrayList<BookItem> bookList) {
        HeadertTtle = headertTtle;
        BookList = bookList;
    }

    public ArrayList<BookItem> getBookList() {
        return BookList;
    }

    public String getHeadertTtle() {
        return HeadertTtle;
    }

    public void setBookList(ArrayList<BookItem> bookList) {
        BookList = bookList;
    }

    public void setHeadertTtle(String headertTtle) {
        HeadertTtle = headertTtle;
    }
}
