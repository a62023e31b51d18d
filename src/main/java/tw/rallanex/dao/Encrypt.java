/*
 * Holds only an auto-assigned row id; there is no no-argument constructor, so an id, possibly
 * null, must always be passed.
 */
package tw.rallanex.dao;

/**
 * Entity mapped to table "ENCRYPT" (key only). Written by hand in the style greenDAO 3.2.2 generates.
 */
public class Encrypt {

    private Long id;

    public Encrypt(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
