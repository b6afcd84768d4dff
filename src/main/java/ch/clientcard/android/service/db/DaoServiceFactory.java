/*
 * Process-wide singleton that opens the database and hands out one cached service per class, each
 * bound to the same session. init must run before getService, and destroy closes the helper opened
 * by init.
 */
package ch.clientcard.android.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.clientcard.android.dao.db.DaoMaster;
import ch.clientcard.android.dao.db.DaoSession;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoServiceFactory {

    private static DaoServiceFactory instance;

    private Map<Class<? extends BaseDBService>, Object> services =  new ConcurrentHashMap<>();

    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;

    private DaoServiceFactory() {
    }

    public synchronized static DaoServiceFactory getInstance() {
        if (instance == null) {
            instance = new DaoServiceFactory();
        }
        return instance;
    }

    public void init(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored data does not survive an upgrade.
        helper = new DaoMaster.DevOpenHelper(context, "Client Card", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession =  new DaoMaster(db).newSession();
    }

    public void destroy() {
        helper.close();
    }

    /**
     * Services are built by reflection through their protected DaoSession constructor, so each
     * service class needs exactly that constructor; any reflective failure is logged and rethrown
     * as IllegalStateException. Instances built here keep the session that was current when they
     * were created, even if init runs again later.
     */
    public synchronized <T extends BaseDBService> T getService(Class<T> serviceClass) {
        if (daoSession == null) {
            throw new IllegalStateException("Before use you need call init() method");
        }
        if (!services.containsKey(serviceClass)) {
        try {
                Constructor<T> c = serviceClass.getDeclaredConstructor(DaoSession.class);
                c.setAccessible(true);
                T service = c.newInstance(daoSession);
                services.put(serviceClass, service);
            } catch (Exception e) {
                Log.e(DaoServiceFactory.class.getSimpleName(), e.getClass().getName(), e);
                throw new IllegalStateException("Unknown error: " + e.getClass().getName());
            }
        }
        return (T) services.get(serviceClass);
    }
}
