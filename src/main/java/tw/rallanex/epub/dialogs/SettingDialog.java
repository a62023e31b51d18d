/*
 * Dialog of three spinners for font size, font family and theme, whose positions are stored in the
 * "YaimmPrefsFile" preferences. onCreate restores each saved position, then posts a setup task
 * that posts again before attaching a SpinnerSelectionListener. This way the listener only sees
 * picks made after the restore. Each later pick is saved, and RefreshListener.refresh is called.
 * show also reports a screen view when an analytics tracker is set.
 */
package tw.rallanex.epub.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import tw.rallanex.yaimmreader.R;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public class SettingDialog extends Dialog {

    private Context context;
    private RefreshListener listener;
    Spinner fontSizeSpinner;
    Spinner fontFamilySpinner;
    Spinner themeSpinner;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SettingDialog(@NonNull Context context, @StyleRes int themeResId, RefreshListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_reader_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontSizeSpinner = findViewById(ComponentRegistry.fontSizeSpinner);
        fontFamilySpinner = findViewById(ComponentRegistry.fontFamilySpinner);
        themeSpinner = findViewById(ComponentRegistry.themeSpinner);
        preferences = context.getSharedPreferences("YaimmPrefsFile", Context.MODE_PRIVATE);
        // Defaults when nothing is saved: font size position 2, font family 0, theme 0.
        fontSizeSpinner.setSelection(preferences.getInt("dbbook_setting_fontsize", 2));
        // Attaching the listener directly here would let the restored selection fire it, writing
        // the value back and refreshing as the dialog opens.
        fontSizeSpinner.post(new FontSizeSetupTask(this));
        fontFamilySpinner.setSelection(preferences.getInt("dbbook_setting_fontfami", 0));
        fontFamilySpinner.post(new FontFamilySetupTask(this));
        themeSpinner.setSelection(preferences.getInt("dbbook_setting_theme", 0));
        themeSpinner.post(new ThemeSetupTask(this));
    }

    @Override
    public void show() {
        super.show();
        // Reporting is skipped when no tracker has been set.
        if (TrackerState.tracker != null) {
            TrackerState.tracker.setScreenName("ePub_reader/setting");
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        private SettingDialog owner = SettingDialog.this;
        private String key;
        private Spinner spinner;

        public SpinnerSelectionListener(String key, Spinner spinner) {
            this.key = key;
            this.spinner = spinner;
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the position from this listener's own spinner and writes it under its key with
            // apply, which saves asynchronously, before asking the listener to refresh.
            int selected = spinner.getSelectedItemPosition();
            owner.editor = owner.preferences.edit();
            owner.editor.putInt(key, selected);
            owner.editor.apply();
            owner.listener.refresh();
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {

        }

    }
}
