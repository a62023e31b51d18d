/*
 * Retry handler for the network reminder. It replaces the content frame with a new single-book
 * fragment built from this fragment's grid mode, type, category id and title, and that fragment's
 * presenter then sends the request again.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.view.View;

import tw.rallanex.yaimmreader.R;

final class ReloadClickListener implements View.OnClickListener {
    private Fragment_singleBook fragment;

    ReloadClickListener(Fragment_singleBook fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getFragmentManager().beginTransaction().replace(
                R.id.layFrame,
                Fragment_singleBook.newInstance(fragment.gridMode, fragment.type, fragment.catId, fragment.toolbarTitle)
        ).commit();
    }
}
