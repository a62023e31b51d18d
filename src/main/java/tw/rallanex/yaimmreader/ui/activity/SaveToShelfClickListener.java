/*
 * Adds the shown book to the user's shelf. After an optional analytics event it requires a
 * restored login and a network connection. It then marks the activity as downloading, resets the
 * button label to the get text, sends addEbookShelf with the activity as callback and hides the
 * get-book button. Unlike the read button, it never sets the download-after-add flag.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.view.View;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.sharedata.helper.TrackerState;

final class SaveToShelfClickListener implements View.OnClickListener {
    private EbookInfoActivity activity;
    
    SaveToShelfClickListener(EbookInfoActivity ebookInfoActivity) {
        activity = ebookInfoActivity;
    }
    @Override
    public final void onClick(View v) {
        if(null != TrackerState.tracker) {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("book_single_action")
                    .setAction("click")
                    .setLabel("save_to_shelf")
                    .build());
        }
        // Without a restored login the user only sees the login dialog, and no request is sent.
        if (AppUtils.LoginState.restoreLogin()) {
            if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                activity.setDownloading(true);
                activity.getBookButton.setText(R.string.get);
                com.bumptech.glide.c.a.BookServerApi.addEbookShelf(activity.ebookId, activity);
                activity.hideGetBookButton();
            } else {
                AppState.showNoNetworkDialog(activity);
    
            }
        } else {
            activity.showLoginDialog();
        }
    }
}
