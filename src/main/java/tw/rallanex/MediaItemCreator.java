/*
 * Rebuilds MediaPlaylistParser.MediaItem objects from a Parcel and allocates their arrays, serving
 * as MediaItem.CREATOR.
 */
package tw.rallanex;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new MediaPlaylistParser.MediaItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaPlaylistParser.MediaItem[size];
    }
}
