/*
 * Persists join rows linking rewards to locations; the base class provides CRUD and this class
 * adds version pruning.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.JoinRewardLocationDao;
import ch.clientcard.android.dao.db.models.JoinRewardLocation;

import de.greenrobot.dao.AbstractDao;

public class JoinRewardLocationService extends BaseDBService<JoinRewardLocation> {

    protected JoinRewardLocationService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<JoinRewardLocation, Long> getDaoObject(DaoSession session) {
        return session.getJoinRewardLocationDao();
    }

    /**
     * Keeps only rows of the given version; rows of any other version, older or newer, are deleted
     * in one SQL statement without touching the session cache.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(JoinRewardLocationDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
