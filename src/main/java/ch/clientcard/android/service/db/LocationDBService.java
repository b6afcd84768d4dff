/*
 * Stores location rows by data version, with lookup by server id and pruning of other versions.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.LocationDao;
import ch.clientcard.android.dao.db.models.Location;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LocationDBService extends BaseDBService<Location> {

    protected LocationDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Location, Long> getDaoObject(DaoSession session) {
        return session.getLocationDao();
    }

    /**
     * Both conditions must hold, so a location with the right server id but another version is not
     * returned; the result may hold several rows.
     */
    public List<Location> readByServerId(String id, long version) {
        QueryBuilder<Location> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(LocationDao.Properties.Version.eq(version),
                LocationDao.Properties.MId.eq(id)).build();

        return queryBuilder.list();
    }

    /**
     * Removes all rows not at the given version, e.g. deleteAll(2) drops rows at versions 1 and 3.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(LocationDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
