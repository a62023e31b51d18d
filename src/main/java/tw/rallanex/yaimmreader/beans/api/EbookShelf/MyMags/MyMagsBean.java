/*
 * Holder for the MyMags shelf with a name, a String count and an array of MyMagsCatListBean
 * categories, exposed through getters only with no setters or constructor.
 */
package tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags;

import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsCatList.MyMagsCatListBean;

public class MyMagsBean {

    private MyMagsCatListBean[] catList;
    private String shelfName;
    private String totalCount;

    public MyMagsCatListBean[] getCatList() {
        return catList;
    }

    public String getShelfName() {
        return shelfName;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
