/*
 * Carries nothing but a row id; the constructor takes the id, which is null for a row not yet
 * stored.
 */
package tw.rallanex.dao;

/**
 * Entity mapped to table "FILE_STATUS" (key only). Written by hand in the style greenDAO 3.2.2 generates.
 */
public class FileStatus {

    private Long id;

    public FileStatus(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
