/*
 * Records the sort-way spinner's selected position in the dialog's sortWay field. Nothing is saved
 * until the dialog's OK handler runs.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

final class SortWaySelectionListener implements AdapterView.OnItemSelectedListener {

    private ChoiceSortDialog dialog;

    SortWaySelectionListener(ChoiceSortDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.sortWay = position;
    }

    /**
     * With nothing selected, sortWay keeps its previous value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
