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
            TrackerState.tracker.a(new com.google.android.gms.analytics.b_2()
                    .a("book_single_action")
                    .b("click")
                    .c("share")
                    .a());
        }
        String desc = activity.ebook.getTitle() + "\nhttps://www.books.example/sing.html?pid=" + activity.ebookId;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        activity.startActivity(Intent.createChooser(shareIntent, "分享電子書"));

    }
}
