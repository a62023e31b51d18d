/*
 * Carries out sign-out after the user confirms in the dialog from SignOutClickListener. It reports
 * the event, clears the signed-in identity and the cached shelf data, then rebuilds the more
 * screen.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.DialogInterface;
import android.widget.Toast;

import tw.rallanex.sharedata.helper.BookImageCache;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.util.CacheCleaner;

final class LogoutConfirmClickListener implements DialogInterface.OnClickListener {
    private SignOutClickListener parent;

    LogoutConfirmClickListener(SignOutClickListener listener) {
        this.parent = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("logout_dailog")
                            .setAction("click")
                            .setLabel("logout")
                            .build()
            );
        }
        // The steps run in order inside one try. If any step throws, the rest are skipped,
        // including the screen refresh and the confirmation toast.
        try {
            AppState.cuid = null;
            AppState.nickname = null;
            // Removes the same BookShelfCache key that SyncBookshelfResponseListener writes after
            // a sync.
            com.ashokvarma.bottomnavigation.SharedCore.remove("BookShelfCache");
            new BookImageCache(this.parent.fragment.context).deleteCache();
            new CacheCleaner().clearAll();
            this.parent.fragment.initPreferences();
            Toast.makeText(this.parent.fragment.context, "登出成功", Toast.LENGTH_SHORT).show();
            return;
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
