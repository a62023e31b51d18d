package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.activity.EbookInfoActivity;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;

/**
 * EbookAdapter 點選事件之監聽工具
 */
final class EbookClickListener implements View.OnClickListener {
    /* Variables */

    /**
     * 此監聽工具指定之 EbookAdapter
     */
    private EbookAdapter adapter;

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
    private EbookAdapter.EbookViewHolder holder;

    /* Constructor */

    /**
     * 建構式
     * @param adapter    此監聽工具指定之 Adapter
     * @param position 此 View 於 Adapter 中的 position
     * @param imageUrl 此 View 專屬之 image url
     * @param holder  此 View 中的 Holder
     */
    EbookClickListener(EbookAdapter adapter, int position, String imageUrl, EbookAdapter.EbookViewHolder holder) {
        this.adapter = adapter;
        // The position is captured at bind time and is only correct while the list has not changed
        // by the time of the click.
        this.position = position;
        this.imageUrl = imageUrl;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The BookItem and its cover URL travel as the extras "ebook" and "bookImageUrl".
        Intent intent = new Intent(adapter.context, EbookInfoActivity.class);
        intent.putExtra("ebook", adapter.books.get(position)); // 請求Intent攜帶的BookItem
        intent.putExtra("bookImageUrl", imageUrl); // 請求Intent攜帶封面圖片的網址

        // 判斷 android的版本以決定應該以跳轉動畫進入Activity附帶封面圖片影格切換
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // makeSceneTransitionAnimation needs an Activity, so the context is cast only after
            // the MainActivity check. The cover view is the shared element, matched by the
            // transition_book_img name.
            if (adapter.context instanceof MainActivity) {
                // 自定義圖片過場動畫
                ActivityOptionsCompat option = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        (MainActivity) adapter.context,
                        holder.image,
                        adapter.context.getString(R.string.transition_book_img)
                );

                adapter.context.startActivity(intent, option.toBundle());
            }
        } else {
            // Scene transitions do not exist before Lollipop, so the activity starts without
            // options.
            adapter.context.startActivity(intent);
        }
    }
}
