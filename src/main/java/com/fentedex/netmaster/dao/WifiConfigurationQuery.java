package com.fentedex.netmaster.dao;

import android.content.Context;

import com.fentedex.netmaster.domain.WifiConfigurationBean;

import java.util.Arrays;
import java.util.List;

import b.a.a.c.g;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class WifiConfigurationQuery {

    /** The stored Wi-Fi records matching all conditions of the given set (all records when empty). */
    public static List<WifiConfigurationBean> queryWifiConfigurationBean(Context context, g conditions) {
        QueryBuilder<WifiConfigurationBean> builder =
                DaoHolder.getSession(context).getWifiConfigurationBeanDao().queryBuilder();
        WhereCondition[] where = conditions.build();
        if (where.length > 0) {
            builder.where(where[0], Arrays.copyOfRange(where, 1, where.length));
        }
        return builder.list();
    }
}
