/*
 * Dialog button that keeps the installed copy and opens the book by id through BookOpener, using
 * the adapter context reached through the parent click listener.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;

import tw.rallanex.yaimmreader.util.BookOpener;

final class ContinueReadingListener implements DialogInterface.OnClickListener {
    private BookClickListener parent;
    private String id;

    ContinueReadingListener(BookClickListener parent,String id) {
        this.parent = parent;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BookOpener.getInstance().openBook(parent.adapter.context,id);
    }
}
