package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

/**
 * Driven by animateCheck. The outer radius dips to 0.8 and returns to 1, as in
 * UncheckRippleListener.
 */
final class CheckRippleListener implements ValueAnimator.AnimatorUpdateListener {
    private CircleCheckView view;

    CheckRippleListener(CircleCheckView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.rippleScale = (Float) animation.getAnimatedValue();
        view.postInvalidate();
    }
}
