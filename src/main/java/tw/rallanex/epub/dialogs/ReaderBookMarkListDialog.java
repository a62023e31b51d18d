/*
 * Dialog fragment listing the bookmarks of one book in a RecyclerView. onCreate reads the book id
 * argument, loads the bookmarks and builds the view plus an AlertDialog builder, which
 * onCreateDialog turns into the dialog. Tapping a row hands its index and progress to the attached
 * activity and closes the dialog. A long press opens an action menu handled by
 * BookMarkActionListener, which may delete the bookmark and reload the list through loadBookMarks
 * and the adapter. The activity is told of taps only if it implements BookMarkSelectListener;
 * otherwise taps still dismiss.
 */
package tw.rallanex.epub.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.rallanex.yaimmreader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.support.v7.widget.LinearLayoutManager;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;
import tw.rallanex.epub.ReaderSettings;
import tw.rallanex.epub.TextConverter;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public class ReaderBookMarkListDialog extends DialogFragment {

    private static final String TAG = ReaderBookMarkListDialog.class.getName();

    /**
     * Key for the book id in the fragment arguments; onCreate reads it with -1 as the default.
     */
    public static final String ARG_BOOK_ID = "arg-book-id";

    private long bookId;
    BookMarkAdapter adapter;
    /**
     * Set in onAttach when the activity implements the interface and cleared in onDetach, so every
     * use checks for null.
     */
    BookMarkSelectListener listener = null;
    /**
     * One handler serves every row. It holds this dialog weakly and keeps the last tapped item.
     */
    private BookMarkClickHandler clickHandler = new BookMarkClickHandler(this);
    private AlertDialog.Builder builder;

    public static ReaderBookMarkListDialog newInstance() {
        return new ReaderBookMarkListDialog();
    }

    /**
     * Queries bookmarks of type 1 for the current book, ordered by index, and maps each one to an
     * item. Returns null rather than an empty list when there are none; the adapter counts null as
     * zero rows. A bookmark with no user-defined name gets one from the reader_bookmark_x string,
     * filled with its index.
     */
    final List<BookMarkViewHolder.BookMarkItem> loadBookMarks() {
        List<BookMarkViewHolder.BookMarkItem> result = null;

        List<BookMark> list = com.ashokvarma.bottomnavigation.SharedCore.bookMarkDao
                .queryBuilder().
                        where(BookMarkDao.Properties.Type.eq(1)).
                        where(BookMarkDao.Properties.BookId.eq(bookId)).
                        orderAsc(BookMarkDao.Properties.Index).list();

        if (list == null || list.size() == 0) {
            // no bookmark assign
        } else {
            result = new ArrayList<>();
            for (BookMark mark : list) {
                String name = mark.getUserDefinedName();
                if (name == null) {
                    name = getContext().getString(R.string.reader_bookmark_x, mark.getIndex());
                }
                String summary = null;
                if (mark.getEpubSummary() != null) {
                    summary = mark.getEpubSummary().getContent();
                }
                BookMarkViewHolder.BookMarkItem entry = new BookMarkViewHolder.BookMarkItem(mark.getId(), name, summary, mark.getIndex(), mark.getProgress());
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for an activity that does not implement the interface. The error is
            // logged and listener stays null.
            listener = (BookMarkSelectListener) activity;
        } catch (ClassCastException ex) {
            Log.e(TAG, "Activity doesn't implement " + BookMarkSelectListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id only logs a warning; the query then runs with bookId -1.
        bookId = getArguments().getLong(ARG_BOOK_ID, -1L);
        if (bookId < 0) {
            Log.w(TAG, "No Book Id as argument");
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_reader_bookmark_list, null, false);
        RecyclerView rv = contentView.findViewById(ComponentRegistry.bookmarkList);
        rv.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(manager);
        adapter = new BookMarkAdapter(loadBookMarks());
        rv.setAdapter(adapter);
        // The builder is kept so that onCreateDialog, which runs after onCreate, only has to
        // create the dialog.
        builder = new AlertDialog.Builder(getContext()).setView(contentView);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder.create();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Adapter over the loaded items. Its list can be replaced after a change with setItems and
     * notifyDataSetChanged.
     */
    final class BookMarkAdapter extends RecyclerView.Adapter {

        /**
         * May be null when the book has no bookmarks; getItemCount guards against this.
         */
        private List<BookMarkViewHolder.BookMarkItem> items;
        private ReaderBookMarkListDialog owner;

        public BookMarkAdapter(List<BookMarkViewHolder.BookMarkItem> items) {
            owner = ReaderBookMarkListDialog.this;
            this.items = items;
        }

        public final void setItems(List<BookMarkViewHolder.BookMarkItem> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bound row carries its item as the view tag, which the shared click handler
            // reads back on a tap or long press.
            BookMarkViewHolder mH = (BookMarkViewHolder) holder;
            BookMarkViewHolder.BookMarkItem item = items.get(position);
            mH.itemView.setTag(item);
            mH.itemView.setOnClickListener(owner.clickHandler);
            mH.itemView.setOnLongClickListener(owner.clickHandler);
            String name = item.name;
            // convertMode 0 turns the name into traditional script and any other value into
            // simplified. The result is parsed as HTML, with null shown as empty.
            if (ReaderSettings.convertMode == 0) {
                name = TextConverter.toTraditional(name);
            } else {
                name = TextConverter.toSimplified(name);
            }
            mH.titleView.setText(Html.fromHtml(name == null ? "" : name));
            mH.index = item.index;
            mH.progress = item.progress;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View baseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reader_bookmark, parent, false);
            TextView titleText = baseView.findViewById(ComponentRegistry.bookmarkTitleText);
            TextView summaryText = baseView.findViewById(ComponentRegistry.bookmarkSumText);
            // The holder does not keep the id passed here. Rows identify their bookmark through
            // the view tag set in onBindViewHolder.
            return new BookMarkViewHolder(baseView, items.get(viewType).id, titleText, summaryText);
        }
    }

    static final class BookMarkClickHandler implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Held weakly, so this handler alone does not keep the fragment reachable; each use
         * dereferences get() directly.
         */
        final WeakReference<ReaderBookMarkListDialog> dialogRef;
        /**
         * The last tapped or long-pressed item. BookMarkActionListener reads its id to choose
         * which bookmark to delete.
         */
        BookMarkViewHolder.BookMarkItem selected;

        public BookMarkClickHandler(ReaderBookMarkListDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public final void onClick(View v) {
            // A tag that is not a BookMarkItem ends in a logged error, and the dialog stays open.
            try {
                selected = (BookMarkViewHolder.BookMarkItem) v.getTag();
                if (dialogRef.get().listener != null) {
                    dialogRef.get().listener.onBookMarkSelected(selected.index, selected.progress);
                }
                dialogRef.get().getDialog().dismiss();
            } catch (ClassCastException ex) {
                Log.e(TAG, "ViewHolder object doesn't pass to " + getClass().getName() + " properly");
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            boolean consumed = false;
            try {
                selected = (BookMarkViewHolder.BookMarkItem) v.getTag();
                new AlertDialog.Builder(dialogRef.get().getContext()).
                        setTitle(Html.fromHtml(selected.name == null ? "" : selected.name)).setItems(R.array.reader_bookmark_actions, new BookMarkActionListener(this)).create().show();
                consumed = true;
            } catch (ClassCastException ex) {
                Log.e(TAG, "ViewHolder object doesn't pass to " + getClass().getName() + " properly");
            }
            return consumed;
        }

    }

    static final class BookMarkViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row data copied from one BookMark: the id for deletion, the name for the title, and the
         * index and progress passed to onBookMarkSelected.
         */
        public static final class BookMarkItem {

            public long id;
            public String name;
            public int index;
            public int progress;

            public BookMarkItem(long id, String name, String summary, int index, int progress) {
                this.id = id;
                this.name = name;
                this.index = index;
                this.progress = progress;
            }
        }

        public View itemView;
        public TextView titleView;
        public int index;
        public int progress;

        public BookMarkViewHolder(View itemView, long id, TextView titleView, TextView summaryView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = titleView;
        }
    }

    /**
     * Implemented by the host activity. onBookMarkSelected gets a bookmark's index and progress
     * when its row is tapped; onBookMarkDeleted runs after a deletion.
     */
    public interface BookMarkSelectListener {
        void onBookMarkSelected(int index, int progress);

        void onBookMarkDeleted();
    }
}
