/*
 * Acts on a pick from a bookmark's long-press menu. Position 0 deletes the bookmark whose id the
 * click handler stored and notifies the reader; any other position dismisses the bookmark list.
 * Either way, the owning dialog's adapter is then refilled from the store.
 */
package tw.rallanex.epub.dialogs;

import android.content.DialogInterface;

import java.util.List;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;

final class BookMarkActionListener implements DialogInterface.OnClickListener {

    private ReaderBookMarkListDialog.BookMarkClickHandler holder;

    BookMarkActionListener(ReaderBookMarkListDialog.BookMarkClickHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // selected is set by the handler's onLongClick before this menu opens. If no row
                // matches the id, nothing is deleted.
                long id = holder.selected.id;
                List<BookMark> list = com.ashokvarma.bottomnavigation.SharedCore.bookMarkDao.queryBuilder().where(BookMarkDao.Properties.Id.eq(id)).list();
                if (list != null && list.size() > 0) {
                    BookMark mark = list.get(0);
                    com.ashokvarma.bottomnavigation.SharedCore.deleteBookMark(mark);
                    // The reader's bookmark icon follows the deletion.
                    if (holder.dialogRef.get().listener != null) {
                        holder.dialogRef.get().listener.onBookMarkDeleted();
                    }
                }
                break;
            default:
                holder.dialogRef.get().getDialog().dismiss();
                break;
        }
        // The refresh runs after both branches, so a deleted row disappears at once.
        ReaderBookMarkListDialog owner = holder.dialogRef.get();
        if (owner.adapter != null) {
            owner.adapter.setItems(owner.loadBookMarks());
            owner.adapter.notifyDataSetChanged();
        }
    }
}
