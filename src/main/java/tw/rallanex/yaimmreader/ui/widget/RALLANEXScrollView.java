/*
 * Extends NestedScrollView with a SavedState that wraps the parent's state and adds the vertical
 * offset. onSaveInstanceState writes that state, and onRestoreInstanceState unwraps it, restores
 * the parent and then scrolls back.
 */
package tw.rallanex.yaimmreader.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The book info screen's scroll view: keeps its scroll position across a state save and restore.
 */
public class RALLANEXScrollView extends NestedScrollView {

    public RALLANEXScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.scrollY = getScrollY();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects a SavedState produced by this class.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Only the vertical offset is kept, so x is always restored as 0.
        scrollTo(0, saved.scrollY);
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new ScrollStateCreator();
        int scrollY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: parent state first, then
         * scrollY.
         */
        SavedState(Parcel in) {
            super(in);
            scrollY = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrollY);
        }
    }
}
