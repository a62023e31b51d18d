package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

/**
 * Driven by animateCheck. Copies the 1 to 0.8 to 1 ripple value into the outer radius factor.
 */
final class UncheckRippleListener implements ValueAnimator.AnimatorUpdateListener{
    private CircleCheckView view;

    UncheckRippleListener(CircleCheckView v) {
        this.view = v;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator var) {
        view.rippleScale = (Float) var.getAnimatedValue();
        view.postInvalidate();
    }
}
