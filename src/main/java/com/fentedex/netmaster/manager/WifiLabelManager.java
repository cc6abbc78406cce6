/*
 * Updates per-network records of Wi-Fi details (password, last connect state and count, safety
 * check result, measured speed) in the greenDAO WifiConfigurationBean table. Each update looks up
 * the record by SSID, or by BSSID for passwords. When none exists it starts a fresh bean holding
 * that key, and insertOrReplace then stores it, so every update also creates missing records. The
 * singleton keeps the application context and opens the DAO from the session each time.
 */
package com.fentedex.netmaster.manager;

import android.content.Context;

import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao.Properties;
import com.fentedex.netmaster.domain.WifiConfigurationBean;

import java.util.List;

import de.greenrobot.dao.Property;

/** Writes the stored record of each Wi-Fi network; SSIDs are stored without quotes. */
public class WifiLabelManager {
    private static WifiLabelManager instance;
    private final Context context;

    private WifiLabelManager(Context context) {
        this.context = context;
    }

    public static synchronized WifiLabelManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt when a different application context arrives, so the DAO session always comes
        // from the current one.
        if (instance == null || instance.context != app) {
            instance = new WifiLabelManager(app);
        }
        return instance;
    }

    /** The password is kept against the access point (BSSID). */
    public void updatePassword(String bssid, String password) {
        // A null BSSID gives no bean and nothing is written. An unknown BSSID creates a record
        // holding only the BSSID and this password.
        WifiConfigurationBean bean = find(Properties.Bssid, bssid);
        if (bean == null) {
            return;
        }
        bean.setPassWord(password);
        dao().insertOrReplace(bean);
    }

    /** Records the last connect state and time; state 2 (connected) counts one more connection. */
    public void updateState(String ssid, int state) {
        WifiConfigurationBean bean = findBySsid(ssid);
        if (bean == null) {
            return;
        }
        bean.setLastConnectState(state);
        bean.setLastConnectTime(System.currentTimeMillis());
        if (state == 2) {
            // A record that has never counted connections has a null count, which becomes 1 on the
            // first connected state.
            bean.setConnectTimes(bean.getConnectTimes() == null ? 1 : bean.getConnectTimes() + 1);
        }
        dao().insertOrReplace(bean);
    }

    /** Stores a safety result (0 not checked, 1 weak encryption, 2 DNS, 3 ARP, 4 SSL, 5 safe) and now. */
    public void updateSafeTestResult(String ssid, int result) {
        WifiConfigurationBean bean = findBySsid(ssid);
        if (bean == null) {
            return;
        }
        bean.setSafeTestResult(result);
        bean.setSafeTestTime(System.currentTimeMillis());
        dao().insertOrReplace(bean);
    }

    public void updateHistorySpeed(String ssid, long bytesPerSecond) {
        WifiConfigurationBean bean = findBySsid(ssid);
        if (bean == null) {
            return;
        }
        bean.setHistorySpeed(bytesPerSecond);
        bean.setHistorySpeedTime(System.currentTimeMillis());
        dao().insertOrReplace(bean);
    }

    private WifiConfigurationBean findBySsid(String ssid) {
        // Quotes are stripped first so a quoted SSID like "\"Home\"" finds the record stored as
        // Home.
        return find(Properties.Ssid, NetworkUtils.removeQuotedString(ssid));
    }

    /** The first record whose column equals value, or a new unsaved one holding it; null for no value. */
    private WifiConfigurationBean find(Property column, String value) {
        if (value == null) {
            return null;
        }
        // Should several records share the value, only the first returned is updated.
        List<WifiConfigurationBean> list = dao().queryBuilder().where(column.eq(value)).list();
        if (!list.isEmpty()) {
            return list.get(0);
        }
        WifiConfigurationBean bean = new WifiConfigurationBean();
        // Only the Ssid column fills the SSID; any other column passed is treated as the BSSID.
        if (column == Properties.Ssid) {
            bean.setSsid(value);
        } else {
            bean.setBssid(value);
        }
        return bean;
    }

    private WifiConfigurationBeanDao dao() {
        return DaoHolder.getSession(context).getWifiConfigurationBeanDao();
    }
}
