/*
 * Opens WebLoginActivity when the login prompt is tapped, leaving the reload to the fragment's
 * result handler.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import android.content.Intent;
import android.view.View;

import tw.rallanex.yaimmreader.ui.activity.WebLoginActivity;

final class WebLoginClickListener implements View.OnClickListener {
    private Fragment_rallanex fragment;

    WebLoginClickListener(Fragment_rallanex fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        // fragment.context is assigned in onAttach, so this relies on the fragment being attached
        // when the prompt is tapped.
        intent.setClass(fragment.context,WebLoginActivity.class);
        // Started from the fragment so the result reaches Fragment_rallanex.onActivityResult, which
        // expects request code 301.
        fragment.startActivityForResult(intent,301);
    }
}
