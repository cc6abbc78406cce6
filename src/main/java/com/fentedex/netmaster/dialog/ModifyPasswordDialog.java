/*
 * A PasswordDialog whose onclick takes the entered password and type and builds a new
 * configuration, connects with it through NetworkUtils, then updates the list item, the stored
 * password for the BSSID and the fragment's list, in that order.
 */
package com.fentedex.netmaster.dialog;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;

import com.fentedex.netmaster.beans.FullListItem;
import com.fentedex.netmaster.core.PasswordDialog;
import com.fentedex.netmaster.core.WifiConnectFragment;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.manager.WifiLabelManager;

/** A new password for a saved network: its old configuration is replaced and the list rebuilt. */
public class ModifyPasswordDialog extends PasswordDialog {
    private final NetworkUtils networkUtils;
    private final WifiConnectFragment fragment;

    public ModifyPasswordDialog(Activity activity, FullListItem item, NetworkUtils networkUtils, WifiConnectFragment fragment) {
        super(activity, item);
        this.networkUtils = networkUtils;
        this.fragment = fragment;
    }

    @Override
    public void onclick(FullListItem item, String password, int type) {
        // The type chosen in the dialog is passed unchanged to createWifiInfo along with the
        // item's SSID and the new password.
        WifiConfiguration config = networkUtils.createWifiInfo(item.getSsid(), password, type);
        networkUtils.connectNetworkAndDeleteOldConfig(config);
        // The in-memory item is updated as well, so it shows the new password without being
        // reloaded.
        item.setPassWord(password);
        WifiLabelManager.getInstance(getContext()).updatePassword(item.getBssid(), password);
        // The list refresh comes last, so it is rebuilt after the item and the stored password
        // have changed.
        fragment.depthRefreshListView(false);
    }
}
