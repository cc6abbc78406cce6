/*
 * Runs a greenDAO query that the caller has already built and returns the matching
 * WifiConfigurationBean rows.
 */
package com.fentedex.netmaster.dao;

import android.content.Context;

import com.fentedex.netmaster.domain.WifiConfigurationBean;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

public class WifiConfigurationQuery {

    /** The stored Wi-Fi records that the given query matches (all records when it has no condition). */
    public static List<WifiConfigurationBean> queryWifiConfigurationBean(Context context, QueryBuilder<WifiConfigurationBean> queryBuilder) {
        // list() runs the query at once and loads every match into memory; the builder alone
        // decides the conditions and the order.
        return queryBuilder.list();
    }
}
