/*
 * Groups the issues of one magazine as an ebook array with the magazine's id and name, all set
 * once in the constructor.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class MagazineGroupBean {
  private EbookListBean[] ebookList;
  private String magazineId;
  private String magazineName;
  private String totalCount;

  /**
   * totalCount is not among the parameters, so objects built here return null from getTotalCount.
   */
  public MagazineGroupBean(EbookListBean[] ebookList, String magazineId, String magazineName) {
    this.ebookList = ebookList;
    this.magazineId = magazineId;
    this.magazineName = magazineName;
  }

  public EbookListBean[] getEbookList() {
    return ebookList;
  }

  public String getMagazineId() {
    return magazineId;
  }

  public String getMagazineName() {
    return magazineName;
  }

  public String getTotalCount() {
    return totalCount;
  }
}
