/*
 * Persists join rows linking news to locations, adding version pruning to the base CRUD.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.JoinNewsLocationDao;
import ch.clientcard.android.dao.db.models.JoinNewsLocation;

import de.greenrobot.dao.AbstractDao;

public class JoinNewsLocationService extends BaseDBService<JoinNewsLocation> {

    protected JoinNewsLocationService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<JoinNewsLocation, Long> getDaoObject(DaoSession session) {
        return session.getJoinNewsLocationDao();
    }

    /**
     * Deletes every row whose version differs from the given one, so after deleteAll(4) only
     * version 4 rows remain.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(JoinNewsLocationDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
