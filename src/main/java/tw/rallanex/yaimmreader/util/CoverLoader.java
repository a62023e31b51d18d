/*
 * Loads book cover images from a URL into an ImageView through Glide with one fixed set of request
 * options, and clears the Glide load that targets a view.
 */
package tw.rallanex.yaimmreader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tw.rallanex.yaimmreader.R;

public final class CoverLoader {
    private static CoverLoader instance = null;

    private CoverLoader(){}

    public static CoverLoader getInstance() {
        if (instance == null){
            instance = new CoverLoader();
        }
        return instance;
    }

    public static void clearCover(Context aContext, ImageView aImageView){
        // Cancels any pending Glide request for the view and releases what it held.
        Glide.with(aContext).clear(aImageView);
    }

    /**
     * The same drawable is passed to both placeholder and error on the options, and the request is built in this
     * order before being bound to aImageView.
     */
    public static void loadCoverUrl(Context aContext, final ImageView aImageView, String aUrl){
        // Decodes at 250 by 356 pixels and center-crops into that box. ALL keeps both the fetched
        // data and the transformed result in the disk cache, and the cross-fade lasts 300 ms.
        Glide.with(aContext)
                .load(aUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.empty_book_bg)
                        .error(R.drawable.empty_book_bg)
                        .override(250,356)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .centerCrop()
                )
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300))
                .into(aImageView);
    }
}
