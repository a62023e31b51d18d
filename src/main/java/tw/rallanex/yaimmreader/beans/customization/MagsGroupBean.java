/*
 * Groups magazines as a BookItem list with a names string, a total count and a group image URL,
 * all set in the constructor and only read afterward.
 */
package tw.rallanex.yaimmreader.beans.customization;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;

public class MagsGroupBean {
    private ArrayList<BookItem> MagsList;
    private String MagsNames;
    private String TotalCount;
    private String GroupImageUrl;

    /**
     * The list reference is kept, not copied, so later changes the caller makes to it show through
     * getMagsList.
     */
    public MagsGroupBean(ArrayList<BookItem> magsList, String magsNames, String totalCount, String groupImageUrl) {
        MagsList = magsList;
        MagsNames = magsNames;
        TotalCount = totalCount;
        GroupImageUrl = groupImageUrl;
    }

    public String getGroupImageUrl() {
        return GroupImageUrl;
    }

    public ArrayList<BookItem> getMagsList() {
        return MagsList;
    }

    public String getMagsNames() {
        return MagsNames;
    }

    public String getTotalCount() {
        return TotalCount;
    }
}
