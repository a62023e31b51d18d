/*
 * Holds one category of magazine groups with its id, name and total count; the fields have getters
 * but no setters or constructor, so nothing in this class assigns them.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsCatList;

import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;

public class MyMagsCatListBean {
  private String catId;
  private String catName;
  private MagazineGroupBean[] magazineGroup;
  private String totalCount;

  public String getCatId() {
    return catId;
  }

  public String getCatName() {
    return catName;
  }

  public MagazineGroupBean[] getMagazineGroup() {
    return magazineGroup;
  }

  public String getTotalCount() {
    return totalCount;
  }
}
