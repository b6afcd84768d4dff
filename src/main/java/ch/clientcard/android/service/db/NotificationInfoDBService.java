/*
 * Records notification entries keyed by notification type and server id, with a lookup for an
 * existing entry.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.NotificationInfoDao;
import ch.clientcard.android.dao.db.models.NotificationInfo;
import ch.clientcard.android.models.NotificationInfoType;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NotificationInfoDBService extends BaseDBService<NotificationInfo> {

    protected NotificationInfoDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<NotificationInfo, Long> getDaoObject(DaoSession session) {
        return session.getNotificationInfoDao();
    }

    /**
     * Matches the type's stored string key and the server id together, returning the first match
     * or null when none exists; a null type throws NullPointerException at getValue.
     */
    public NotificationInfo find(NotificationInfoType type, Integer serverId) {
        QueryBuilder<NotificationInfo> queryBuilder  = getDaoObject(getSession()).queryBuilder();
        queryBuilder.where(NotificationInfoDao.Properties.TypeNotification.eq(type.getValue()),
                NotificationInfoDao.Properties.ServerId.eq(serverId)).build();

        List<NotificationInfo> list = queryBuilder.list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
