/*
 * Passed to ChapterListAdapter by ChapterListDialog; receives the chosen chapter and a progress
 * value.
 */
package tw.rallanex.epub.dialogs;

public interface ValueChangeListener {
    void onChapterSelected(int chapter, float progress);
}
