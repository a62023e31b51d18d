package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

/**
 * Driven by animateUncheck. As fillScale rises from 0 to 1, the outer color blends from
 * checkedColor back to initialColor.
 */
final class CheckFillListener implements ValueAnimator.AnimatorUpdateListener {
    private CircleCheckView view;

    CheckFillListener(CircleCheckView v) {
        this.view = v;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator val) {
        view.fillScale = (Float) val.getAnimatedValue();
        view.currentColor = CircleCheckView.blendColor(view.checkedColor, view.initialColor, view.fillScale);
        view.postInvalidate();
    }
}
