package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.CoverLoader;

/**
 * 單一書籍資訊列表專用 Adapter
 */
public final class SingleBookAdapter extends RecyclerView.Adapter {
    /* Variables */

    /**
     * 相對應的 Context
     */
    Context context;

    /**
     * 相關書籍清單
     */
    ArrayList<BookItem> books;

    /**
     * 模式切換參數
     */
    private boolean gridMode = false;

    /* Constructor */

    /**
     * 首要建構函式
     * @param context 相對應之 Context
     * @param books   相關書籍清單
     */
    private SingleBookAdapter(Context context, ArrayList<BookItem> books, boolean gridMode) {
        this.context = context;
        // Each adapter keeps its own list; setBooks replaces it for this adapter and its
        // SingleBookClickListener.
        this.books = books;
        this.gridMode = gridMode;
    }

    /* Public Methods */

    /**
     * 設定額外的書籍清單
     * @param bookItems 欲設定的書籍清單
     * @return 設定好之 BookItem 清單
     */
    public ArrayList<BookItem> setBooks(ArrayList<BookItem> bookItems) {
        books = bookItems;
        // Returns the same reference it stored.
        return books;
    }

    /**
     * 創造單一系列 Adapter
     * @param context 相對應的 Context
     * @param books   相關書籍清單
     * @return 建構好之 SingleBookAdapter
     */
    public static SingleBookAdapter create(Context context, ArrayList<BookItem> books, boolean gridMode) {
        return new SingleBookAdapter(context, books, gridMode);
    }

    /* Override Methods */

    @Override
    public final int getItemCount() {
        return books.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderBySuperClass, int position) {
        SingleBookViewHolder holder = (SingleBookViewHolder) holderBySuperClass;

        String imageUrl = books.get(position).getCoverUrl(); // 取得封面網址
        CoverLoader.getInstance().loadCoverUrl(context, holder.cover, imageUrl); // 使用自定義的圖片URL載入類別讀取圖片

        // Grid holders have no text views (they stay null), so only the cover and the click
        // handling are bound in grid mode.
        if (!gridMode) {
            String publishDate = "出版日期："+ com.bumptech.glide.c.a.BookServerApi.formatPublishDate(books.get(position).getPublishDate(), "/");
            String format = books.get(position).getFormat(); // 取得書籍格式
            holder.title.setText(books.get(position).getTitle()); // 取得與顯示書名
            holder.author.setText(books.get(position).getAuthor()); // 取得與顯示作者
            holder.publishDate.setText(publishDate); // 取得與顯示出版時間
            // Only the exact lowercase "pdf" shows PDF on red. Any other value, including "PDF",
            // shows ePUB on green. format must not be null here.
            holder.format.setText(format.equals("pdf") ? "PDF" : "ePUB"); // 取得與顯示書籍格式
            holder.format.setBackgroundColor(context.getResources().getColor(format.equals("pdf") ? R.color.rallanex_pdf_red : R.color.rallanex_epub_green)); // 改變顯示背景顏色
        }
        holder.itemView.setId(position);
        holder.itemView.setTag(imageUrl);
        // The listener sends the cover URL on as the "bookImageUrl" extra.
        holder.itemView.setOnClickListener(new SingleBookClickListener(this, position, imageUrl, holder)); // 設置點選監聽器
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // gridMode is fixed at construction, so one adapter never mixes the two layouts.
        View view = LayoutInflater.from(parent.getContext()).inflate(gridMode ? R.layout.item_single_book_grid : R.layout.item_single_book, parent, false);
        return new SingleBookViewHolder(view, gridMode);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holderBySuperClass) {
        SingleBookViewHolder holder = (SingleBookViewHolder) holderBySuperClass;
        super.onViewRecycled(holder);

        CoverLoader.getInstance().clearCover(context, holder.cover); // 取消圖片 Glide
    }

    /* Inner Subclass */

    /**
     * 對應之 ViewHolder
     */
    public final class SingleBookViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        TextView title;
        TextView author;
        TextView publishDate;
        TextView format;
        ImageView cover;

        /**
         * 首要建構函式
         * @param items_shlf_book 對應的 layout xml
         */
        public SingleBookViewHolder(View items_shlf_book, boolean gridMode) {
            super(items_shlf_book);

            // 取得書籍資訊
            cover = items_shlf_book.findViewById(R.id.ShelfSingleBook_image);
            com.bumptech.glide.c.b.a.CoverSizer.sizeCover(cover, gridMode);

            if (!gridMode) {
                title = items_shlf_book.findViewById(R.id.ShelfSingleBook_title_text);
                author = items_shlf_book.findViewById(R.id.ShelfSingleBook_author_text);
                publishDate = items_shlf_book.findViewById(R.id.ShelfSingleBook_publishDate_text);
                format = items_shlf_book.findViewById(R.id.ShelfSingleBook_format_text);
            }
        }
    }
}
