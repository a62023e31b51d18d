/*
 * Builds the more settings screen from the preferences XML and switches its entries between a
 * signed-in and a signed-out layout. initPreferences sets every listener and visibility flag. It
 * runs when the activity is created, after the login activity returns a matching result, and after
 * sign-out is confirmed. The listeners in this package read the context and progressDialog fields
 * directly, so onAttach must have set context before any of them run.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import tw.rallanex.yaimmreader.ui.toolbar.style.ToolbarStyler;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.dialog.CustomProgressDialog;
import tw.rallanex.yaimmreader.util.AppUtils;

public class Fragment_more extends PreferenceFragmentCompat {
    /**
     * Used as the log tag when SyncBookshelfResponseListener reports a network error.
     */
    static final String TAG = Fragment_more.class.getName();
    Context context;
    /**
     * Replaced on each initPreferences call; the sync listeners toggle whichever instance is
     * current.
     */
    CustomProgressDialog progressDialog;

    /**
     * Each call creates a fresh progress dialog and reassigns the listeners. The signed-in branch
     * also clears the sign-in listener, so repeated calls leave no stale handler behind.
     */
    public final void initPreferences() {
        com.ashokvarma.bottomnavigation.SharedCore.removeByPrefix("user_log");
        progressDialog = CustomProgressDialog.create(context);
        Preference bookshelfCategory = findPreference("BookshelfCategory");
        Preference signIn = findPreference("SignIn");
        Preference fileManagement = findPreference("FileManagement");
        Preference syncBookshelf = findPreference("SyncBookshelf");
        Preference contactService = findPreference("ContactCustomerService");
        Preference termsOfUse = findPreference("TermsOfUse");
        Preference version = findPreference("Version");
        Preference signOut = findPreference("SignOut");
        contactService.setOnPreferenceClickListener(new ContactServiceClickListener(this));
        termsOfUse.setOnPreferenceClickListener(new TermsOfUseClickListener(this));
        // If the package info lookup fails, the version title keeps whatever the XML defines.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version.setTitle(String.format(getString(R.string.version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Member-only entries are shown only while a user is signed in
        if (AppUtils.LoginState.restoreLogin()) {
            signIn.setTitle("Hi! " + AppState.nickname);
            bookshelfCategory.setVisible(true);
            fileManagement.setVisible(true);
            syncBookshelf.setVisible(true);
            signOut.setVisible(true);
            fileManagement.setOnPreferenceClickListener(new FileManagementClickListener(this));
            // The sync listener keeps this Preference so it can change the entry's title while a
            // sync runs.
            syncBookshelf.setOnPreferenceClickListener(new SyncBookshelfClickListener(this, syncBookshelf));
            signOut.setOnPreferenceClickListener(new SignOutClickListener(this));
            // The greeting no longer opens the login screen.
            signIn.setOnPreferenceClickListener(null);
        } else {
            signIn.setTitle(getString(R.string.SignIn));
            bookshelfCategory.setVisible(false);
            fileManagement.setVisible(false);
            syncBookshelf.setVisible(false);
            signOut.setVisible(false);
            signIn.setOnPreferenceClickListener(new SignInClickListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 304 is the request code that SignInClickListener passes. For example, result 200 with
        // code 304 rebuilds the entries, while any other pair leaves them unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // Refresh the entries after a successful return from the login screen
        if (resultCode == 200 && requestCode == 304)
            initPreferences();
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super.onAttach, so it is available to the later lifecycle
        // steps and the listeners.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view named more is reported on every resume, not only on first display.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("more");
            TrackerState.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build()
            );
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Assumes the host activity is MainActivity; any other host fails this cast.
        ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        // Styles the shared toolbar, then marks tab index 3 of the bottom navigation bar as
        // selected and re-initialises the bar so that the selection shows.
        ToolbarStyler.with(context).title(R.string.more_toolbarTitle).titleColor(R.color.rallanex_coffee_full, null).applyTo(supportActionBar);
        ((BottomNavigationBar) getActivity().findViewById(R.id.bottom_navigation_bar)).setFirstSelectedPosition(3).initialise();
        super.onViewCreated(view, savedInstanceState);
    }
}
