package tw.rallanex.epub.activitys;

/**
 * Shows or hides the reader's toolbars, run through toggleOverlay on a tap.
 */
public interface ReaderAction {

    void toggleOverlay();
}
