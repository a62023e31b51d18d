/*
 * Opens the file-management dialog, using the no-action-bar app theme, when its preference is
 * tapped; Fragment_more attaches this listener only in its signed-in branch.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.support.v7.preference.Preference;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.dialog.file_management.FileManagementDialog;

final class FileManagementClickListener implements Preference.OnPreferenceClickListener {
    private Fragment_more fragment;

    FileManagementClickListener(Fragment_more fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new FileManagementDialog(this.fragment.context, R.style.AppTheme_NoActionBar).show();
        return false;
    }
}
