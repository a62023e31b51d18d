/*
 * Expands the bookshelf's search view when clicked, opening its text field.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.view.View;

final class OpenSearchClickListener implements View.OnClickListener {
    private Fragment_bookshelf fragment;
    OpenSearchClickListener(Fragment_bookshelf fragment){
        this.fragment=fragment;
    }
    @Override
    public final void onClick(View view) {
        // setIconified(false) expands the collapsed widget; the fragment's searchView must already
        // be set.
        fragment.searchView.setIconified(false);
    }
}
