/*
 * Persists location map rows through the base CRUD and adds removal of stale versions.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.LocationMapDao;
import ch.clientcard.android.dao.db.models.LocationMap;

import de.greenrobot.dao.AbstractDao;

public class LocationMapDBService extends BaseDBService<LocationMap> {

    protected LocationMapDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<LocationMap, Long> getDaoObject(DaoSession session) {
        return session.getLocationMapDao();
    }

    /**
     * Any row whose version is not equal to the argument is deleted; rows already loaded in the
     * session stay cached.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(LocationMapDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
