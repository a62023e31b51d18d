/*
 * Read-only holder for a free-magazines shelf, shaped like the free-books one: a name, a String
 * count and a category array, exposed through getters only.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeMags;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeMags.FreeMagsCatList.FreeMagsCatListBean;

public class FreeMagsBean {

    private FreeMagsCatListBean[] catList;

    public FreeMagsCatListBean[] getCatList() {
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
