/*
 * Opens the web login screen from the bookshelf, first logging an analytics click event when a
 * tracker is available.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import tw.rallanex.yaimmreader.ui.activity.WebLoginActivity;

final class LoginClickListener implements View.OnClickListener {
    private Fragment_bookshelf fragment;
    LoginClickListener(Fragment_bookshelf fragment){
        this.fragment=fragment;
    }
    @Override
    public final void onClick(View v) {
        // The tracker is optional; without it the click still opens login but records nothing.
        if (tw.rallanex.sharedata.helper.TrackerState.tracker!=null){
            tw.rallanex.sharedata.helper.TrackerState.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("login_interface")
                    .setAction("click")
                    .setLabel("shelf_login_button").build());
        }
        // Started from the fragment, so the login result returns to Fragment_bookshelf's
        // onActivityResult under request code 303.
        fragment.startActivityForResult(new Intent(fragment.getActivity(),
                WebLoginActivity.class), 303);
    }
}
