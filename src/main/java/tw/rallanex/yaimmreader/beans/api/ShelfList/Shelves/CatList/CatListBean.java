/*
 * Describes one category on a shelf by its id, name and total count and the ebooks in it, all kept
 * as plain mutable fields.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves.CatList;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class CatListBean {
  private String catId;
  private String catName;
  private EbookListBean[] ebookList;
  /**
   * Held as a String rather than a number, so it is never checked against the length of ebookList.
   */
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

  public void setEbookList(EbookListBean[] ebookList) {
    this.ebookList = ebookList;
  }

  public void setTotalCount(String totalCount) {
    this.totalCount = totalCount;
  }
}
