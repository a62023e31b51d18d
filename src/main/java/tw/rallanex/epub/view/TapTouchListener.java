/*
 * Compares the x position at press and at release, calls ReaderAction.toggleOverlay for a tap, and
 * never consumes the event.
 */
package tw.rallanex.epub.view;

import android.view.MotionEvent;
import android.view.View;

import tw.rallanex.epub.activitys.ReaderAction;

/**
 * Treats a touch as a tap when the finger moves less than 5 px sideways between down and up.
 */
public final class TapTouchListener implements View.OnTouchListener {

    private ReaderAction readerActivity;
    private float downX = 0f;
    private float upX = 0f;

    public TapTouchListener(ReaderAction activity) {
        this.readerActivity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only down and up are handled; move events and the pointer events of a second finger pass
        // through unchanged.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            upX = event.getX();
            // Example: down at x=100 and up at x=103 gives 3, which counts as a tap; up at x=110
            // gives 10, which does not.
            float deltaX = Math.abs(downX - upX);
            // Only sideways travel counts, so a mostly vertical drag with little sideways movement
            // also toggles the overlay.
            if (deltaX < 5f) {
                readerActivity.toggleOverlay();
            } else {
                downX = 0f;
                upX = 0f;
            }
            break;
        }
        // Returns false so the event still reaches the view's own handling, such as WebView
        // scrolling.
        return false;
    }
}
