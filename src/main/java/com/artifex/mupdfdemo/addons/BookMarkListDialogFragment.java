/*
 * Shows a book's bookmarks as a list inside an alert dialog and lets the user jump to, rename or
 * delete one. onCreate reads the book id that newInstance stores in the arguments, loads the
 * matching bookmarks from the shared DAO into mBookMarkList and the adapter, and prepares the
 * builder that onCreateDialog turns into the dialog. A tap sends the bookmark's page index to the
 * host activity through OnChangePageListener, which onAttach picks up and onDetach drops. A long
 * tap opens a menu whose rename and delete actions write to the DAO and then reload the list.
 */
package com.artifex.mupdfdemo.addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdfdemo.R;
import com.ashokvarma.bottomnavigation.SharedCore;

import java.util.ArrayList;
import java.util.List;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;

public class BookMarkListDialogFragment extends DialogFragment {
    static final String TAG = BookMarkListDialogFragment.class.getName();
    public static final String FRAGMENT_ARG_BOOK_ID = "arg-book-id";
    /**
     * Holds one display label per entry of mBookMarkList, in the same order, so a list position
     * indexes both.
     */
    ArrayAdapter<String> mBookMarkAdapter;
    private ListView bookMarkListView;
    private AlertDialog.Builder mDialogBuilder;
    List<BookMark> mBookMarkList = new ArrayList<>();
    /**
     * Maps a list position to the zero-based page index of the bookmark shown there.
     */
    private final SparseIntArray mListIndexMap = new SparseIntArray();
    private OnChangePageListener mPageChangeCallback;
    /**
     * Set in onCreate from the arguments; -1 when no id was passed.
     */
    long mBookId;

    public interface OnChangePageListener {
        void onChangePage(int pageIndex);
    }

    /**
     * Adds a label for each bookmark: its user-defined name, or the page_X string filled with the
     * one-based page number. For example, unnamed bookmarks at indexes 4 and 9 become labels for
     * pages 5 and 10 at positions 0 and 1, and the map records 0→4 and 1→9. Only the map is
     * cleared here, so callers must clear the adapter first, as updateBookMarkList does.
     */
    private void addListItems(ArrayAdapter<String> arrayAdapter, List<BookMark> bookMarks) {
        if (bookMarks != null) {
            mListIndexMap.clear();
            for (BookMark bookMark : bookMarks) {
                if (bookMark.getUserDefinedName() == null) {
                    arrayAdapter.add(String.format(getString(R.string.page_X), bookMark.getIndex() + 1));
                } else {
                    arrayAdapter.add(bookMark.getUserDefinedName());
                }
                // The count after the add minus one is the position of the label just added.
                mListIndexMap.append(arrayAdapter.getCount() - 1, bookMark.getIndex());
            }
        }
    }

    /**
     * Storing the id in the arguments lets onCreate read it back, including when the fragment is
     * recreated from its arguments.
     */
    public static BookMarkListDialogFragment newInstance(long bookId) {
        BookMarkListDialogFragment f = new BookMarkListDialogFragment();
        Bundle args = new Bundle();
        args.putLong(FRAGMENT_ARG_BOOK_ID, bookId);
        f.setArguments(args);
        return f;
    }

    /**
     * Rebuilds the list and the adapter from the DAO. It uses mBookMarkAdapter, so it must only
     * run after onCreate has created the adapter.
     */
    final void updateBookMarkList(long bookId) {
        mBookMarkList.clear();
        mBookMarkAdapter.clear();

        // Selects this book's bookmarks whose Type is 0, sorted by ascending Index, so the list
        // follows page order.
        mBookMarkList.addAll(
                SharedCore.bookMarkDao.queryBuilder()
                        .where(BookMarkDao.Properties.BookId.eq(bookId))
                        .where(BookMarkDao.Properties.Type.eq(0))
                        .orderAsc(BookMarkDao.Properties.Index).list()
        );
        addListItems(mBookMarkAdapter, mBookMarkList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, the callback stays null and taps on
        // items do nothing.
        try {
            mPageChangeCallback = (OnChangePageListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity do not implement OnChangePageListener");
        }
    }

    class BookMarkListOnClickCallback implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private BookMarkListOnClickCallback() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPageChangeCallback != null)
            {
                // Falls back to page 0 when the position has no entry in the map. The dialog is
                // dismissed only after a listener has been told.
                mPageChangeCallback.onChangePage(mListIndexMap.get(position, 0));
                getDialog().dismiss();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The same position is used later for mBookMarkList, which is valid because
            // addListItems adds exactly one label per bookmark, in list order.
            final String item = mBookMarkAdapter.getItem(position);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(item)
                    .setItems(R.array.bookmark_edit_dialog_array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0://rename
                                    final EditText editText = new EditText(getActivity());
                                    editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    AlertDialog renameDialog = new AlertDialog.Builder(getActivity()).setView(editText).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A name that is empty after trimming is ignored and
                                            // the bookmark keeps its old label.
                                            String newName = editText.getText().toString().trim();
                                            if (newName.length() > 0) {
                                                BookMark bookMark = mBookMarkList.get(position);
                                                bookMark.setUserDefinedName(newName);
                                                SharedCore.bookMarkDao.update(bookMark);
                                                // reloading the list already shows the new name
                                                updateBookMarkList(mBookId);
                                                Log.d(TAG, "BookMark rename: " + item + "->" + newName);
                                                mBookMarkAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                                    // The rename dialog shows only the text field and its buttons,
                                    // with no title bar.
                                    renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    renameDialog.show();
                                    break;

                                case 1://delete
                                    // Deletes the bookmark at the long-pressed position from the
                                    // DAO, then reloads so the positions and the map match the
                                    // remaining bookmarks.
                                    BookMark bookMark = mBookMarkList.get(position);
                                    SharedCore.bookMarkDao.delete(bookMark);
                                    updateBookMarkList(mBookId);
                                    mBookMarkAdapter.notifyDataSetChanged();
                                    break;

                                default:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();

            dialog.show();
            // Returning true consumes the long press, so onItemClick is not also fired for it.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no id in the arguments the value is -1. The code only logs a warning and still
        // queries with that id.
        mBookId = getArguments().getLong(FRAGMENT_ARG_BOOK_ID, -1);
        if (mBookId < 0) {
            Log.w(TAG, "No Book Id as argument");
        }
        Activity activity = getActivity();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_book_mark_list, null, false);
        bookMarkListView = view.findViewById(R.id.list_book_mark);

        // The adapter must exist before updateBookMarkList runs on the next line, because that
        // method clears and fills it.
        mBookMarkAdapter = new ArrayAdapter<>(getActivity(), R.layout.view_book_mark_list_item, R.id.text_book_mark_item);

        updateBookMarkList(mBookId);
        bookMarkListView.setAdapter(mBookMarkAdapter);
        BookMarkListOnClickCallback bookMarkListOnClickCallback = new BookMarkListOnClickCallback();
        bookMarkListView.setOnItemClickListener(bookMarkListOnClickCallback);
        bookMarkListView.setOnItemLongClickListener(bookMarkListOnClickCallback);

        // The builder is kept so that onCreateDialog, which the fragment lifecycle calls after
        // onCreate, can create the dialog around the inflated list.
        mDialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialogBuilder.create();
    }

    @Override
    public void onDetach() {
        // Dropping the reference means that taps after detaching do not call into the old
        // activity.
        if(mPageChangeCallback !=null ) {
            mPageChangeCallback = null;
        }
        super.onDetach();
    }
}
