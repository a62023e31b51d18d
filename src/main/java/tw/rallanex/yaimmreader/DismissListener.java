/*
 * Dialog button listener whose only action is to dismiss the dialog it is attached to.
 */
package tw.rallanex.yaimmreader;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
