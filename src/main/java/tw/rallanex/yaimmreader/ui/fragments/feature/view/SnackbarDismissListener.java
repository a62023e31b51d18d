/*
 * Dismisses the featured fragment's snackbar when its OK action is clicked; it is attached only
 * after onError has created that snackbar.
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.view;

import android.view.View;

final class SnackbarDismissListener implements View.OnClickListener {
    private Fragment_feature fragment;
    SnackbarDismissListener(Fragment_feature fragment){
        this.fragment=fragment;
    }
    @Override
    public final void onClick(View v) {
        fragment.snackbar.dismiss();
    }
}
