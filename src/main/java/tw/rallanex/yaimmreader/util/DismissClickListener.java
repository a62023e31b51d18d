/*
 * Closes the dialog on any button press; the constructor ignores its BookRedownloader argument.
 */
package tw.rallanex.yaimmreader.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(BookRedownloader redownloader) { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
