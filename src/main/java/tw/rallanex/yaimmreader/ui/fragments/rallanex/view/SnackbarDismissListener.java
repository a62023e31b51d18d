/*
 * This is the OK action of the connection-error snackbar. It reads the fragment's snackbar field
 * when clicked and dismisses it.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import android.view.View;

final class SnackbarDismissListener implements View.OnClickListener {
    private Fragment_rallanex fragment;

    SnackbarDismissListener(Fragment_rallanex fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.snackbar.dismiss();
    }
}
