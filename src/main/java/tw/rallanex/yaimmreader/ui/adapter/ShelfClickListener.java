/*
 * Reads ShelfAdapter's transaction field on each click, replaces the main frame with a bookshelf
 * fragment from newInstance using a fade, and commits the transaction.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.view.Fragment_bookshelf;

/**
 * 最近閱讀卡片的「前往書櫃」：換到書櫃分頁（BaseFragment 會選取底部導覽列的第 2 個分頁）。
 */
final class ShelfClickListener implements View.OnClickListener {
    /**
     * The transaction is looked up here when the click happens, not copied when the listener is
     * constructed.
     */
    private ShelfAdapter adapter;

    ShelfClickListener(ShelfAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.adapter.transaction.replace(R.id.layFrame, Fragment_bookshelf.newInstance());
        this.adapter.transaction.commit();
    }
}
