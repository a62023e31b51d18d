/*
 * One free-books category: a name, a String count and an EbookListBean array; it has getters only,
 * and getEbookList returns the stored array itself, not a copy.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeBooks.FreeBooksCatList;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class FreeBooksCatListBean {

    private EbookListBean[] ebookList;

    public EbookListBean[] getEbookList() {
        return ebookList;
    }

    private String catName;

    public String getCatName() {
        return catName;
    }

    private String totalCount;

    public String getTotalCount() {
        return totalCount;
    }
}
