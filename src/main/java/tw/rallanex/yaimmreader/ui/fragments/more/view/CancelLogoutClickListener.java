/*
 * Handles the cancel button of the sign-out confirmation dialog that SignOutClickListener builds:
 * it reports a cancel event and then closes the dialog, leaving the login state untouched.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.DialogInterface;

import tw.rallanex.sharedata.helper.TrackerState;

final class CancelLogoutClickListener implements DialogInterface.OnClickListener {
    CancelLogoutClickListener(SignOutClickListener listener) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The analytics event is skipped when no tracker has been set up.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("logout_dailog")
                            .setAction("click")
                            .setLabel("cancel")
                            .build()
            );
        }
        dialogInterface.dismiss();
    }
}
