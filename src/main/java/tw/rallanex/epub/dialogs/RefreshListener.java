package tw.rallanex.epub.dialogs;

/**
 * Called by SettingDialog after each saved spinner change, so the reader can redraw.
 */
public interface RefreshListener {
    void refresh();
}
