/*
 * Shelf holder for MyJapMags: a name, a String count and an array of MyJapMagsCatListBean
 * categories, whose items are magazine groups rather than ebook lists.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsCatList.MyJapMagsCatListBean;

public class MyJapMagsBean {

    private MyJapMagsCatListBean[] catList;
    private String shelfName;
    private String totalCount;

    public MyJapMagsCatListBean[] getCatList() {
        return catList;
    }

    public String getShelfName() {
        return shelfName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Stores the array reference as given, with no copy or null check.
     */
    public void setCatList(MyJapMagsCatListBean[] catList) {
        this.catList = catList;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
