package tw.rallanex.sharedata;

import android.os.Parcel;
import android.os.Parcelable;

/**
*產生用於描述儲存在 Parcel 中 Class 用的參數與其釋放形式
**/
final class ParcelableCreator implements Parcelable.Creator {
	/**
	 * Builds a BookItem array, matching what createFromParcel returns.
	 */
	@Override	public final Object[] newArray(int size) {
	return new BookItem[size];
	}

	/**
	 * 將BookItem 的 void writeToParcel(Parcel out, int flags) 的結果再塞回去
	 */
	@Override	public final Object createFromParcel(Parcel in) {
		return new BookItem(in);
	}
}
