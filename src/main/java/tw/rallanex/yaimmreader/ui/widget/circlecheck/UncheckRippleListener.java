package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;

/**
 * Driven by animateUncheck. Copies the 1 to 0.8 to 1 ripple value into the outer radius factor.
 */
final class UncheckRippleListener implements ValueAnimator.AnimatorUpdateListener{
    private CircleCheckView view;

    UncheckRippleListener(CircleCheckView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.rippleScale = (Float) animation.getAnimatedValue();
        view.postInvalidate();
    }
}
