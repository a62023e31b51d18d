package tw.rallanex.epub.dialogs;

/**
 * First of two posts that delay attaching the font size listener.
 */
final class FontSizeSetupTask implements Runnable {

    final SettingDialog dialog;

    FontSizeSetupTask(SettingDialog owner) {
        dialog = owner;
    }

    /**
     * Attaches the selection listener only after a further post,
     * once the initial selection from onCreate has been applied.
     */
    @Override
    public final void run() {
        dialog.fontSizeSpinner.post(new FontSizeListenerSetupTask(this));
    }

}
