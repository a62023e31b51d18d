/*
 * Holds one magazine category's reply (status, error message, id, name, total count and its
 * magazine groups), and each group carries its own ebook array; only getters are declared.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags;

import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;

public class ShelfSingleMagsBean {
  private String catId;
  private String catName;
  private String errorMsg;
  private MagazineGroupBean[] magazineGroup;
  private String status;
  private String totalCount;

  public String getCatId() {
    return catId;
  }

  public String getCatName() {
    return catName;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public MagazineGroupBean[] getMagazineGroup() {
    return magazineGroup;
  }

  public String getStatus() {
    return status;
  }

  public String getTotalCount() {
    return totalCount;
  }
}
