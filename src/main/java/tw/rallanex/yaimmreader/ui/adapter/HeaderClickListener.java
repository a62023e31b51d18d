/*
 * Toggles collapse of one shelf section. For a non-null section at the held position it adds or
 * removes that position in collapsedPositions. It then rebinds the row so HeaderAdapter redraws
 * its arrow and grid.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
    private HeaderAdapter adapter;
    private int position;

    HeaderClickListener(HeaderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if(adapter.sections.get(position) != null) {
            if(adapter.collapsedPositions.get(position) != null) {
                adapter.collapsedPositions.remove(position);
            } else {
                adapter.collapsedPositions.put(position,position);
            }
        }
        adapter.notifyItemChanged(position);
    }
}
