/*
 * Returns a new DAO for a type code from one shared factory instance. The result is typed as
 * Object, so callers cast it to the DAO class they expect.
 */
package com.fentedex.netmaster.database;

/** Hands out the record DAOs by type; 3 is the boost history. */
public class DaoFactory {
    private static final DaoFactory INSTANCE = new DaoFactory();

    public static DaoFactory getInstance() {
        return INSTANCE;
    }

    public Object createItemDao(int type) {
        if (type == 3) {
            return new HistoryRecordDao();
        }
        // Any other code fails at once with IllegalArgumentException instead of returning null.
        throw new IllegalArgumentException("unknown item dao type " + type);
    }
}
