/*
 * Retry replaces the fragment in R.id.layFrame with a fresh Fragment_rallanex, so reloading runs
 * through a full lifecycle, and its resume builds a new presenter.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import android.view.View;

import tw.rallanex.yaimmreader.R;

final class RetryClickListener implements View.OnClickListener {
    private Fragment_rallanex fragment;

    RetryClickListener(Fragment_rallanex fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getFragmentManager().beginTransaction().replace(R.id.layFrame,new Fragment_rallanex()).commit();
    }
}
