/*
 * Opens the member terms page in the in-app web view when its preference is tapped, after
 * reporting a click event under the same category as the customer-service entry. Fragment_more
 * attaches this listener in both the signed-in and signed-out states.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.sharedata.view.RallanexWebViewActivity;

final class TermsOfUseClickListener implements Preference.OnPreferenceClickListener {
    private Fragment_more fragment;

    TermsOfUseClickListener(Fragment_more fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (TrackerState.tracker != null) {
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("more_action")
                            .setAction("click")
                            .setLabel("goto_term_of_service")
                            .build()
            );
        }
        // The context comes from Fragment_more.onAttach, so the fragment must be attached when the
        // tap arrives.
        Intent intent = new Intent(this.fragment.context, RallanexWebViewActivity.class);
        intent.setData(Uri.parse("https://www.shop.example/static_act/member/index.htm"));
        this.fragment.context.startActivity(intent);
        return false;
    }
}
