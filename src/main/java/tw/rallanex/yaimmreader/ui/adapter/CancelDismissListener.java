/*
 * Dismisses the cancel-download dialog and leaves the running download untouched; the adapter
 * argument is not kept.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnClickListener {
    CancelDismissListener(BookShelfAdapter adapter) { }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
