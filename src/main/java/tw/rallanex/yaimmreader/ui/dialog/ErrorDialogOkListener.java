/*
 * Button handler that only dismisses the clicked dialog; the builder passed in is not kept.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {

    ErrorDialogOkListener(ErrorDialogBuilder builder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
