/*
 * Plain holder for one summary row: the id that BookMark.summaryId points at, and the text, which
 * may be null because CONTENT allows NULL.
 */
package tw.rallanex.dao;

/**
 * Entity mapped to table "EPUB_SUMMARY": the text summary of a bookmarked EPUB page. Written by
 * hand in the style greenDAO 3.2.2 generates.
 */
public class EpubSummary {

    private Long id;
    private String content;

    public EpubSummary() {
    }

    public EpubSummary(Long id, String content) {
        this.id = id;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
