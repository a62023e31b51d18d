/*
 * Closes the snackbar currently held by EbookInfoActivity when the view this listener is attached
 * to is clicked.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private EbookInfoActivity activity;
    
    DismissClickListener(EbookInfoActivity ebookInfoActivity) {
        activity = ebookInfoActivity;
    }
    @Override
    public final void onClick(View v) {
        activity.snackbar.dismiss();
    }
}
