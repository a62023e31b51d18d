/*
 * Closes the update dialog with no other effect; the parent listener passed in is not kept.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    DismissListener(BookClickListener parent) { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
