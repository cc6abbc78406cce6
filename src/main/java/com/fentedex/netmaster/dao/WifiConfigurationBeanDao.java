/*
 * Maps WifiConfigurationBean objects to rows of one SQLite table and back, through the hooks that
 * greenDAO's AbstractDao calls when it inserts, updates, loads and keys entities. Four places
 * describe the same fifteen columns in the same order: the Properties ordinals, the column list in
 * createTable, the 1-based bind positions in bindValues and the cursor offsets in readEntity. A
 * column that is added or moved must change in all four together. SAFE_TEST_RESULT and
 * IS_COMMON_WIFI are NOT NULL and always bound, while every other value is bound only when it is
 * non-null. After an insert, the generated row id is written back into the entity.
 */
package com.fentedex.netmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.netmaster.domain.WifiConfigurationBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "WIFI_CONFIGURATION_BEAN", written as greenDAO's generator lays it out. */
public class WifiConfigurationBeanDao extends AbstractDao<WifiConfigurationBean, Long> {

    /**
     * createTable and dropTable spell the table name out literally instead of using this constant,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "WIFI_CONFIGURATION_BEAN";

    /** Properties of entity WifiConfigurationBean; used in query conditions. */
    public static class Properties {
        /**
         * Each Property gives the ordinal (the column's offset within a row and its bind position
         * minus one), the Java type, the field name, the primary-key flag and the column name; Id
         * is the only key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property Bssid = new Property(2, String.class, "bssid", false, "BSSID");
        public final static Property PassWord = new Property(3, String.class, "passWord", false, "PASS_WORD");
        public final static Property LastConnectState = new Property(4, Integer.class, "lastConnectState", false, "LAST_CONNECT_STATE");
        public final static Property LastConnectTime = new Property(5, Long.class, "lastConnectTime", false, "LAST_CONNECT_TIME");
        public final static Property ConnectTimes = new Property(6, Integer.class, "connectTimes", false, "CONNECT_TIMES");
        public final static Property LastEncryptionMode = new Property(7, Integer.class, "lastEncryptionMode", false, "LAST_ENCRYPTION_MODE");
        /**
         * SafeTestResult and IsCommonWifi use primitive classes, matching their NOT NULL columns,
         * so they can never be null.
         */
        public final static Property SafeTestResult = new Property(8, int.class, "safeTestResult", false, "SAFE_TEST_RESULT");
        public final static Property SafeTestTime = new Property(9, Long.class, "safeTestTime", false, "SAFE_TEST_TIME");
        public final static Property HistorySpeed = new Property(10, Long.class, "historySpeed", false, "HISTORY_SPEED");
        public final static Property HistorySpeedTime = new Property(11, Long.class, "historySpeedTime", false, "HISTORY_SPEED_TIME");
        public final static Property Latitude = new Property(12, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(13, Double.class, "longitude", false, "LONGITUDE");
        public final static Property IsCommonWifi = new Property(14, boolean.class, "isCommonWifi", false, "IS_COMMON_WIFI");
    }

    /**
     * Both constructors only pass the configuration, and the session when there is one, on to
     * AbstractDao.
     */
    public WifiConfigurationBeanDao(DaoConfig config) {
        super(config);
    }

    public WifiConfigurationBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the "IF NOT EXISTS " prefix makes a call on an existing table do
     * nothing instead of failing; AUTOINCREMENT on _id keeps SQLite from reusing the ids of
     * deleted rows.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_CONFIGURATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SSID\" TEXT," +
                "\"BSSID\" TEXT," +
                "\"PASS_WORD\" TEXT," +
                "\"LAST_CONNECT_STATE\" INTEGER," +
                "\"LAST_CONNECT_TIME\" INTEGER," +
                "\"CONNECT_TIMES\" INTEGER," +
                "\"LAST_ENCRYPTION_MODE\" INTEGER," +
                "\"SAFE_TEST_RESULT\" INTEGER NOT NULL ," +
                "\"SAFE_TEST_TIME\" INTEGER," +
                "\"HISTORY_SPEED\" INTEGER," +
                "\"HISTORY_SPEED_TIME\" INTEGER," +
                "\"LATITUDE\" REAL," +
                "\"LONGITUDE\" REAL," +
                "\"IS_COMMON_WIFI\" INTEGER NOT NULL );");
    }

    /**
     * With ifExists true, dropping a table that is not there does nothing instead of raising an
     * SQL error.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_CONFIGURATION_BEAN\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WifiConfigurationBean entity) {
        // The statement is reused across entities, and a null field skips its bind, so without
        // clearing an old value would stay in that slot; for example, ssid null after an entity
        // with ssid "Home" would be written as "Home". Cleared slots bind as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(3, bssid);
        }
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(4, passWord);
        }
        Integer lastConnectState = entity.getLastConnectState();
        if (lastConnectState != null) {
            stmt.bindLong(5, lastConnectState);
        }
        Long lastConnectTime = entity.getLastConnectTime();
        if (lastConnectTime != null) {
            stmt.bindLong(6, lastConnectTime);
        }
        Integer connectTimes = entity.getConnectTimes();
        if (connectTimes != null) {
            stmt.bindLong(7, connectTimes);
        }
        Integer lastEncryptionMode = entity.getLastEncryptionMode();
        if (lastEncryptionMode != null) {
            stmt.bindLong(8, lastEncryptionMode);
        }
        // Bound unconditionally because the getter returns a primitive int and the column is NOT
        // NULL.
        stmt.bindLong(9, entity.getSafeTestResult());
        Long safeTestTime = entity.getSafeTestTime();
        if (safeTestTime != null) {
            stmt.bindLong(10, safeTestTime);
        }
        Long historySpeed = entity.getHistorySpeed();
        if (historySpeed != null) {
            stmt.bindLong(11, historySpeed);
        }
        Long historySpeedTime = entity.getHistorySpeedTime();
        if (historySpeedTime != null) {
            stmt.bindLong(12, historySpeedTime);
        }
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(13, latitude);
        }
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(14, longitude);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(15, entity.getIsCommonWifi() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column; a NULL there yields a null key instead of 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public WifiConfigurationBean readEntity(Cursor cursor, int offset) {
        // Builds an empty bean and lets the three-argument overload fill every field.
        WifiConfigurationBean entity = new WifiConfigurationBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WifiConfigurationBean entity, int offset) {
        // offset is where this entity's columns start in the cursor row, and column k is read at
        // offset + k; for example, with offset 0, SSID is read at 1 and IS_COMMON_WIFI at 14.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBssid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastConnectState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLastConnectTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConnectTimes(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastEncryptionMode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // No isNull check here because the column is NOT NULL and always holds a value.
        entity.setSafeTestResult(cursor.getInt(offset + 8));
        entity.setSafeTestTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setHistorySpeed(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setHistorySpeedTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLongitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        // Any non-zero stored value reads as true, which matches the 1 or 0 that bindValues
        // writes.
        entity.setIsCommonWifi(cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(WifiConfigurationBean entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the insert's rowId is the _id; storing it in the
        // entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WifiConfigurationBean entity) {
        // A null entity, or one not yet inserted (id still null), both give a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update calls on this table's entities.
        return true;
    }
}
