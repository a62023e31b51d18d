/*
 * Dismisses the dialog it was built with when the navigation icon is tapped, and holds no other
 * state.
 */
package tw.rallanex.yaimmreader.ui.dialog.category.view;

import android.view.View;

/**
 * The toolbar's back arrow: closes the category dialog.
 */
final class CategoryCloseListener implements View.OnClickListener {
    private CategoryDialog dialog;

    CategoryCloseListener(CategoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
