/*
 * Opens this app's details page in system settings so the user can grant permissions, using
 * "package:" plus AppState.packageName. If no activity handles that intent, it falls back to the
 * general manage-applications screen. It keeps the activity given at construction to start either
 * one.
 */
package tw.rallanex.yaimmreader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import tw.rallanex.yaimmreader.AppState;

final class SettingsClickListener implements DialogInterface.OnClickListener {
    private Activity activity;

    SettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + AppState.packageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivity(intent);
        }
    }
}
