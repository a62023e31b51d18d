/*
 * Reacts to the app being replaced by an update. Each receiver re-registers the license probes,
 * then records in the default SharedPreferences whether an extra upgrade step is needed.
 * MY_PACKAGE_REPLACED is delivered only for this app, while the legacy PACKAGE_REPLACED is
 * broadcast for every package, so the legacy receiver compares the package name first.
 */
package tw.rallanex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import tw.rallanex.license.ProbeRegistry;

public class OnUpgradeReceiver extends BroadcastReceiver {
    private final static String logTag = OnUpgradeReceiver.class.getName();

    /**
     * Mark that a extra onUpgrade is needed.
     *  - Persist old version.
     *
     * @param context android context
     */
    @SuppressLint("CommitPrefEdits")
    private static void markExtraUpgrade(Context context) {
        // oldVersion stays -1 unless some probe reports local books, in which case 44 is recorded.
        // If no probe does, nothing is written and any earlier stored values stay.
        int i, oldVersion = -1;
        for (i = 0; i < ProbeRegistry.probes.size(); i++) {
            if (ProbeRegistry.probes.valueAt(i).hasLocalBooks()) {
                oldVersion = 44;
                break;
            }
        }

        if (oldVersion > 0) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, so the flags are stored before onReceive returns.
            sharedPreferences.edit().
                    putBoolean("need-extra-upgrade", true).
                    putInt("old-version", oldVersion).
                    commit();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * Handles ACTION_MY_PACKAGE_REPLACED intent.
         */
        if (intent.getAction().equals(
                "android.intent.action.MY_PACKAGE_REPLACED")) {
            Log.i(logTag, "Get ACTION_MY_PACKAGE_REPLACED intent");
            // Probes must be registered first, because markExtraUpgrade iterates
            // ProbeRegistry.probes.
            ProbeRegistry.registerProbes();
            /**
             * Mark need extra upgrade.
             */
            markExtraUpgrade(context);
        }
    }

    public static final class LegacyReceiver extends BroadcastReceiver {
        /**
         * Handles ACTION_PACKAGE_REPLACED intent.
         *
         * @param context application context
         * @param intent broadcast intent
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A PACKAGE_REPLACED intent carries a package: URI whose scheme-specific part is the
            // replaced package name, so only this app's own update passes.
            if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_REPLACED")
                    && intent.getData().
                    getSchemeSpecificPart().equals(context.getPackageName())) {
                Log.i(logTag, "Get ACTION_PACKAGE_REPLACED intent");
                ProbeRegistry.registerProbes();
                markExtraUpgrade(context);
            }
        }
    }
}
