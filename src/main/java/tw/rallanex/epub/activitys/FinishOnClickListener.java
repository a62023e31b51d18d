/*
 * Dialog button handler that dismisses the dialog and then finishes the reader activity passed to
 * its constructor.
 */
package tw.rallanex.epub.activitys;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private ReaderDbBookActivity activity = null;

    FinishOnClickListener(ReaderDbBookActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
