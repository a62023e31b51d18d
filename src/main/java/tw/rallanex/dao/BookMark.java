/*
 * Persists one reading position in a book, with an optional link to an EpubSummary row.
 * BookMarkDao copies the column values in and out of the plain fields. The summary is fetched
 * lazily through the DaoSession that the DAO attaches on load or insert, so getEpubSummary works
 * only on an attached instance and throws DaoException on one built with new. The cached summary
 * stays valid only while summaryId equals the key it was loaded with.
 */
package tw.rallanex.dao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "BOOK_MARK". Written by hand in the style greenDAO 3.2.2 generates.
 * type 0 is a PDF bookmark (index = page), type 1 an EPUB bookmark (index = chapter, progress =
 * per-mille within the chapter). The summary shown in the list is a to-one EpubSummary.
 */
public class BookMark {

    private Long id;
    private long bookId;
    private int type;
    private int index;
    private int progress;
    private String userDefinedName;
    /**
     * Row id of the linked EPUB_SUMMARY entry, or null when no summary is linked; nothing in the
     * schema checks that the row exists.
     */
    private Long summaryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EpubSummary epubSummary;
    /**
     * The summaryId that epubSummary was last loaded for; when the two differ, the next
     * getEpubSummary reloads.
     */
    private transient Long epubSummary__resolvedKey;

    public BookMark() {
    }

    public BookMark(Long id, long bookId, int type, int index, int progress, String userDefinedName, Long summaryId) {
        this.id = id;
        this.bookId = bookId;
        this.type = type;
        this.index = index;
        this.progress = progress;
        this.userDefinedName = userDefinedName;
        this.summaryId = summaryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    /**
     * Changing the id here leaves the cached epubSummary in place, but the key check in
     * getEpubSummary then no longer matches, so the next call reloads it.
     */
    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    /** To-one relationship, resolved on first access. */
    public EpubSummary getEpubSummary() {
        Long __key = this.summaryId;
        // The resolved key starts as null, and a null key never counts as resolved, so while no
        // summary is linked every call goes back to the DAO.
        if (epubSummary__resolvedKey == null || !epubSummary__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EpubSummaryDao targetDao = daoSession.getEpubSummaryDao();
            EpubSummary epubSummaryNew = targetDao.load(__key);
            synchronized (this) {
                epubSummary = epubSummaryNew;
                epubSummary__resolvedKey = __key;
            }
        }
        return epubSummary;
    }

    public void setEpubSummary(EpubSummary epubSummary) {
        synchronized (this) {
            this.epubSummary = epubSummary;
            // A summary not yet inserted has a null id, so the link is stored as null until that
            // summary has a row.
            summaryId = epubSummary == null ? null : epubSummary.getId();
            epubSummary__resolvedKey = summaryId;
        }
    }
}
