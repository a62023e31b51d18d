/*
 * Dismisses the bookshelf fragment's snackbar when clicked, so that fragment must have assigned
 * its snackbar field before this listener can fire.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private Fragment_bookshelf fragment;
    DismissClickListener(Fragment_bookshelf fragment){
        this.fragment=fragment;
    }
    @Override
    public final void onClick(View view) {
        fragment.snackbar.dismiss();
    }
}
