package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

/**
 * Generic greenDAO access layer: each subclass supplies its DAO through getDaoObject, and the
 * shared CRUD methods here look up that DAO from the single session given at construction on every
 * call.
 */
public abstract class BaseDBService<T> {

    private DaoSession daoSession;

    protected BaseDBService(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    protected DaoSession getSession() {
        return daoSession;
    }

    /**
     * insertOrReplace overwrites any row with the same key instead of failing; a null object
     * throws NullPointerException at getClass.
     */
    public void save(T object) {
        debug(object.getClass().getSimpleName());
        getDaoObject(getSession()).insertOrReplace(object);
    }

    public void saveAll(List<T> itemList) {
        // Returning early avoids get(0) on an empty list; a non-empty batch then runs in one
        // transaction.
        if (itemList.isEmpty()) {
            return;
        }
        debug(itemList.get(0).getClass().getSimpleName());
        getDaoObject(getSession()).insertOrReplaceInTx(itemList);
    }

    public void delete(T object) {
        debug(object.getClass().getSimpleName());
        getDaoObject(getSession()).delete(object);
    }

    public void deleteAll(List<T> data) {
        debug(data.getClass().getSimpleName());
        getDaoObject(getSession()).deleteInTx(data);
    }

    public List<T> readAll() {
        return getDaoObject(getSession()).loadAll();
    }

    public T readById(long id) {
        debug(String.valueOf(id));
        return getDaoObject(getSession()).loadByRowId(id);
    }

    protected abstract AbstractDao<T, Long> getDaoObject(DaoSession session);

    /**
     * Removes every row of this entity's table, regardless of version.
     */
    public void deleteAll() {
        getDaoObject(getSession()).deleteAll();
    }

    protected void debug(String... string) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length; ++i) {
            sb.append(string[i]);
        }
    }

    /**
     * Clears the session's cached entities for all DAOs of that session, not only this service's.
     */
    public void clear() {
        getSession().clear();
    }
}
