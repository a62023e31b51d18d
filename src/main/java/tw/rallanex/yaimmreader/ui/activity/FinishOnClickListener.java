/*
 * Dialog button handler that dismisses the dialog and then finishes the WebLoginActivity it was
 * given, closing the login screen.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

    private WebLoginActivity activity;

    FinishOnClickListener(WebLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
