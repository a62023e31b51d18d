/*
 * Snackbar action that, on click, dismisses whatever snackbar the fragment's field holds at that
 * moment.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private Fragment_singleBook fragment;

    DismissClickListener(Fragment_singleBook fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.snackbar.dismiss();
    }
}
