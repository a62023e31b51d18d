/*
 * Binds a list of BookItem objects to horizontal cells that each show a cover and a title. Binding
 * loads the cover URL through CoverLoader and attaches an EbookClickListener that holds the
 * position, URL and holder, and that listener opens the book's info screen. Recycling clears the
 * cover load so a reused cell doesn't show the previous book's image.
 */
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
 * 系列書籍列表專用橫向型書籍 Adapter
 */
public final class EbookAdapter extends RecyclerView.Adapter {
    /* Variables */

    /**
     * 相對應的Context
     */
    Context context;

    /**
     * 相關書籍清單
     */
    ArrayList<BookItem> books = new ArrayList<>();

    /* Constructor */

    /**
     * 首要建構方法
     * @param context   相對應的Context
     * @param books 相關書籍清單
     */
    public EbookAdapter(Context context, ArrayList<BookItem> books) {
        this.context = context;
        // The given list replaces the empty default by reference, and it is not copied;
        // getItemCount, binding and EbookClickListener all read this field.
        this.books = books;
    }

    /* Override Methods */

    @Override
    public final int getItemCount() {
        return books.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderBySuperClass, int position) {
        EbookViewHolder holder = (EbookViewHolder) holderBySuperClass;

        String imageUrl = books.get(position).getCoverUrl(); // 取得封面網址
        CoverLoader.getInstance().loadCoverUrl(context, holder.image, imageUrl); // 使用自定義的圖片URL載入類別讀取圖片
        holder.title.setText(books.get(position).getTitle()); // 取得與顯示書名
        // A new listener is made on every bind so it carries this bind's position and URL; it
        // reads books.get(position) only when the click happens.
        holder.itemView.setOnClickListener(new EbookClickListener(this, position, imageUrl, holder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook, null);
        return new EbookViewHolder(view);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holderBySuperClass) {
        EbookViewHolder holder = (EbookViewHolder) holderBySuperClass;
        super.onViewRecycled(holder);

        // Clears any cover load still tied to this view before the holder is reused for another
        // position.
        CoverLoader.getInstance().clearCover(context, holder.image); // 取消圖片 Glide
    }

    /* Inner Subclass */

    /**
     *  對應之 ViewHolder
     */
    public final class EbookViewHolder extends RecyclerView.ViewHolder {
        /* Items of ViewHolder */
        TextView title;
        ImageView image;

        public EbookViewHolder(View items_ebook) {
            super(items_ebook);

            // 取得書籍資訊
            title = items_ebook.findViewById(R.id.ebookTitle_text);
            // The image view has to be found before it is handed to CoverSizer.sizeListCover
            // below; that call runs once per created holder, not on each bind.
            image = items_ebook.findViewById(R.id.ebook_image);

            // 設定圖片變形
            com.bumptech.glide.c.b.a.CoverSizer.sizeListCover(image, 0);
        }
    }
}
