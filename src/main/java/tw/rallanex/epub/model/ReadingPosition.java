package tw.rallanex.epub.model;

/**
 * Holds a start and end pair built from a position: start takes elementIndex and end takes step.
 */
public final class ReadingPosition {
    private int start;
    private int end;

    /**
     * spineIndex, spineHref and charIndex are accepted but not stored.
     */
    public ReadingPosition(int spineIndex, String spineHref, int elementIndex, int charIndex, int step) {
        this.start = elementIndex;
        this.end = step;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

}
