package tw.rallanex.yaimmreader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;

import tw.rallanex.yaimmreader.R;

/**
 * All the work is done by static methods; getInstance only returns a lazily created, stateless
 * object.
 */
public final class CoverLoader {
    private static CoverLoader instance = null;

    private CoverLoader(){}

    public static CoverLoader getInstance() {
        if (instance == null){
            instance = new CoverLoader();
        }
        return instance;
    }

    public static void loadCover(Context aContext, ImageView aImageView){
        c_2.b(aContext).a(aImageView);
    }

    /**
     * The same drawable is passed to both a and b on the options, and the request is built in this
     * order before being bound to aImageView.
     */
    public static void loadCoverUrl(Context aContext, final ImageView aImageView, String aUrl){
        c_2.b(aContext)
                .a(aUrl)
                .a(new com.bumptech.glide.f.d()
                        .a(R.drawable.empty_book_bg)
                        .b(R.drawable.empty_book_bg)
                        .a(250,356)
                        .b(com.bumptech.glide.c.b.i.a)
                        .f()
                )
                .a(new com.bumptech.glide.c.d.c.b_2().a(300))
                .a(aImageView);
    }
}
