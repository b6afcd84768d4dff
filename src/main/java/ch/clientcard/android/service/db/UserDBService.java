/*
 * Stores user rows tagged with a data version, reading them per version and deleting them by
 * server id or by stale version.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.UserDao;
import ch.clientcard.android.dao.db.models.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserDBService extends BaseDBService<User> {

    protected UserDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<User, Long> getDaoObject(DaoSession session) {
        return session.getUserDao();
    }

    /**
     * Returns all users of exactly this version, which may be several or none.
     */
    public List<User> readAll(long version) {
        QueryBuilder<User> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(UserDao.Properties.Version.eq(version)).build();
        return queryBuilder.list();
    }

    /**
     * Deletes every row with this server id whatever its version, and leaves cached entities in
     * the session.
     */
    public void deleteOldUserData(int id) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(UserDao.Properties.MId.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes rows of any other version, e.g. deleteAll(3) keeps only version 3 users.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(UserDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
