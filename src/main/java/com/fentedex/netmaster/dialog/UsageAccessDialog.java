/*
 * Loads its content from dialog_usage_access and wires only usage_access_open: a tap closes the
 * dialog and then calls openSystemSettings on the listener, if one is set.
 */
package com.fentedex.netmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import networkwif.antivirusi.security.R;

/**
 * Explains why usage access is needed; its button hands over to the listener to open the settings.
 */
public class UsageAccessDialog extends Dialog {
    public interface OpenSettingsListener {
        void openSystemSettings();
    }

    private OpenSettingsListener listener;

    public UsageAccessDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_usage_access);
        // The listener field is read at click time, so setListener can be called at any point
        // after construction and before the tap.
        findViewById(R.id.usage_access_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.openSystemSettings();
                }
            }
        });
    }

    public void setListener(OpenSettingsListener listener) {
        this.listener = listener;
    }
}
