package tw.rallanex.epub.activitys;

/**
 * A single action with no arguments and no result, run through perform.
 */
public interface ReaderAction {

    void perform();
}
