/*
 * Second step of the theme setup: attaches the listener that stores the theme spinner position
 * under "dbbook_setting_theme" and triggers a refresh.
 */
package tw.rallanex.epub.dialogs;

final class ThemeListenerSetupTask implements Runnable {

    private ThemeSetupTask setupTask;

    ThemeListenerSetupTask(ThemeSetupTask task) {
        this.setupTask = task;
    }

    @Override
    public final void run() {
        setupTask.dialog.themeSpinner.setOnItemSelectedListener(setupTask.dialog.new SpinnerSelectionListener("dbbook_setting_theme", setupTask.dialog.themeSpinner));
    }
}
