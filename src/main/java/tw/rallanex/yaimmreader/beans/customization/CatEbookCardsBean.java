/*
 * Carries one category card (its name, a more string, an optional id and a list of BookItem) and
 * implements Parcelable so it can be written to and rebuilt from an Android Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR is what Android
 * uses to reach that constructor.
 */
package tw.rallanex.yaimmreader.beans.customization;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;

public class CatEbookCardsBean implements Parcelable {
    private String catName;
    private String more;
    private String catId;
    private ArrayList<BookItem> ebookList;

    /**
     * Leaves catId null, and writeString and readString carry that null through a parcel
     * unchanged.
     */
    public CatEbookCardsBean(ArrayList<BookItem> ebookList, String catName, String more) {
        this.ebookList = ebookList;
        this.catName = catName;
        this.more = more;
    }

    public CatEbookCardsBean(ArrayList<BookItem> ebookList, String catName, String more, String catId) {
        this.ebookList = ebookList;
        this.catName = catName;
        this.more = more;
        this.catId = catId;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public ArrayList<BookItem> getEbookList() {
        return ebookList;
    }

    public String getMore() {
        return more;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is list, name, more, id; the Parcel constructor reads in exactly this
        // order, so adding a field means updating both.
        dest.writeTypedList(ebookList);
        dest.writeString(catName);
        dest.writeString(more);
        dest.writeString(catId);
    }

    protected CatEbookCardsBean(Parcel in) {
        this.ebookList = in.createTypedArrayList(BookItem.CREATOR);;
        this.catName = in.readString();
        this.more = in.readString();
        this.catId = in.readString();
    }

    public static final Parcelable.Creator<CatEbookCardsBean> CREATOR = new Parcelable.Creator<CatEbookCardsBean>() {
        @Override
        public CatEbookCardsBean createFromParcel(Parcel source) {
            return new CatEbookCardsBean(source);
        }

        @Override
        public CatEbookCardsBean[] newArray(int size) {
            return new CatEbookCardsBean[size];
        }

    };

}
