/*
 * Reads ShelfAdapter's transaction field on each click, fades the main frame over to a newly
 * constructed feature fragment and commits the transaction.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;

/**
 * 首頁分類卡片的「更多」：換到精選分頁（BaseFragment 會選取底部導覽列的第 1 個分頁）。
 */
final class FeatureClickListener implements View.OnClickListener {
    /**
     * The adapter is the source of the transaction, so the transaction it holds at click time is
     * the one that gets committed.
     */
    private ShelfAdapter adapter;

    FeatureClickListener(ShelfAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Home cards carry no category id, so the whole feature screen opens.
        this.adapter.transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.adapter.transaction.replace(R.id.layFrame, new Fragment_feature());
        this.adapter.transaction.commit();
    }
}
