/*
 * Opens the customer-service mail page in the in-app web view when its preference is tapped, after
 * reporting a click event. Fragment_more attaches this listener in initPreferences whether or not
 * a user is signed in.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.sharedata.view.RallanexWebViewActivity;

final class ContactServiceClickListener implements Preference.OnPreferenceClickListener {
    private Fragment_more fragment;

    ContactServiceClickListener(Fragment_more fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("more_action")
                            .setAction("click")
                            .setLabel("goto_custom_service")
                            .build()
            );
        }
        // The context comes from Fragment_more.onAttach, so a tap must arrive while the fragment
        // is attached.
        Intent intent = new Intent(this.fragment.context, RallanexWebViewActivity.class);
        intent.setData(Uri.parse("https://www.shop.example/member_sendServiceMail.html"));
        this.fragment.context.startActivity(intent);
        // False leaves the click unconsumed, so the preference's own click handling still runs.
        return false;
    }
}
