/*
 * Handles a tap on a magazine group row by replacing the content of R.id.layFrame with a
 * Fragment_singleMags for that group, using a fade transition.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.Fragment_singleMags;

final class MagsGroupClickListener implements View.OnClickListener {
    /* Variables */

    /**
     * 相對應的 MagsGroupAdapter
     */
    private MagsGroupAdapter adapter;

    /* Constructor */

    /**
     * 首要建構式
     * @param adapter 相對應的 MagsGroupAdapter
     */
    MagsGroupClickListener(MagsGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The id and tag were set to the position and the magazine name in
        // MagsGroupAdapter.onBindViewHolder.
        int position = v.getId(); // 取得點選的位置
        String magName = v.getTag().toString(); // 取得該雜誌名稱

        // 開始實例化 Fragment_singleMags
        Fragment_singleMags singleMags = Fragment_singleMags.newInstance(
                false,
                MagsGroupAdapter.groups.get(position).getMagsList(),
                adapter.sourceName,
                adapter.sourceType,
                adapter.sourceKey,
                magName
        );

        // 置換Fragment
        adapter.transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 啟動過場切換效果
        // Uses the adapter's transaction, which must have been supplied through setTransaction
        // beforehand.
        adapter.transaction.replace(R.id.layFrame, singleMags);
        adapter.transaction.commit();
    }
}
