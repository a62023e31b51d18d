/*
 * Same shape as MyBooksBean, for the MyJapBooks shelf: a name, a String count and an array of
 * MyJapBooksCatListBean categories, all mutable through setters.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks.MyJapBooksCatList.MyJapBooksCatListBean;

public class MyJapBooksBean {

    private MyJapBooksCatListBean[] catList;
    private String shelfName;
    private String totalCount;

    public MyJapBooksCatListBean[] getCatList() {
        return catList;
    }

    public String getShelfName() {
        return shelfName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Assigns the reference directly, so null or an empty array leaves getCatList returning
     * exactly that.
     */
    public void setCatList(MyJapBooksCatListBean[] catList) {
        this.catList = catList;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
