/*
 * Replaces whatever fills the layFrame container with a fresh Fragment_feature, moving the user
 * from the bookshelf to the featured listing.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;

final class OpenFeatureClickListener implements View.OnClickListener{
    private Fragment_bookshelf fragment;
    OpenFeatureClickListener(Fragment_bookshelf fragment){
        this.fragment =fragment;
    }
    @Override
    public final void onClick(View v) {
        // The new fragment gets no arguments, so it opens on its default "b" segment.
        fragment.getFragmentManager().beginTransaction().replace(R.id.layFrame, new Fragment_feature()).commit();
    }
}
