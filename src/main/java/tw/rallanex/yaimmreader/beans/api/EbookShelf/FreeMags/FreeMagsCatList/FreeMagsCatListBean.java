/*
 * One free-magazines category: a name, a String count and one MagazineGroupBean, read through
 * getters only.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.FreeMags.FreeMagsCatList;

import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;

public class FreeMagsCatListBean {

    /**
     * A single group, where MyJapMagsCatListBean keeps an array of them.
     */
    private MagazineGroupBean magazineGroup;

    public MagazineGroupBean getMagazineGroup() {
        return magazineGroup;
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
