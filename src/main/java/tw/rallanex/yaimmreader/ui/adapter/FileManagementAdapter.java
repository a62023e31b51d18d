/*
 * Shows library books as selectable rows with a cover, title, format and size, and tracks which
 * book paths are checked. A book whose path is a key in the TimeStamp preferences gets its cover
 * from a local .jpg found through SharedCore.fileAdapter; any other book loads its cover URL. One
 * shared FileCheckListener edits selectedPaths when a row is tapped. removeSelected drops each
 * book whose path is selected, notifies the RecyclerView and reports the emptied selection to the
 * FileManagementView callback. Instances come from create because the constructor is private.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.dialog.file_management.FileManagementView;
import tw.rallanex.yaimmreader.ui.widget.circlecheck.CircleCheckView;
import tw.rallanex.yaimmreader.util.CoverLoader;

/**
 * FileManagement 專用 File Adapter
 */
public final class FileManagementAdapter extends RecyclerView.Adapter {
    /* Variables */

    /**
     * 相對應的 Context
     */
    private Context context;

    /**
     * 書庫資料系統之書籍清單
     */
    ArrayList<BookItem> files;

    /**
     * 被選擇的檔案
     */
    ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * 紀錄下載時間點的偏好儲存器
     */
    private SharedPreferences prefs;

    /**
     * 對應的 CircleCheckView 監聽器
     */
    private CircleCheckView.OnCheckedChangeListener checkListener;

    /**
     * 對應的 FileManagementView 回調
     */
    FileManagementView callback;

    /* Constructor */

    /**
     * 首要建構式
     * @param context  相對應的 Context
     * @param callback 對應的 FileManagementView 回調
     * @param files    書庫資料系統之書籍清單
     */
    private FileManagementAdapter(Context context, FileManagementView callback, ArrayList<BookItem> files) {
        this.context = context;
        this.callback = callback;
        this.files = files;

        // Preferences come from AppState.context, not the passed context; onBindViewHolder looks
        // up the cover locally for any path present as a key here.
        prefs = PrefsHelper.getInstance(AppState.context).getPrefs("TimeStamp"); // 初始化偏好儲存器
        // One listener instance serves every row and finds its row through the checkbox id set in
        // onBindViewHolder.
        checkListener = new FileCheckListener(this);
    }

    /* Lifecycle Methods */

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row layout params from the RecyclerView without
        // attaching it; the RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_management, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderBySuperClass, int position) {
        FileViewHolder holder = (FileViewHolder) holderBySuperClass;

        String path = files.get(position).getPath(); // 取得書籍存取路徑

        // 拿對應的路徑來比對清單中的id
        if (prefs.contains(path)) {

            try {
                // 拿到正確的路徑就把裡頭檔案取出
                for (String key : com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.listResources(path)) {
                    // Matching uses contains, so every resource key that includes path + ".jpg" is
                    // loaded, each into the same cover view in turn.
                    if (key.contains(path + ".jpg")) {
                        // 取得正確封面圖檔
                        File coverFile = (File) com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.getFile(key).get();
                        // get() waits for the file lookup; its InterruptedException and
                        // ExecutionException, and a NullPointerException, are caught below and
                        // only printed, so the row still gets its text and checkbox.
                        if (coverFile != null && coverFile.isFile()) {
                            // 讀取封面圖片
                            CoverLoader.getInstance().loadCoverUrl(context, holder.cover, coverFile.getAbsolutePath());
                        }
                    }
                }
            } catch (NullPointerException | InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Books with no key in the preferences use the remote cover URL instead.
            String imageUrl = files.get(position).getCoverUrl(); // 取得封面網址
            CoverLoader.getInstance().loadCoverUrl(context, holder.cover, imageUrl); // 使用自定義的圖片URL載入類別讀取圖片
        }

        // The checked state is set on every bind from selectedPaths, so a recycled checkbox never
        // keeps the state of the row it showed before.
        if (selectedPaths.contains(path)) holder.checkBox.setChecked(true);
        else holder.checkBox.setChecked(false);

        holder.title.setText(files.get(position).getTitle()); // 取得書籍名稱
        holder.format.setText(files.get(position).getFormat()); // 取得書籍格式
        // The size is shown as given with MB appended, e.g. a size of 12.5 gives "12.5MB".
        holder.size.setText(String.format("%sMB", files.get(position).getSize()));

        // The position is stored as the checkbox id for FileCheckListener and is refreshed on each
        // bind, which is why removeSelected also notifies the changed range.
        holder.checkBox.setId(position);
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holderBySuperClass) {
        FileViewHolder holder = (FileViewHolder) holderBySuperClass;
        super.onViewRecycled(holder);

        // Clears the cover load before the holder is reused for another book.
        CoverLoader.getInstance().clearCover(context, holder.cover); // 取消圖片 Glide
    }

    @Override
    public final int getItemCount() {
        return files.size();
    }

    /* Public Methods */

    /**
     * 產生 Adapter
     * @param context  相對應的 Context
     * @param callback 對應的 FileManagementView 回調
     * @param files    書庫資料系統之書籍清單
     *
     * @return 產生之 FileManagementAdapter
     */
    public static FileManagementAdapter create(Context context, FileManagementView callback, ArrayList<BookItem> files) {
        return new FileManagementAdapter(context, callback, files);
    }

    /**
     * For each selected path, all matching books are collected first and removed afterwards,
     * because removing inside the for-each over files would throw ConcurrentModificationException.
     */
    public final void removeSelected() {
        ArrayList<BookItem> removeItems = new ArrayList<>();
        List<Integer> removeIndexes = new ArrayList<>();

        for (String path: selectedPaths) {
            for (BookItem item: files) {
                if (item.getPath().equals(path)) {
                    removeItems.add(item);
                    // indexOf runs before removal, so it gives the item's place in the list as it
                    // stood when this path was processed.
                    removeIndexes.add(files.indexOf(item));
                }
            }

            for (BookItem rmItem: removeItems) files.remove(rmItem);
            for (int index: removeIndexes) {
                notifyItemRemoved(index); // 清除此選項
                // Rebinding from the removed index on resets each later row's checkbox id to its
                // new position. Example: files [A, B, C] with B selected gives index 1 and leaves
                // [A, C], then notifyItemRemoved(1) and notifyItemRangeChanged(1, 2).
                notifyItemRangeChanged(index, getItemCount()); // 重整流程
            }
            // The scratch lists are emptied so the next path starts fresh.
            removeItems.clear();
            removeIndexes.clear();
        }

        // 清除被選中的列表
        selectedPaths.clear();

        // 通知使用者被移除了
        callback.updateSelection(selectedPaths);
    }

    /* Inner Subclass */

    /**
     * 對應之 ViewHolder
     */
    final class FileViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        ImageView cover;
        TextView title;
        TextView format;
        TextView size;
        CircleCheckView checkBox;

        /* Constructor */

        /**
         * 首要建構式
         * @param holder 對應的 xml
         */
        private FileViewHolder(View holder) {
            super(holder);

            // 取得書籍資訊
            cover = holder.findViewById(R.id.FM_ebook_image);
            title = holder.findViewById(R.id.FM_ebook_title_text);
            format = holder.findViewById(R.id.FM_ebook_format_text);
            size = holder.findViewById(R.id.FM_ebook_fileSize_text);
            checkBox = holder.findViewById(R.id.FM_checkbox);

            // 設定圖片變形
            com.bumptech.glide.c.b.a.CoverSizer.sizeListCover(cover, 1);
        }
    }
}
