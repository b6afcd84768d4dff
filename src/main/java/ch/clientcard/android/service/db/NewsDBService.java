/*
 * Stores news rows tagged with a data version, reading them per version or by server id and
 * pruning other versions.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.NewsDao;
import ch.clientcard.android.dao.db.models.News;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NewsDBService extends BaseDBService<News> {

    protected NewsDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<News, Long> getDaoObject(DaoSession session) {
        return session.getNewsDao();
    }

    /**
     * No ordering is set here, unlike the company version query.
     */
    public List<News> readAll(long version) {
        QueryBuilder<News> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(NewsDao.Properties.Version.eq(version)).build();
        return queryBuilder.list();
    }

    /**
     * Takes the version first and the id second, the reverse order of the company and location
     * lookups.
     */
    public List<News> readByServerId(long version, Integer id) {
        QueryBuilder<News> queryBuilder = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(NewsDao.Properties.Version.eq(version),
                NewsDao.Properties.MId.eq(id)).build();
        return queryBuilder.list();
    }

    public void deleteAll(long version) {
        getDaoObject(getSession())
                .queryBuilder()
                .where(NewsDao.Properties.Version.notEq(version))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Searches across all versions, so with copies at versions 2 and 3 either may come first;
     * returns null when no row has this server id.
     */
    public News findNewsByID(final String newsId) {
        QueryBuilder<News> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(NewsDao.Properties.MId.eq(newsId)).build();

        List<News> list = queryBuilder.list();

        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }
}
