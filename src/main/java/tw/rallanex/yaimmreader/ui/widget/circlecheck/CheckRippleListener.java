package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

/**
 * Driven by animateUncheck. The outer radius dips to 0.8 and returns to 1, as in
 * UncheckRippleListener.
 */
final class CheckRippleListener implements ValueAnimator.AnimatorUpdateListener {
    private CircleCheckView view;

    CheckRippleListener(CircleCheckView v) {
        this.view = v;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator var) {
        view.rippleScale = (Float) var.getAnimatedValue();
        view.postInvalidate();
    }
}
