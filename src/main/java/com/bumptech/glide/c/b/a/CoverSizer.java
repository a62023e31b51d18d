/*
 * Sets a cover ImageView's height from its width at a 356:250 ratio, taking the width either from
 * the view's own layout params or from the shelf grid's column width, and stretches the picture to
 * fill it.
 */
package com.bumptech.glide.c.b.a;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ashokvarma.bottomnavigation.SharedCore;
import com.ashokvarma.bottomnavigation.utils.Utils;

/**
 * Sizes a cover ImageView to the covers' 250:356 shape (CoverLoader requests them at 250x356) and
 * lets the picture fill it.
 */
public final class CoverSizer {

    private CoverSizer() {
    }

    /**
     * List rows of a fixed width (0 store cards, 1 file management): the height follows the
     * width.
     */
    public static void sizeListCover(ImageView view, int mode) {
        sizeCover(view, false);
    }

    /**
     * A grid cover fills its cell, a column of the shelf grid (SharedCore.gridColumns() columns, SharedCore.gridSpacing() apart), so
     * its height follows the column width; a list cover's follows its own width.
     */
    public static void sizeCover(ImageView view, boolean gridMode) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // List mode keeps the width set in the layout. A width of 0 or a negative one such as
        // MATCH_PARENT fails the check below and leaves the height unchanged.
        int width = params.width;
        if (gridMode) {
            int columns = SharedCore.gridColumns();
            // On a 1080-pixel screen with 3 columns 36 pixels apart, the width is (1080 − 2 × 36)
            // / 3 = 336.
            width = (Utils.getScreenWidth(view.getContext()) - (columns - 1) * SharedCore.gridSpacing()) / columns;
        }
        if (width > 0) {
            // Multiplying before dividing keeps the integer maths exact enough: 336 × 356 / 250 =
            // 478.
            params.height = width * 356 / 250;
        }
        view.setLayoutParams(params);
        // FIT_XY stretches the picture to the box instead of cropping it or leaving bars.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
