/*
 * Read-only holder for a free-books shelf: a name, a count kept as a String and an array of
 * categories, with getters and no setters or constructor.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeBooks;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeBooks.FreeBooksCatList.FreeBooksCatListBean;

public class FreeBooksBean {

    private FreeBooksCatListBean[] catList;

    public FreeBooksCatListBean[] getCatList() {
        return catList;
    }

    private String shelfName;

    public String getShelfName() {
        return shelfName;
    }

    private String totalCount;

    public String getTotalCount() {
        return totalCount;
    }
}
