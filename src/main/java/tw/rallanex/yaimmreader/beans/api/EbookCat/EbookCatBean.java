/*
 * Holds a category listing reply: four groups of category beans, each with its own total count,
 * plus a status and error message. All fields are private with plain getters and setters and no
 * defaults, so any field left unset reads back as null. Counts are kept as strings, and nothing
 * ties them to the array lengths, so a caller that needs a number parses it itself.
 */
package tw.rallanex.yaimmreader.beans.api.EbookCat;

import tw.rallanex.yaimmreader.beans.api.EbookCat.BookCatList.BookCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookCat.MagCatList.MagCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookCat.JapBookCatList.JapBookCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookCat.JapMagCatList.JapMagCatListBean;

public class EbookCatBean {
    /**
     * Arrays are stored and returned by reference; editing a returned array changes this bean.
     */
    private BookCatListBean[] bookCatList;
    /**
     * Text such as "12" must go through Integer.parseInt before arithmetic; a non-numeric value
     * would throw there.
     */
    private String bookCatTotalCount;
    private String errorMsg;
    private JapBookCatListBean[] japBookCatList;
    private String japBookCatTotalCount;
    private JapMagCatListBean[] japMagCatList;
    private String japMagCatTotalCount;
    /**
     * Unlike the three other lists this holds a single MagCatListBean, so code reading it does not
     * loop over an array.
     */
    private MagCatListBean magCatList;
    private String magCatTotalCount;
    /**
     * Status and error text are passed through unchanged; this class does not interpret them.
     */
    private String status;
    public BookCatListBean[] getBookCatList() {
        return bookCatList;
    }

    public String getBookCatTotalCount() {
        return bookCatTotalCount;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public JapBookCatListBean[] getJapBookCatList() {
        return japBookCatList;
    }

    public String getJapBookCatTotalCount() {
        return japBookCatTotalCount;
    }

    public JapMagCatListBean[] getJapMagCatList() {
        return japMagCatList;
    }

    public String getJapMagCatTotalCount() {
        return japMagCatTotalCount;
    }

    public MagCatListBean getMagCatList() {
        return magCatList;
    }

    public String getMagCatTotalCount() {
        return magCatTotalCount;
    }

    public String getStatus() {
        return status;
    }

    public void setBookCatList(BookCatListBean[] bookCatList) {
        this.bookCatList = bookCatList;
    }

    public void setBookCatTotalCount(String bookCatTotalCount) {
        this.bookCatTotalCount = bookCatTotalCount;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setJapBookCatList(JapBookCatListBean[] japBookCatList) {
        this.japBookCatList = japBookCatList;
    }

    public void setJapBookCatTotalCount(String japBookCatTotalCount) {
        this.japBookCatTotalCount = japBookCatTotalCount;
    }

    public void setJapMagCatList(JapMagCatListBean[] japMagCatList) {
        this.japMagCatList = japMagCatList;
    }

    public void setJapMagCatTotalCount(String japMagCatTotalCount) {
        this.japMagCatTotalCount = japMagCatTotalCount;
    }

    public void setMagCatList(MagCatListBean magCatList) {
        this.magCatList = magCatList;
    }

    public void setMagCatTotalCount(String magCatTotalCount) {
        this.magCatTotalCount = magCatTotalCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
