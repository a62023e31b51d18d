/*
 * Small builder: with binds an instance to a context, title and titleColor store values resolved
 * through that context's resources, and applyTo wraps the title in a SpannableString and sets it
 * on the action bar.
 */
package tw.rallanex.yaimmreader.ui.toolbar.style;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Sets the support action bar's title, coloured with a colour resource:
 * {@code ToolbarStyler.with(context).title(..).titleColor(colorRes, theme).applyTo(actionBar)}.
 */
public final class ToolbarStyler {
    private final Context context;
    private String title;
    /**
     * Boxed, so that null means no colour was chosen and applyTo adds no span.
     */
    private Integer color;

    private ToolbarStyler(Context context) {
        this.context = context;
    }

    public static ToolbarStyler with(Context context) {
        return new ToolbarStyler(context);
    }

    public ToolbarStyler title(int titleRes) {
        // This overload resolves the string immediately, and a later title call replaces it.
        this.title = context.getString(titleRes);
        return this;
    }

    public ToolbarStyler title(String title) {
        this.title = title;
        return this;
    }

    /** theme may be null, as ResourcesCompat.getColor allows. */
    public ToolbarStyler titleColor(int colorRes, Resources.Theme theme) {
        this.color = ResourcesCompat.getColor(context.getResources(), colorRes, theme);
        return this;
    }

    public void applyTo(ActionBar actionBar) {
        SpannableString text = new SpannableString(title);
        if (color != null) {
            // The span runs from 0 to the text's length, so every character takes the colour.
            text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        actionBar.setTitle(text);
    }
}
