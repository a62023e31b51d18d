/*
 * Drives the uncheck fill: it copies each animated fillScale into the view, recomputes the outer
 * color and requests a redraw.
 */
package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

final class UncheckFillListener implements ValueAnimator.AnimatorUpdateListener {
    private CircleCheckView view;

    UncheckFillListener(CircleCheckView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.fillScale = (Float) animation.getAnimatedValue();
        // fillScale runs from 0 to 1 and is used directly as the fraction, so the color moves from
        // checkedColor back to initialColor; at 0.5 it is halfway between them.
        view.currentColor = CircleCheckView.blendColor(view.checkedColor, view.initialColor, view.fillScale);
        view.postInvalidate();
    }
}
