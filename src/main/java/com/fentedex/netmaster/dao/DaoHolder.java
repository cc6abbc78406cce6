/*
 * greenDAO master for a database with one table, which WifiConfigurationBeanDao handles.
 * getSession opens the database through TrafficDbHelper, builds a master and caches one session
 * from it. The helper creates the table on first open and replaces it on upgrade. Each Session
 * clones the DAO configuration, so its identity scope is its own.
 */
package com.fentedex.netmaster.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.netmaster.domain.WifiConfigurationBean;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO master of "traffic.db": schema creation and sessions. */
public class DaoHolder extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    private static Context sessionContext;
    private static Session session;

    /** One shared session per application instance. */
    public static synchronized Session getSession(Context context) {
        Context app = context.getApplicationContext();
        // A new session is built only when none exists or a different application context is
        // passed. The method is synchronized so two threads can't each open one.
        if (session == null || sessionContext != app) {
            // getWritableDatabase opens or creates the file, running onCreate or onUpgrade first
            // when needed.
            session = new DaoHolder(new TrafficDbHelper(app, "traffic.db", null).getWritableDatabase()).newSession();
            sessionContext = app;
        }
        return session;
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        WifiConfigurationBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        WifiConfigurationBeanDao.dropTable(db, ifExists);
    }

    public DaoHolder(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WifiConfigurationBeanDao.class);
    }

    @Override
    public Session newSession() {
        // The default session uses a session-wide identity scope.
        return new Session(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public Session newSession(IdentityScopeType type) {
        return new Session(db, type, daoConfigMap);
    }

    public static class TrafficDbHelper extends SQLiteOpenHelper {
        public TrafficDbHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops and recreates the table, so stored Wi-Fi configurations are lost
            // when SCHEMA_VERSION rises.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static class Session extends AbstractDaoSession {
        private final WifiConfigurationBeanDao wifiConfigurationBeanDao;

        public Session(SQLiteDatabase db, IdentityScopeType type,
                       Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
            super(db);
            // Cloned so setting the identity scope here doesn't change the shared config in
            // daoConfigMap.
            DaoConfig config = daoConfigMap.get(WifiConfigurationBeanDao.class).clone();
            config.initIdentityScope(type);
            wifiConfigurationBeanDao = new WifiConfigurationBeanDao(config, this);
            registerDao(WifiConfigurationBean.class, wifiConfigurationBeanDao);
        }

        public WifiConfigurationBeanDao getWifiConfigurationBeanDao() {
            return wifiConfigurationBeanDao;
        }
    }
}
