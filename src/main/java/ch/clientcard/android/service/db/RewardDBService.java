/*
 * Stores reward rows tagged with a data version, reading them per version, per version and server
 * id, or by server id alone, and pruning other versions.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.RewardDao;
import ch.clientcard.android.dao.db.models.Reward;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class RewardDBService extends BaseDBService<Reward> {

    protected RewardDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Reward, Long> getDaoObject(DaoSession session) {
        return session.getRewardDao();
    }

    public List<Reward> readAll(long version) {
        QueryBuilder<Reward> queryBuilder = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(RewardDao.Properties.Version.eq(version)).build();
        return queryBuilder.list();
    }

    /**
     * Keeps only the given version; e.g. with rows at versions 1 and 2, deleteAll(2) removes the
     * version 1 rows.
     */
    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(RewardDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Applies the same version filter as readAll(long), narrowed to one server id; the version
     * comes first here.
     */
    public List<Reward> readAll(long version, Integer id) {
        QueryBuilder<Reward> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(RewardDao.Properties.Version.eq(version),
                RewardDao.Properties.MId.eq(id)).build();

        return queryBuilder.list();
    }

    /**
     * Ignores version, so any stored copy of the reward may match; returns null when none exists.
     */
    public Reward findRewardByID(final String rewardId) {
        QueryBuilder<Reward> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(RewardDao.Properties.MId.eq(rewardId)).build();

        List<Reward> list = queryBuilder.list();

        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }
}
