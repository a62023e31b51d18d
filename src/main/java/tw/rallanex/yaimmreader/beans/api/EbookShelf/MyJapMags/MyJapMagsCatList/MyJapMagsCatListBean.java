/*
 * A magazines category holding an id, a name, a String count and an array of MagazineGroupBean
 * groups, each field set and read independently through plain accessors.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsCatList;

import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;

public class MyJapMagsCatListBean {

    private String catId;
    private String catName;
    /**
     * An array here, unlike the single group in FreeMagsCatListBean, so readers must loop and
     * handle null or empty.
     */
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

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setMagazineGroup(MagazineGroupBean[] magazineGroup) {
        this.magazineGroup = magazineGroup;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
