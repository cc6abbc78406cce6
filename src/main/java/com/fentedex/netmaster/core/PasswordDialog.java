/*
 * Dialog over one FullListItem that shows its SSID, a password field unless the network is open,
 * and connect and cancel buttons. Subclasses implement onclick to act on the accepted password and
 * encryption mode.
 */
package com.fentedex.netmaster.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.netmaster.beans.FullListItem;

import networkwif.antivirusi.security.R;

/**
 * Asks for the password of a network and hands it to onclick. For an encrypted network a
 * password shorter than the mode allows (WPA 8, WEP 5, so also an empty one) is refused here.
 */
public abstract class PasswordDialog extends Dialog implements View.OnClickListener {
    private final FullListItem item;
    /**
     * Set in onCreate, so onClick relies on the dialog having been created and shown.
     */
    private EditText passwordEdit;

    public PasswordDialog(Activity activity, FullListItem item) {
        super(activity, R.style.dialog);
        this.item = item;
    }

    public abstract void onclick(FullListItem item, String password, int type);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_password);
        ((TextView) findViewById(R.id.wifi_password_title)).setText(item.getSsid());
        passwordEdit = (EditText) findViewById(R.id.wifi_password_edit);
        // Open networks (mode 1) get no field. Their empty text then passes the length check,
        // whose limit is 0 for that mode.
        passwordEdit.setVisibility(item.getEncryptionMode() == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.wifi_password_cancel).setOnClickListener(this);
        findViewById(R.id.wifi_password_connect).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wifi_password_connect) {
            String password = passwordEdit.getText().toString();
            int mode = item.getEncryptionMode();
            // Example: WEP mode 2 with "abcd" gives 4 < 5, so the error is shown and the dialog
            // stays open. WPA mode 3 needs 8, and any other mode accepts any length.
            if (password.length() < (mode == 3 ? 8 : mode == 2 ? 5 : 0)) {
                passwordEdit.setError(getContext().getString(R.string.wifitab_password_short));
                return;
            }
            onclick(item, password, mode);
        }
        // Cancel and a successful connect both close the dialog.
        dismiss();
    }
}
