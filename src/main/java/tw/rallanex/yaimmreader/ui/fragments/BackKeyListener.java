/*
 * Handles the Back key on the single-magazines screen by replacing the layFrame container with a
 * new group-magazines fragment, built from the type, category id and back key name of the fragment
 * it was given.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.Fragment_groupMags;

final class BackKeyListener implements View.OnKeyListener {

    private Fragment_singleMags fragment;

    BackKeyListener(Fragment_singleMags fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-up of Back is acted on and consumed. The key-down and every other key
        // return false, so normal handling goes on.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layFrame, Fragment_groupMags.newInstance(false, fragment.type, fragment.categoryId, fragment.backKeyName));
            fragmentTransaction.commit();
            return true;
        }
        return false;
    }
}
