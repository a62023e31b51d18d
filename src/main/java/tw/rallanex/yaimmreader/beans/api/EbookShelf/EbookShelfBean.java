/*
 * Models a whole shelf result as one mutable object: a status and error message beside four nested
 * shelf beans and two plain-string fields for free books and magazines. Each nested bean holds a
 * category array, so a caller walks shelf, then category, then items. Setters only assign
 * references, with no copying or validation.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks.MyJapBooksBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsBean;

public class EbookShelfBean {

    private String errorMsg;
    private String freeBooks;
    private String freeMags;
    /**
     * Any of these four stays null until its setter runs, so callers reaching catList through them
     * must check each level.
     */
    private MyBooksBean myBooks;
    private MyJapBooksBean myJapBooks;
    private MyJapMagsBean myJapMags;
    private MyMagsBean myMags;
    private String status;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFreeBooks() {
        return freeBooks;
    }

    public String getFreeMags() {
        return freeMags;
    }

    public MyBooksBean getMyBooks() {
        return myBooks;
    }

    public MyJapBooksBean getMyJapBooks() {
        return myJapBooks;
    }

    public MyJapMagsBean getMyJapMags() {
        return myJapMags;
    }

    public MyMagsBean getMyMags() {
        return myMags;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFreeBooks(String freeBooks) {
        this.freeBooks = freeBooks;
    }

    public void setFreeMags(String freeMags) {
        this.freeMags = freeMags;
    }

    /**
     * Stores the given reference itself, so later changes to that MyBooksBean show through this
     * shelf.
     */
    public void setMyBooks(MyBooksBean myBooks) {
        this.myBooks = myBooks;
    }

    public void setMyJapBooks(MyJapBooksBean myJapBooks) {
        this.myJapBooks = myJapBooks;
    }

    public void setMyJapMags(MyJapMagsBean myJapMags) {
        this.myJapMags = myJapMags;
    }

    public void setMyMags(MyMagsBean myMags) {
        this.myMags = myMags;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
