/*
 * Starts the web login screen for a result when the sign-in entry is tapped while the user is
 * signed out, after reporting a login-button click.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.Intent;
import android.support.v7.preference.Preference;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.ui.activity.WebLoginActivity;

final class SignInClickListener implements Preference.OnPreferenceClickListener {
    private Fragment_more fragment;

    SignInClickListener(Fragment_more fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("login_interface")
                            .setAction("click")
                            .setLabel("more_login_button")
                            .build()
            );
        }
        Intent intent = new Intent();
        intent.setClass(this.fragment.context, WebLoginActivity.class);
        // The activity is started through the fragment, not its context, so the result reaches
        // Fragment_more.onActivityResult. That method refreshes the entries only for request code
        // 304 paired with result 200.
        this.fragment.startActivityForResult(intent, 304);
        return false;
    }
}
