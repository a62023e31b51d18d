/*
 * Lists magazine groups, each with a cover and, outside grid mode, a name and an issue count.
 * Tapping a row goes to the one shared MagsGroupClickListener. That listener reads the row's
 * position from the view id and the magazine name from its tag. It then swaps in a
 * Fragment_singleMags built from that group's magazine list and this adapter's source name, type
 * and key. The group list is a static field, so setGroups and every constructor call replace it
 * for all instances, and the click listener reads it from there too.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.MagsGroupBean;
import tw.rallanex.yaimmreader.util.CoverLoader;

/**
 * 雜誌整體群組列表專用 Adapter
 */
public final class MagsGroupAdapter extends RecyclerView.Adapter {
    /* Variables */

    /**
     * 相對應的 Context
     */
    private Context context;

    /**
     * 對應的 Fragment Transaction
     */
    FragmentTransaction transaction;

    /**
     * 相關群組清單
     */
    static ArrayList<MagsGroupBean> groups;

    /**
     * 來源名稱
     */
    String sourceName;

    /**
     * 來源類型
     */
    String sourceType;

    /**
     * 來源編號
     */
    String sourceKey;

    /**
     * 點選事件的監聽工具
     */
    private View.OnClickListener clickListener;

    /**
     * 模式切換參數
     */
    private boolean gridMode;

    /* Constructor */

    /**
     * 首要建構函式
     * @param context 相對應之 Context
     * @param groups  相關群組清單
     */
    public MagsGroupAdapter(Context context, ArrayList<MagsGroupBean> groups, String sourceName, String sourceType, String sourceKey) {
        this.context = context;
        // Because the field is static, the newest list set is the one every instance counts, binds
        // and clicks through.
        MagsGroupAdapter.groups = groups;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
        clickListener = new MagsGroupClickListener(this);
    }

    /* Override Methods */

    @Override
    public final int getItemCount() {
        return groups.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderBySuperClass, int position) {
        MagsGroupViewHolder holder = (MagsGroupViewHolder) holderBySuperClass;

        String magName = groups.get(position).getMagsNames(); // 取得雜誌名
        String imageUrl = groups.get(position).getGroupImageUrl(); // 取得封面網址
        // The cover loads in both modes; only the text views depend on gridMode.
        CoverLoader.getInstance().loadCoverUrl(context, holder.cover, imageUrl); // 使用自定義的圖片URL載入類別讀取圖片

        // 初始化Items
        if (!gridMode) {
            // Grid holders never look up title or totalCount, so these views are touched only in
            // list mode.
            holder.title.setText(magName); // 取得與顯示雜誌名
            // The count is wrapped as 共n冊, e.g. a total of 12 shows 共12冊.
            holder.totalCount.setText("共"+groups.get(position).getTotalCount()+"冊"); // 取得與顯示雜誌總數
        }
        holder.itemView.setTag(magName);
        // The tag and id carry the name and position to the shared click listener, which works the
        // target out from them instead of holding state for each row.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // gridMode picks the row layout here and goes to the holder, so it has to be set before
        // holders are created; a grid holder has no title or totalCount to fill.
        View view = LayoutInflater.from(parent.getContext()).inflate(gridMode ? R.layout.item_group_mags_grid : R.layout.item_group_mags, parent, false);
        return new MagsGroupViewHolder(view, gridMode);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holderBySuperClass) {
        MagsGroupViewHolder holder = (MagsGroupViewHolder) holderBySuperClass;
        super.onViewRecycled(holder);

        // Clears the cover load so the reused holder doesn't show the old group's image.
        CoverLoader.getInstance().clearCover(context, holder.cover); // 取消圖片 Glide
    }

    /* Public Methods */

    /**
     * 設置群組列表
     * @param groups 額外的群組列表
     */
    public static void setGroups(ArrayList<MagsGroupBean> groups) {
        // Being static, this changes the list for every adapter instance; no notify call is made
        // here.
        MagsGroupAdapter.groups = groups;
    }

    /**
     * 設置傳遞給下層 Fragment Transaction
     * @param transaction 欲設定之 transaction
     */
    public final void setTransaction(FragmentTransaction transaction) {
        // MagsGroupClickListener sets the fade on this transaction, replaces the fragment and
        // commits, so the transaction has to be set before any row is clicked.
        this.transaction = transaction;
    }

    /**
     * 切換顯示模式
     * @param gridMode 顯示模式參數
     */
    public final void setGridMode(boolean gridMode) {
        // The value is only stored; rows already on screen keep their look until holders are
        // created and bound again.
        this.gridMode = gridMode;
    }

    /* Inner Subclass */

    /**
     * 對應之 ViewHolder
     */
    public final class MagsGroupViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        TextView title;
        TextView totalCount;
        ImageView cover;

        /**
         * 首要建構函式
         * @param group_mags 對應的導管
         */
        public MagsGroupViewHolder(View group_mags, boolean gridMode) {
            super(group_mags);

            // 取得書籍資訊
            cover = group_mags.findViewById(R.id.ShelfSingleMags_image);
            // CoverSizer.sizeCover gets the same mode flag, once per created holder.
            com.bumptech.glide.c.b.a.CoverSizer.sizeCover(cover, gridMode);

            if (!gridMode) {
                title = group_mags.findViewById(R.id.ShelfSingleMags_title_text); // 取得書名
                totalCount = group_mags.findViewById(R.id.ShelfSingleMags_groupTotal_text);
            }
        }
    }
}
