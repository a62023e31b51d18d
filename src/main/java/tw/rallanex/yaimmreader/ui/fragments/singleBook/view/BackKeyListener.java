/*
 * Handles the hardware back key for the single-book fragment by replacing the content frame with
 * the feature fragment for the same type.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.view;

import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;

final class BackKeyListener implements View.OnKeyListener {
    private Fragment_singleBook fragment;

    BackKeyListener(Fragment_singleBook fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-up of BACK is consumed, so the replacement runs once per press instead of
        // on both down and up. Other keys return false and pass on.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.replace(R.id.layFrame, Fragment_feature.newInstance(fragment.type));
            transaction.commit();
            return true;
        }
        return false;
    }
}
