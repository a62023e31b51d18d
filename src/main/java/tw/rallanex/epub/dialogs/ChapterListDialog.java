/*
 * Shows the book's section titles as a centred list with a transparent background. A pick is
 * passed through ChapterListAdapter to the given ValueChangeListener. The layout is set in the
 * constructor, and the list is built in onCreate from the book's sectionTitles once the dialog is
 * created.
 */
package tw.rallanex.epub.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;

import tw.rallanex.yaimmreader.R;

import java.util.ArrayList;

import tw.rallanex.epub.DbBookAdapter;
import tw.rallanex.epub.adapter.ChapterListAdapter;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public class ChapterListDialog extends Dialog {

    private Context context;
    private ValueChangeListener listener;
    private RecyclerView chapterList;
    private ChapterListAdapter adapter;
    private DbBookAdapter book;

    public ChapterListDialog(@NonNull Context context, @StyleRes int themeResId, DbBookAdapter book, ValueChangeListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.book = book;
        setContentView(R.layout.dialog_chapter_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chapterList = findViewById(ComponentRegistry.chapterRecyclerView);
        chapterList.setHasFixedSize(false);
        chapterList.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<String> chapters = new ArrayList<>();
        // Indices 0 and 1 are dropped. With titles [a, b, c, d] the list holds [c, d], so list
        // position 0 stands for title index 2. A book with two or fewer titles yields an empty
        // list.
        for (int i = 0; i < book.sectionTitles.size(); i++) {
            if (i <= 1) {
                continue;// the first two entries are skipped
            }
            chapters.add(book.sectionTitles.get(i));
        }
        adapter = new ChapterListAdapter(this, chapters, listener);
        chapterList.setAdapter(adapter);
    }
}
