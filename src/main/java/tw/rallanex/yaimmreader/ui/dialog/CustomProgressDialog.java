/*
 * Progress dialog that is built only through create, with toggleSyncing showing or hiding a fixed
 * shelf-sync message.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

    private CustomProgressDialog(Context context) {
        super(context, 0);
    }

    public static CustomProgressDialog create(Context context){
        return new CustomProgressDialog(context);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    /**
     * Shows a non-cancelable dialog only when it is asked to sync and is not already showing. Any
     * other call dismisses it, so calling toggleSyncing(true) twice in a row hides the dialog on
     * the second call.
     */
    public final void toggleSyncing(boolean isSyncing) {
        if (!isShowing() && isSyncing) {
            setMessage("書櫃同步中...");
            setIndeterminate(false);
            setCancelable(false);
            super.show();
        } else {
            dismiss();
        }
    }

}
