/*
 * Asks for confirmation before signing out. Tapping the sign-out entry shows a dialog whose
 * positive button runs LogoutConfirmClickListener and whose negative button runs
 * CancelLogoutClickListener.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;

import tw.rallanex.yaimmreader.R;

final class SignOutClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Package-private so that LogoutConfirmClickListener can reach the fragment through it.
     */
    final Fragment_more fragment;

    SignOutClickListener(Fragment_more fragment_more) {
        this.fragment = fragment_more;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(this.fragment.context).setTitle(R.string.alert_logout_title).setMessage(R.string.alert_logout_msg).setPositiveButton(R.string.SignOut, new LogoutConfirmClickListener(this)).setNegativeButton(R.string.cancel, new CancelLogoutClickListener(this)).show();
        return false;
    }
}
