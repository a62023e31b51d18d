/*
 * Dialog where the user picks a shelf sort order and display mode from two spinners. Each spinner
 * starts at the position saved in the "SortAndShowWayFile" preferences. The selection listeners
 * write each pick into the package-visible sortWay and showWay fields. Nothing is saved until the
 * OK text's click listener copies those fields to AppState and the preferences. Showing the dialog
 * also reports a screen view when an analytics tracker exists.
 */
package tw.rallanex.yaimmreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;

public class ChoiceSortDialog extends Dialog {

    private Spinner   sortWaySpinner, showWaySpinner;
    private TextView okText;

    /**
     * Package-visible so the listeners in this package can read and write the preferences and the
     * two chosen values.
     */
    SharedPreferences preferences;

    int sortWay, showWay;

    /**
     * The themeResId argument is not used; the dialog always takes ChoiceSortDialogStyle.
     */
    public ChoiceSortDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.ChoiceSortDialogStyle);
        setContentView(R.layout.dialog_sort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sortWaySpinner = findViewById(R.id.sortWay_spinner);
        showWaySpinner = findViewById(R.id.showWay_spinner);
        okText         = findViewById(R.id.ok_text);

        preferences = PrefsHelper.getInstance(AppState.context).getPrefs("SortAndShowWayFile");
        // The working values start from AppState, while the spinners below start from the saved
        // preferences, defaulting to position 0 when nothing is stored.
        sortWay     = AppState.sortWay;
        showWay     = AppState.showWay;
        showWaySpinner.setSelection(preferences.getInt("ShowWay", 0));
        showWaySpinner.setOnItemSelectedListener(new ShowWaySelectionListener(this));
        sortWaySpinner.setSelection(preferences.getInt("SortWay", 0));
        sortWaySpinner.setOnItemSelectedListener(new SortWaySelectionListener(this));
        okText.setOnClickListener(new SaveSortClickListener(this));
    }

    @Override
    public void show() {
        super.show();

        // Skipped when no tracker is set, so the dialog still works without analytics.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("shelf/display_setting");
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }
}
