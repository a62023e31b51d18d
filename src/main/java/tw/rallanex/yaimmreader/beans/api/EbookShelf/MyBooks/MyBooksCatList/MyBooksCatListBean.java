/*
 * One category within the MyBooks shelf: id, name, String count and the EbookListBean entries.
 * Each field is set and read independently, with no check that totalCount matches the array
 * length.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksCatList;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class MyBooksCatListBean {

    private String catId;
    private String catName;
    private EbookListBean[] ebookList;
    private String totalCount;

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public EbookListBean[] getEbookList() {
        return ebookList;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * Keeps the given array reference, so edits to it after this call show through getEbookList.
     */
    public void setEbookList(EbookListBean[] ebookList) {
        this.ebookList = ebookList;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
