/*
 * Adds top padding above the item at adapter position 0 only, leaving space over the first row.
 * The 72dp is scaled by density, so at density 3.0 it is 216 pixels.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tw.rallanex.yaimmreader.AppState;

final class ShelfItemDecoration extends RecyclerView.ItemDecoration {
    ShelfItemDecoration(Fragment_bookshelf fragment) {
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = (int) (72.0F * AppState.density);
        }

    }
}
