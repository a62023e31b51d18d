package tw.rallanex.epub.dialogs;

/**
 * Handed by ChapterListDialog to ChapterListAdapter along with the chapter titles.
 */
public interface ValueChangeListener {
    void onValueChanged(int key, float value);
}
