package com.fentedex.netmaster.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.manager.WifiLabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import b.a.a.c.g;

@RunWith(RobolectricTestRunner.class)
public class WifiRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordWrittenForQuotedSsidIsFoundByPlainSsid() {
        WifiLabelManager labels = WifiLabelManager.getInstance(context);
        labels.updateState("\"Home\"", 2);
        labels.updateSafeTestResult("\"Home\"", 5);
        labels.updateHistorySpeed("Home", 2048L);

        List<WifiConfigurationBean> list = WifiConfigurationQuery.queryWifiConfigurationBean(
                context, new g().add(WifiConfigurationBeanDao.Properties.Ssid.eq("Home")));
        assertEquals(1, list.size());
        WifiConfigurationBean bean = list.get(0);
        assertEquals(Integer.valueOf(2), bean.getLastConnectState());
        assertEquals(5, bean.getSafeTestResult());
        assertNotNull(bean.getSafeTestTime());
        assertEquals(Long.valueOf(2048L), bean.getHistorySpeed());
    }

    @Test
    public void emptyConditionSetReturnsAllRecords() {
        WifiLabelManager labels = WifiLabelManager.getInstance(context);
        labels.updateState("\"Home\"", 1);
        labels.updateState("\"Office\"", 2);

        assertEquals(2, WifiConfigurationQuery.queryWifiConfigurationBean(context, new g()).size());
    }
}
