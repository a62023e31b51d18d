/*
 * Builds everything in its constructor: a toolbar whose back arrow dismisses the dialog, a list
 * fed by FileManagementAdapter with the downloaded books, and a remove button. The adapter reports
 * each selection through updateSelection, which keeps the list it is handed and enables the button
 * only while that list is non-empty. The remove button deletes the selected files through
 * CacheCleaner and then asks the adapter to drop those rows.
 */
package tw.rallanex.yaimmreader.ui.dialog.file_management;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.EbookShelfBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksCatList.MyBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks.MyJapBooksCatList.MyJapBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsCatList.MyJapMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsCatList.MyMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;
import tw.rallanex.yaimmreader.ui.adapter.FileManagementAdapter;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.CacheCleaner;
import tw.rallanex.yaimmreader.util.JsonParser;

/**
 * 檔案管理：列出已下載的書（TimeStamp 有紀錄、且在書櫃快取 "BookShelfCache" 中的書），
 * 勾選後移除其檔案、下載紀錄、閱讀位置與書籤
 */
public class FileManagementDialog extends Dialog implements FileManagementView {
    private FileManagementAdapter adapter;
    private TextView removeText;
    /**
     * Empty until the first selection report; after that it is the very list the adapter passed
     * in, not a copy.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public FileManagementDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_file_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.file_management);
        toolbar.setNavigationIcon(R.drawable.icon_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.file_management_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // downloadedBooks runs only once, so the rows reflect the shelf cache and the time stamps
        // as they were when the dialog was constructed.
        adapter = FileManagementAdapter.create(context, this, downloadedBooks());
        recyclerView.setAdapter(adapter);

        removeText = findViewById(R.id.file_management_remove);
        // Stays disabled until a selection report arrives with at least one path.
        removeText.setEnabled(false);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeSelected() 會清空 adapter 傳來的同一個列表，所以先刪檔再移除列
                new CacheCleaner().clearBooks(new ArrayList<>(selectedPaths));
                adapter.removeSelected();
            }
        });
    }

    @Override
    public void updateSelection(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        // An empty report disables the button again, for example after removeSelected has cleared
        // the selection.
        removeText.setEnabled(selectedPaths.size() > 0);
    }

    /** 書櫃快取中已下載（TimeStamp 有此 pid）的書，依書櫃順序 */
    private static ArrayList<BookItem> downloadedBooks() {
        // Gathers every shelf item in the order MyBooks, MyMags, MyJapBooks, MyJapMags, with the
        // magazine sections flattened through their groups.
        ArrayList<BookItem> all = new ArrayList<>();
        String shelfCache = com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache");
        // When there is no cached shelf string, the result is empty and the dialog shows no rows.
        if (shelfCache != null) {
            EbookShelfBean shelf = JsonParser.fromJson(shelfCache, EbookShelfBean.class);
            for (MyBooksCatListBean cat : shelf.getMyBooks().getCatList())
                all.addAll(BookConverter.toShareBeans(cat.getEbookList()));
            for (MyMagsCatListBean cat : shelf.getMyMags().getCatList())
                for (MagazineGroupBean group : cat.getMagazineGroup())
                    all.addAll(BookConverter.toShareBeans(group.getEbookList()));
            for (MyJapBooksCatListBean cat : shelf.getMyJapBooks().getCatList())
                all.addAll(BookConverter.toShareBeans(cat.getEbookList()));
            for (MyJapMagsCatListBean cat : shelf.getMyJapMags().getCatList())
                for (MagazineGroupBean group : cat.getMagazineGroup())
                    all.addAll(BookConverter.toShareBeans(group.getEbookList()));
        }

        ArrayList<BookItem> files = new ArrayList<>();
        // seen keeps only the first occurrence of each path, so a book listed in two categories
        // appears once.
        ArrayList<String> seen = new ArrayList<>();
        SharedPreferences timeStamps = PrefsHelper.getInstance(AppState.context).getPrefs("TimeStamp");
        for (BookItem item : all) {
            // A book counts as downloaded when the TimeStamp preferences hold a key equal to its
            // path; the stored value is not read here.
            if (timeStamps.contains(item.getPath()) && !seen.contains(item.getPath())) {
                seen.add(item.getPath());
                files.add(item);
            }
        }
        return files;
    }
}
