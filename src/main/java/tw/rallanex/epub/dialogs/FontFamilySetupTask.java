/*
 * First step of the font-family setup: queues FontFamilyListenerSetupTask behind the spinner's
 * pending messages, so the listener is attached one post later.
 */
package tw.rallanex.epub.dialogs;

final class FontFamilySetupTask implements Runnable {

    final SettingDialog dialog;

    FontFamilySetupTask(SettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.fontFamilySpinner.post(new FontFamilyListenerSetupTask(this));
    }
}
