/*
 * Its only effect is dismissing the dialog it is attached to, so choosing it leaves the recent
 * book and the adapter untouched.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;

/**
 * Closes the re-download dialog of the recent book. The parent argument is not stored.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(ReadRecentClickListener parent) { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
