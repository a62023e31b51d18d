/*
 * Retries the featured screen by replacing the layFrame content with a new Fragment_feature, which
 * reruns its lifecycle and loading; having no arguments, it opens on segment "b".
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.view;

import android.view.View;

import tw.rallanex.yaimmreader.R;

final class FeatureRetryClickListener implements View.OnClickListener {
    private Fragment_feature fragment;
    FeatureRetryClickListener(Fragment_feature fragment){
        this.fragment=fragment;
    }
    @Override
    public final void onClick(View view) {
        fragment.getFragmentManager().beginTransaction().replace(R.id.layFrame, new Fragment_feature()).commit();
    }
}
