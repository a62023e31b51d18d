/*
 * Button listener, used by the low-space dialog, that only dismisses the dialog it is attached to.
 */
package tw.rallanex.yaimmreader.util;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
