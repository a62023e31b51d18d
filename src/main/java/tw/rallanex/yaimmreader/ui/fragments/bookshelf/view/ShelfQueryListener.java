/*
 * Sends each change of search text to the fragment's current presenter filter, looked up when the
 * event fires. Both callbacks return false, so a submit gets no extra handling here.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.support.v7.widget.SearchView;

final class ShelfQueryListener implements SearchView.OnQueryTextListener {
    private Fragment_bookshelf fragment;

    ShelfQueryListener(Fragment_bookshelf fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        this.fragment.presenter.filter(newText);
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
