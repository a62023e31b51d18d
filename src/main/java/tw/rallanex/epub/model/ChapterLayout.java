/*
 * Keeps just two numbers from a chapter's layout, the page count and the content width, fixed at
 * construction because the class is final and has no setters.
 */
package tw.rallanex.epub.model;

/**
 * Holds a measured chapter: its page count and its content width.
 */
public final class ChapterLayout {
    private int pageCount;
    private int contentWidth;

    /**
     * chapter, title and charIndex are accepted but not stored.
     */
    public ChapterLayout(int chapter, String title, int pageCount, int charIndex, int contentWidth) {
        this.pageCount = pageCount;
        this.contentWidth = contentWidth;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final int getContentWidth() {
        return contentWidth;
    }

}
