package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.util.ComponentRegistry;
import tw.rallanex.yaimmreader.util.CoverLoader;

/**
 * Fragment_shelf 專用之 Recycler Adapter 系統
 */
public final class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /* Variables */
    /**
     * 相對應之 Context
     */
    Context context;

    /**
     * 分類清單
     */
    ArrayList<CatEbookCardsBean> categories = new ArrayList<>();

    /**
     * Fragment 依賴之 Holder
     */
    FragmentTransaction transaction;

    /**
     * 存取數據資料所需之Preferences Key值
     */
    private String timeStampKey = "TimeStamp";

    /**
     * 資料讀取用的Preferences 這是所有資料存放的資料倉庫
     */
    SharedPreferences prefs;

    /**
     * 快取中的最新一筆書籍之書本編號 Id
     */
    String recentBookId = null;

    /**
     * 快取中的最新一筆書籍之書本編號 Title
     */
    private String recentBookTitle = null;

    /**
     * More文字之對應點選監聽器
     */
    private View.OnClickListener moreClickListener;

    /* Constructor */

    /**
     * ShelfAdapter 首要建構式
     * @param context 相對應的 Context
     */
    public ShelfAdapter(Context context) {
        this.context = context;
        // This constructor leaves categories empty and moreClickListener null.
        loadRecentBook();
    }

    /**
     * ShelfAdapter 載入客製化資料之建構方法
     * @param context 相對應的 Context
     * @param customs 客製化資料
     */
    public ShelfAdapter(Context context, ArrayList<CatEbookCardsBean> customs) {
        this.context = context;
        this.categories = customs;
        // loadRecentBook runs first because the count, view type and bind all depend on
        // recentBookId. It reads bookPid and bookTitle from the RecentBook prefs, and a missing
        // bookPid leaves recentBookId null, which hides the recent card.
        loadRecentBook();
        moreClickListener = new FeatureClickListener(this);
    }

    /* Override Methods */

    // 主要回傳有幾個Cards需要顯示出來
    @Override
    public final int getItemCount() {
        // There is one card per category plus a leading recent card when recentBookId is set.
        // Three categories with a recent book give 4, no categories with a recent book give 1, and
        // neither gives 0.
        return categories.size() > 0 ? (recentBookId != null ? categories.size() + 1 : categories.size()) : (recentBookId != null ? 1 : 0);
    }

    // 決定要使用那種ViewType(Recent or cats)，看 position 0 有沒有值就知道有沒有取到最新的書籍資訊
    // 回傳的是 ViewType 的序號（從 0 起算）
    @Override
    public final int getItemViewType(int position) {
        // The types are the ViewType constants minus 1, so recent is 0 and category is 1. Only
        // position 0 can be the recent card, and only when recentBookId is set.
        return (position == 0 && recentBookId != null) ? ViewType.VIEW_TYPE_RECENT - 1 : ViewType.VIEW_TYPE_CATEGORY - 1;
    }

    // onCreateViewHolder的核心方法，依據getItemViewType()方法返回的值，來判斷要使用哪一種ViewType模板來做為回傳
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup layout, int types) {
        // This must compare against the same minus-1 value that getItemViewType returns. Any other
        // type becomes a category card.
        return types == ViewType.VIEW_TYPE_RECENT - 1
                // 輕鬆填入資料的ViewH
                ? new RecentBookViewHolder(LayoutInflater.from(layout.getContext()).inflate(R.layout.item_recent_cards, layout, false))
                // 填入客製化內容的ViewH
                : new CategoryViewHolder(LayoutInflater.from(layout.getContext()).inflate(R.layout.item_cat_book_cards, layout, false), context);
    }

    // onBindViewHolder的核心方法，依據getItemViewType()方法返回的值，來決定每一個 Card 要顯示的箱舍內容！
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderBySuperClass, int position) {
        if (holderBySuperClass instanceof CategoryViewHolder) { // 項目們(cats/系列)的模板
            // With the recent card at position 0, adapter position 1 maps to categories index 0.
            if (recentBookId != null) position--; // 減1代表有最新一筆書籍的ViewH，所有要列出的id要減1

            // 填入資料
            String catName = categories.get(position).getCatName(); // 取得分類
            ((CategoryViewHolder) holderBySuperClass).title.setText(catName); // 顯示分類名稱(cats/系列)
            ((CategoryViewHolder) holderBySuperClass).more.setTag(catName); // 將分類名稱以tag的方式注入點選的監聽器
            ((CategoryViewHolder) holderBySuperClass).more.setId(position); // 將目前的位置注入點選的監聽器
            ((CategoryViewHolder) holderBySuperClass).more.setText(categories.get(position).getMore()); // 顯示"更多"字串
            // An empty more text gets no listener. The tag and id set above reach
            // moreClickListener through the clicked view.
            if (!categories.get(position).getMore().equals("")) ((CategoryViewHolder) holderBySuperClass).more.setOnClickListener(moreClickListener); // 如果沒有宣告過她就不用更動

            ((CategoryViewHolder) holderBySuperClass).recyclerView.setHasFixedSize(true);
            ((CategoryViewHolder) holderBySuperClass).recyclerView.setAdapter(new EbookAdapter(context, categories.get(position).getEbookList())); // 產生列表也能填入資料
        } else { // 最新一筆書籍資訊的模板
            // 填入資料
            ((RecentBookViewHolder) holderBySuperClass).title.setText(recentBookTitle); // 顯示最新一筆書籍的Title

            // 至快取中取得正確封面圖檔
            File coverFile = new File(context.getCacheDir(), "recentBookImage");

            // 以 Glide 讀取快取中的封面圖片
            CoverLoader.getInstance();
            // The cover is read from the file recentBookImage in the cache directory, not from a
            // URL, so the card shows whatever was last written there. The file is rewritten for
            // each book, so it is kept out of both caches (disk cache NONE, not ALL).
            Glide.with(context).load(coverFile.getAbsolutePath())
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.empty_book_bg).error(R.drawable.empty_book_bg).override(250, 356)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop()).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300))
                    .into(((RecentBookViewHolder) holderBySuperClass).cover);

            ((RecentBookViewHolder) holderBySuperClass).readButton.setOnClickListener(new ReadRecentClickListener(this)); // 設定閱讀的按鈕的點選事件
            ((RecentBookViewHolder) holderBySuperClass).shelfButton.setOnClickListener(new ShelfClickListener(this)); // 設定回到書庫的按鈕的事件點
        }
    }

    /* Private Methods */

    /**
     * 從偏好設置讀取最新一筆書籍的資訊
     */
    private void loadRecentBook() {
        // 取得偏好設置
        SharedPreferences pref = PrefsHelper.getInstance(AppState.context).getPrefs("RecentBook");

        // 取得最新一筆書籍的書本ID
        recentBookId = pref.getString("bookPid", null);

        // 取得最新一筆書籍的書本Title
        recentBookTitle = pref.getString("bookTitle", null);

        // 取得偏好設置
        prefs = PrefsHelper.getInstance(AppState.context).getPrefs(timeStampKey);
    }

    /* Public Methods */

    /**
     * 設置傳遞給下層 Fragment Transaction
     * @param transaction 欲設定之 transaction
     */
    public final void setTransaction(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /* Inner Subclass */

    /**
     * ViewType 之資料管理類別
     */
    public final static class ViewType {
        /* Variables */

        /**
         * 最新一筆書籍資訊
         */
        public static final int VIEW_TYPE_RECENT = 1;

        /**
         * 各式書籍分類
         */
        public static final int VIEW_TYPE_CATEGORY = 2;

        /**
         * 所有列舉類別
         */
        private static final int[] VALUES  = new int[] {VIEW_TYPE_RECENT,VIEW_TYPE_CATEGORY};

        /* Constructor */

        /**
         * 保護式空建構式
         */
        protected ViewType() {}
    }

    /**
     * 對應於 recycler 用來最新一本書籍的 ViewHolder
     */
    public final class RecentBookViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        TextView title;
        ImageView cover;
        Button readButton;
        Button shelfButton;

        /**
         * 首要建構函式
         * @param card_recent 對應的導管
         */
        public RecentBookViewHolder(View card_recent) {
            super(card_recent);

            // 取得書籍資訊
            title = card_recent.findViewById(R.id.recent_book_title);
            cover = card_recent.findViewById(R.id.recent_book_image);
            readButton = card_recent.findViewById(R.id.recent_book_read_btn);
            shelfButton = card_recent.findViewById(R.id.recent_book_go_to_bookshelf_btn);
        }
    }

    /**
     * 對應於 recycler 用來各式書籍分類的 ViewHolder
     */
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        TextView title;
        TextView more;
        RecyclerView recyclerView;

        /**
         * 首要建構函式
         * @param card_each_book_cards 對應的導管
         * @param context 對應的 Context
         */
        public CategoryViewHolder(View card_each_book_cards, Context context) {
            // The layout manager and decoration are set once per holder here. Doing it on bind
            // would add another decoration every time the holder is reused.
            super(card_each_book_cards);

            // 取得分類與顯示分類
            title = card_each_book_cards.findViewById(R.id.CatEbookCards_title_text);

            // 設定最右方的更多文字樣式
            more = card_each_book_cards.findViewById(R.id.CatEbookCards_more_text);

            // 取得書籍列表
            recyclerView = card_each_book_cards.findViewById(R.id.CatEbookCards_recyclerView);

            // 設定推薦書籍列表的大小與位置偏移
            recyclerView.addItemDecoration(ComponentRegistry.createHorizontalDecoration(16));

            // 設定橫向捲動與禁用巢狀捲動
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Nested scrolling is off for the inner horizontal list.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }
}
