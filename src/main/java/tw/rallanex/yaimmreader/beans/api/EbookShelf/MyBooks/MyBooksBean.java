/*
 * Mutable holder for the MyBooks shelf: a name, a total count kept as a String and an array of
 * categories, each with its own book list.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksCatList.MyBooksCatListBean;

public class MyBooksBean {

    private MyBooksCatListBean[] catList;
    private String shelfName;
    /**
     * Kept as text, so numeric use needs parsing, which throws on null or non-digit content.
     */
    private String totalCount;

    public MyBooksCatListBean[] getCatList() {
        return catList;
    }

    public String getShelfName() {
        return shelfName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Stores the caller's array reference; an empty array gives no categories, and null leaves
     * getCatList returning null.
     */
    public void setCatList(MyBooksCatListBean[] catList) {
        this.catList = catList;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
