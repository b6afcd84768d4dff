/*
 * Stores company rows tagged with a data version and reads or prunes them by that version and by
 * server id.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.CompanyDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.Company;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CompanyDBService extends BaseDBService<Company> {

    protected CompanyDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Company, Long> getDaoObject(DaoSession session) {
        return session.getCompanyDao();
    }

    /**
     * For example, with rows at versions 3, 5 and 7, saving an item of version 5 deletes the rows
     * at 3 and 5, keeps 7, then inserts or replaces the item; the delete bypasses the session
     * cache, so entities already loaded stay cached.
     */
    public void saveItem(Company item) {
        // Delete all elements with lower or equals version before saving the new one.
        getDaoObject(getSession())
                .queryBuilder()
                .where(CompanyDao.Properties.Version.le(item.getVersion()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        super.save(item);
    }

    public List<Company> readAll(long version) {
        QueryBuilder<Company> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        // Returns only rows of exactly this version, with the highest local id first.
        queryBuilder.where(CompanyDao.Properties.Version.eq(version))
                .orderDesc(CompanyDao.Properties.Id)
                .build();
        return queryBuilder.list();
    }

    public List<Company> readByServerId(String id, long version) {
        QueryBuilder<Company> queryBuilder = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(CompanyDao.Properties.Version.eq(version),
                CompanyDao.Properties.MId.eq(id)).build();
        return queryBuilder.list();
    }

    /**
     * Keeps only rows of the given version: with rows at 3 and 5, deleteAll(5) removes the row at
     * 3.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(CompanyDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
