/*
 * Shows the devices that NetworkMonitor.scanDevices reports through EventScanWifiDeviceUpdate on
 * EventBus. The sticky registration fills the list from the last posted scan as the screen opens.
 * The rescan button runs a new scan on its own thread, and each event replaces all rows.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.manager.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

/** The devices of the last Wi-Fi device scan (address, hardware address) and a rescan. */
public class DevicesActivity extends BaseActivity {
    /**
     * Backs the adapter. It is changed only in the main-thread event handler, followed by
     * notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        findViewById(R.id.rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the ARP table off the main thread; the result comes back as the event.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkMonitor.scanDevices();
                    }
                }).start();
            }
        });
        // The sticky scan result arrives at once; later scans follow.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerSticky in onCreate, so no event reaches a destroyed activity and
        // EventBus no longer holds a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus runs this on the main thread because of the onEventMainThread name, so the adapter
     * may be changed here. Each event's map fully replaces the rows: one row per entry, key then
     * value.
     */
    public void onEventMainThread(EventScanWifiDeviceUpdate event) {
        rows.clear();
        for (Map.Entry<String, String> device : event.devices.entrySet()) {
            rows.add(getString(R.string.device_row, device.getKey(), device.getValue()));
        }
        adapter.notifyDataSetChanged();
    }
}
