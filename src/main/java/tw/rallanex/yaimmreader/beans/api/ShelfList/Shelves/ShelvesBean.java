/*
 * Represents one named shelf holding an array of categories and a total count; ShelfListStatusBean
 * holds an array of these, and each CatListBean in turn holds the ebooks.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves;

import tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves.CatList.CatListBean;

public class ShelvesBean {
  private CatListBean[] catList;
  private String shelfName;
  private String totalCount;

  public CatListBean[] getCatList() {
    return catList;
  }

  public String getShelfName() {
    return shelfName;
  }

  public String getTotalCount() {
    return totalCount;
  }

  /**
   * Keeps the given array itself, and a null is stored and later returned by getCatList.
   */
  public void setCatList(CatListBean[] catList) {
    this.catList = catList;
  }

  public void setShelfName(String shelfName) {
    this.shelfName = shelfName;
  }

  public void setTotalCount(String totalCount) {
    this.totalCount = totalCount;
  }
}
