package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.activity.EbookInfoActivity;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;

/**
 * SingleBookAdapter 點選事件之監聽工具
 */
final class SingleBookClickListener implements View.OnClickListener {
    /* Variables */

    /**
     * 此監聽工具指定之 Adapter
     */
    private SingleBookAdapter adapter;

    /**
     * 此 View 於 Adapter 中的 position
     */
    private int position;

    /**
     * 此 View 專屬之 image url
     */
    private String imageUrl;

    /**
     * 此 View 中的 Holder
     */
    private SingleBookAdapter.SingleBookViewHolder holder;

    /* Constructor */

    /**
     * 建構式
     * @param adapter    此監聽工具指定之 Adapter
     * @param position 此 View 於 Adapter 中的 position
     * @param imageUrl 此 View 專屬之 image url
     * @param holder  此 View 中的 Holder
     */
    SingleBookClickListener(SingleBookAdapter adapter, int position, String imageUrl, SingleBookAdapter.SingleBookViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        // The cover image URL from SingleBookAdapter, sent on as "bookImageUrl".
        this.imageUrl = imageUrl;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.context, EbookInfoActivity.class);
        // The book sent is whatever the adapter's list holds at the stored position when the
        // click happens.
        intent.putExtra("ebook", adapter.books.get(position)); // 請求Intent攜帶的BookItem
        intent.putExtra("bookImageUrl", imageUrl); // 請求Intent攜帶封面圖片的網址

        // 判斷 android的版本以決定應該以跳轉動畫進入Activity附帶封面圖片影格切換
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scene transition needs an Activity, so the context is cast only after the
            // MainActivity check. The cover is the shared element, named by transition_book_img.
            // Any other context starts the activity without a transition.
            if (adapter.context instanceof MainActivity) {
                // 自定義圖片過場動畫
                ActivityOptionsCompat option = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        (MainActivity) adapter.context,
                        holder.cover,
                        adapter.context.getString(R.string.transition_book_img)
                );

                adapter.context.startActivity(intent, option.toBundle());
            } else {
                adapter.context.startActivity(intent);
            }
        } else {
            // Before Lollipop the activity starts without a transition.
            adapter.context.startActivity(intent);
        }
    }
}
