/*
 * Click handler for the sort dialog's OK text. It commits the dialog's chosen sort and show values
 * to AppState and to the preferences, then closes the dialog.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.view.View;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;

final class SaveSortClickListener implements View.OnClickListener {

    private ChoiceSortDialog dialog;

    SaveSortClickListener(ChoiceSortDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        //這裡會把選取的sort存起來
        AppState.showWay = dialog.showWay;
        AppState.sortWay = dialog.sortWay;

        dialog.preferences = PrefsHelper.getInstance(AppState.context).getPrefs("SortAndShowWayFile");
        // apply writes in the background, but AppState already holds the new values, so code in
        // this process sees them at once.
        dialog.preferences.edit()
                .putInt("SortWay", dialog.sortWay)
                .putInt("ShowWay", dialog.showWay)
                .apply();

        dialog.dismiss();
    }
}
