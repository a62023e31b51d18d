/*
 * Parcelable creator for RALLANEXScrollView.SavedState: it rebuilds one state from a parcel and
 * allocates typed arrays of the requested size.
 */
package tw.rallanex.yaimmreader.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class ScrollStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RALLANEXScrollView.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RALLANEXScrollView.SavedState[size];
    }
}
