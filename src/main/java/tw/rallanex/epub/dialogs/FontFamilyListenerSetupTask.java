/*
 * Second step of the font-family setup: attaches the listener that saves the spinner position
 * under "dbbook_setting_fontfami" and asks for a refresh.
 */
package tw.rallanex.epub.dialogs;

final class FontFamilyListenerSetupTask implements Runnable {

    private FontFamilySetupTask setupTask;

    FontFamilyListenerSetupTask(FontFamilySetupTask task) {
        setupTask = task;
    }

    @Override
    public final void run() {
        setupTask.dialog.fontFamilySpinner.setOnItemSelectedListener(setupTask.dialog.new SpinnerSelectionListener("dbbook_setting_fontfami", setupTask.dialog.fontFamilySpinner));
    }
}
