/*
 * Shows whether the portable hotspot is on and toggles it through WifiApManager. Each tap asks for
 * the opposite of the current state, shows a toast if setWifiApEnabled returns false, and then
 * reads the state again.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.netmaster.manager.WifiApManager;

import networkwif.antivirusi.security.R;

/** The hotspot screen: the hotspot's state and a switch; a refusal of the platform is shown. */
public class PortableHotspotActivity extends BaseActivity {
    /**
     * Created in onCreate before any click or showState call uses it.
     */
    private WifiApManager apManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portable_hotspot);
        apManager = new WifiApManager(this);
        findViewById(R.id.hotspot_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!apManager.setWifiApEnabled(!apManager.isWifiApEnabled())) {
                    Toast.makeText(PortableHotspotActivity.this, R.string.hotspot_refused, Toast.LENGTH_LONG).show();
                }
                // The state is read back instead of assumed, so the texts show what the platform
                // reports after the request, whether it was accepted or refused.
                showState();
            }
        });
        showState();
    }

    private void showState() {
        boolean on = apManager.isWifiApEnabled();
        ((TextView) findViewById(R.id.hotspot_state)).setText(on ? R.string.hotspot_on : R.string.hotspot_off);
        ((Button) findViewById(R.id.hotspot_switch)).setText(on ? R.string.hotspot_turn_off : R.string.hotspot_turn_on);
    }
}
