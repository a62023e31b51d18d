/*
 * First step of the theme setup: posts ThemeListenerSetupTask to the theme spinner, delaying the
 * listener by one more message.
 */
package tw.rallanex.epub.dialogs;

final class ThemeSetupTask implements Runnable {

    final SettingDialog dialog;

    ThemeSetupTask(SettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.themeSpinner.post(new ThemeListenerSetupTask(this));
    }
}
