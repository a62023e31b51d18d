/*
 * Alert-dialog builder made through create. Its showServerError fills in a fixed server-error
 * title and message, adds an OK button that dismisses the dialog, and shows it.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import tw.rallanex.yaimmreader.R;

public final class ErrorDialogBuilder extends AlertDialog.Builder {

    private ErrorDialogBuilder(@NonNull Context context) {
        super(context);
    }

    public static ErrorDialogBuilder create(Context context) {
        return new ErrorDialogBuilder(context);
    }

    /**
     * Sets the fields on this builder itself, so calling it again shows another dialog with the
     * same content.
     */
    public final void showServerError() {
        setTitle("出現錯誤")
                .setMessage("伺服器錯誤，請稍後再試！")
                .setPositiveButton(getContext().getString(R.string.ok), new ErrorDialogOkListener(this))
                .show();
    }

}
