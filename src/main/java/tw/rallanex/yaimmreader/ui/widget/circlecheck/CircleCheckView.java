/*
 * Draws a round check box as two concentric filled circles. The outer circle is drawn in
 * currentColor with its radius scaled by rippleScale, and the inner circle in uncheckedColor with
 * its radius scaled by fillScale. Checking shrinks the inner circle to nothing so the outer color
 * shows as a full disc, and unchecking grows it back. The package's listener classes write
 * fillScale, rippleScale and currentColor directly from ValueAnimator updates before requesting a
 * redraw. The checked flag is saved in a Bundle that wraps the superclass state.
 */
package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.ashokvarma.bottomnavigation.SharedCore;

import tw.rallanex.yaimmreader.R;

/**
 * Circular Checkbox
 * PackageName:     tw.rallanex.yaimmreader.ui.widget.circlecheck
 * ClassName:       CircleCheckView
 */
public class CircleCheckView extends View implements Checkable {

    private static final int DEFAULT_UNCHECKED_COLOR = Color.parseColor("#EFEFEF");
    private static final int DEFAULT_CHECKED_COLOR = Color.parseColor("#FB4846");
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#472A2B");

    private Paint currentPaint;

    private Paint checkedPaint;

    /**
     * This is the inner-circle radius factor: 1 draws the full inner disc and 0 draws none.
     * setChecked forces it to 0 or 1, and the fill listeners animate between those values.
     */
    float fillScale = 1f;

    /**
     * This is the outer-circle radius factor, which rests at 1. The ripple animators take it down
     * to 0.8 and back.
     */
    float rippleScale = 1f;
    private boolean checked;
    /**
     * Filled in by onLayout; its x value also serves as the outer radius in onDraw.
     */
    private Point center;
    private int width;

    /**
     * Animation length in milliseconds, read from attributes with a default of 300.
     */
    private int duration;
    /**
     * The outer color that setChecked(false) and the uncheck fill return to.
     */
    int initialColor;
    int currentColor;
    int checkedColor;
    int uncheckedColor;
    /**
     * Gap in pixels between the outer and inner radius; onLayout replaces 0 and clamps the value.
     */
    private int inset;

    private OnCheckedChangeListener listener;

    public CircleCheckView(Context context) {
        this(context, null);
    }

    public CircleCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Blends each ARGB channel linearly and truncates it to an int. frac 0 returns from and frac 1
     * returns to; for a red channel going from 0 to 255 at frac 0.5, 127.5 is truncated to 127.
     */
    static int blendColor(int from, int to, float frac) {
        int fa = Color.alpha(from);
        int ta = Color.alpha(to);
        float a = fa * (1f - frac) + ta * frac;

        int fr = Color.red(from);
        int tr = Color.red(to);
        float r = fr * (1f - frac) + tr * frac;

        int fg = Color.green(from);
        int tg = Color.green(to);
        float g = fg * (1f - frac) + tg * frac;

        int fb = Color.blue(from);
        int tb = Color.blue(to);
        float b = fb * (1f - frac) + tb * frac;

        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * EXACTLY uses the given size. AT_MOST and UNSPECIFIED both take the smaller of 25 dp and the
     * spec size, so in the UNSPECIFIED case the spec size still caps the result.
     */
    private int measureSize(int measureSpec) {
        int result;
        int defaultSize = SharedCore.dpToPx(this.getContext(), 25.0F);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                result = Math.min(defaultSize, specSize);
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Starts two animators together: the fill runs from 1 to 0 over two thirds of the duration,
     * and the ripple runs 1, 0.8, 1 over the whole duration. It never changes the checked flag.
     */
    final void animateCheck() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        // Division binds tighter than the shift, so this equals (duration / 3) * 2. For example,
        // 300 gives 100 << 1 = 200 ms, and integer division turns 100 into 33 << 1 = 66 ms.
        animator.setDuration(duration / 3 << 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new CheckFillListener(this));
        animator.start();

        ValueAnimator rippleAnimator = ValueAnimator.ofFloat(1f, .8f, 1f);
        rippleAnimator.setDuration(duration);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(new CheckRippleListener(this));
        rippleAnimator.start();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SmoothCheckBox);
        // Indexes are positions in R.styleable.SmoothCheckBox: 0 duration (default 300 ms), 5
        // border color, 3 checked color, 4 unchecked color, 1 inset.
        duration = typedArray.getInt(R.styleable.SmoothCheckBox_scb_duration, 300);
        currentColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked_stroke, DEFAULT_BORDER_COLOR);
        checkedColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_checked, DEFAULT_CHECKED_COLOR);
        uncheckedColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked, DEFAULT_UNCHECKED_COLOR);
        inset = typedArray.getDimensionPixelSize(R.styleable.SmoothCheckBox_scb_stroke_width, SharedCore.dpToPx(this.getContext(), 0.0F));
        // Every attribute read has to come before recycle, because the TypedArray must not be used
        // after it is recycled.
        typedArray.recycle();
        // Taken after currentColor is read, so unchecking returns to the color from the
        // attributes.
        initialColor = currentColor;
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(currentColor);
        checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkedPaint.setStyle(Paint.Style.FILL);
        checkedPaint.setColor(checkedColor);
        // Created here because onLayout writes into it and onDraw reads it.
        center = new Point();
        // Every instance wires its own click handler, so a tap toggles and animates without
        // outside setup.
        this.setOnClickListener(new ToggleClickListener(this));
    }

    /**
     * Mirrors animateCheck, except that the fill runs from 0 to 1 over the full duration instead
     * of two thirds of it.
     */
    final void animateUncheck() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new UncheckFillListener(this));
        animator.start();

        ValueAnimator rippleAnimator = ValueAnimator.ofFloat(1f, .8f, 1f);
        rippleAnimator.setDuration(duration);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(new UncheckRippleListener(this));
        rippleAnimator.start();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        currentPaint.setColor(currentColor);
        // Outer disc: for a view 50 px wide, center.x is 25, so the radius is 25 at rest and 20 at
        // the ripple's 0.8 low point.
        canvas.drawCircle(center.x, center.y, center.x * rippleScale, currentPaint);
        // The inner disc reuses checkedPaint, recoloring it with uncheckedColor on every frame.
        checkedPaint.setColor(uncheckedColor);
        // For example, a width of 50 and an inset of 5 give (25 - 5) * 1 = 20 px when unchecked
        // and 0 px when checked.
        float scaledRadius = (center.x - inset) * fillScale;
        canvas.drawCircle(center.x, center.y, scaledRadius, checkedPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.width = getMeasuredWidth();
        // For a 100 px width, an inset of 0 becomes 10, anything above 20 becomes 20, and anything
        // under 3 becomes 3. For a 20 px width, 0 becomes 2 and then 3.
        inset = inset == 0 ? getMeasuredWidth() / 10 : inset;
        inset = inset > getMeasuredWidth() / 5 ? getMeasuredWidth() / 5 : inset;
        inset = inset < 3 ? 3 : inset;
        center.x = this.width / 2;
        center.y = getMeasuredHeight() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, but its result is replaced right after.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle myState = (Bundle) state;
            // A missing key reads as false; setChecked then also notifies the change listener.
            boolean checkState = myState.getBoolean("CheckedState");
            setChecked(checkState);
            // The superclass gets back exactly the state it produced in onSaveInstanceState, not
            // the wrapping Bundle.
            super.onRestoreInstanceState(myState.getParcelable("InstanceState"));
            return;
        }
        // State that is not a Bundle is passed through unchanged.
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle myState = new Bundle();
        myState.putParcelable("InstanceState", super.onSaveInstanceState());
        myState.putBoolean("CheckedState", isChecked());
        return myState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Jumps straight to the end state. The ripple rests, the inner disc is gone when checked
        // or full when not, and the outer color is checkedColor or initialColor. The listener
        // fires on every call, even when the state is unchanged.
        this.checked = checked;
        rippleScale = 1f;
        fillScale = isChecked() ? 0f : 1f;
        currentColor = isChecked() ? checkedColor : initialColor;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, this.checked);
    }

    /**
     * Sets the checked state, animating the change when {@code animate} is true.
     */
    public void setChecked(boolean checked, boolean animate) {
        // Only the flag changes at once; fillScale, rippleScale and currentColor reach their end
        // values through the animators.
        if (animate) {
            this.checked = checked;
            if (checked) animateCheck();
            else animateUncheck();
            if (listener != null) listener.onCheckedChanged(this, this.checked);
        } else {
            setChecked(checked);
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // Not animated; ToggleClickListener starts the animation after calling this.
        setChecked(!isChecked());
    }

    /**
     * Interface definition for a callback to be invoked when the checked state
     * changed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CircleCheckView checkBox, boolean isChecked);
    }
}
