/*
 * Shares the shown book as plain text through the system chooser. After an optional analytics
 * event it builds a message from the book title, a newline and a product link ending in ebookId.
 * It then wraps an ACTION_SEND intent in a chooser.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.content.Intent;
import android.view.View;

import tw.rallanex.sharedata.helper.TrackerState;

final class ShareClickListener implements View.OnClickListener {
    private EbookInfoActivity activity;
    
    ShareClickListener(EbookInfoActivity ebookInfoActivity) {
        activity = ebookInfoActivity;
    }
    @Override
    public final void onClick(View v) {
        if(null != TrackerState.tracker) {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("book_single_action")
                    .setAction("click")
                    .setLabel("share")
                    .build());
        }
        String desc = activity.ebook.getTitle() + "\nhttps://www.books.example/sing.html?pid=" + activity.ebookId;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        // createChooser makes the system offer the list of target apps each time instead of using
        // a saved default.
        activity.startActivity(Intent.createChooser(shareIntent, "分享電子書"));

    }
}
