/*
 * Second step of the font-size setup: attaches the listener that stores the spinner position under
 * "dbbook_setting_fontsize" and triggers a refresh.
 */
package tw.rallanex.epub.dialogs;

final class FontSizeListenerSetupTask implements Runnable {

    private FontSizeSetupTask setupTask;

    FontSizeListenerSetupTask(FontSizeSetupTask task) {
        setupTask = task;
    }

    @Override
    public final void run() {
        setupTask.dialog.fontSizeSpinner.setOnItemSelectedListener(setupTask.dialog.new SpinnerSelectionListener("dbbook_setting_fontsize", setupTask.dialog.fontSizeSpinner));
    }
}
