/*
 * Builds the DAO objects for one session from the configs that DaoMaster prepared. Each DAO is
 * registered under its entity class, so both the typed getters and the base class's generic entity
 * methods find the right DAO. Each DAO receives this session, and BookMarkDao passes it on to the
 * BookMark objects it loads.
 */
package tw.rallanex.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAO of every entity of the schema. Written by hand in the style greenDAO 3.2.2
 * generates.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookMarkDaoConfig;
    private final DaoConfig epubSummaryDaoConfig;
    private final DaoConfig fileStatusDaoConfig;
    private final DaoConfig encryptDaoConfig;

    private final BookMarkDao bookMarkDao;
    private final EpubSummaryDao epubSummaryDao;
    private final FileStatusDao fileStatusDao;
    private final EncryptDao encryptDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session gets its own identity scope rather than sharing one
        // cache with other sessions. A DAO class missing from the map fails here with a
        // NullPointerException.
        bookMarkDaoConfig = daoConfigMap.get(BookMarkDao.class).clone();
        bookMarkDaoConfig.initIdentityScope(type);

        epubSummaryDaoConfig = daoConfigMap.get(EpubSummaryDao.class).clone();
        epubSummaryDaoConfig.initIdentityScope(type);

        fileStatusDaoConfig = daoConfigMap.get(FileStatusDao.class).clone();
        fileStatusDaoConfig.initIdentityScope(type);

        encryptDaoConfig = daoConfigMap.get(EncryptDao.class).clone();
        encryptDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config when it is constructed.
        bookMarkDao = new BookMarkDao(bookMarkDaoConfig, this);
        epubSummaryDao = new EpubSummaryDao(epubSummaryDaoConfig, this);
        fileStatusDao = new FileStatusDao(fileStatusDaoConfig, this);
        encryptDao = new EncryptDao(encryptDaoConfig, this);

        registerDao(BookMark.class, bookMarkDao);
        registerDao(EpubSummary.class, epubSummaryDao);
        registerDao(FileStatus.class, fileStatusDao);
        registerDao(Encrypt.class, encryptDao);
    }

    public BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    /**
     * BookMark.getEpubSummary uses this to load the linked summary.
     */
    public EpubSummaryDao getEpubSummaryDao() {
        return epubSummaryDao;
    }

    public FileStatusDao getFileStatusDao() {
        return fileStatusDao;
    }

    public EncryptDao getEncryptDao() {
        return encryptDao;
    }
}
