/*
 * Drives the check fill: it copies each animated fillScale into the view, recomputes the outer
 * color and requests a redraw.
 */
package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

final class CheckFillListener implements ValueAnimator.AnimatorUpdateListener {
    private CircleCheckView view;

    CheckFillListener(CircleCheckView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.fillScale = (Float) animation.getAnimatedValue();
        // fillScale runs from 1 to 0, so the blend fraction runs from 0 to 1. At fillScale 0.25
        // the color is 75 percent of the way from uncheckedColor to checkedColor.
        view.currentColor = CircleCheckView.blendColor(view.uncheckedColor, view.checkedColor, 1f - view.fillScale);
        view.postInvalidate();
    }
}
