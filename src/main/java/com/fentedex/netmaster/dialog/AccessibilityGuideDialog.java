/*
 * Shows one guide text and one button from the shared dialog_boost_guide layout, which
 * MiuiPopupDialog also uses with a different text. A tap closes the dialog and then, if a listener
 * is set, asks it to open the system settings.
 */
package com.fentedex.netmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import networkwif.antivirusi.security.R;

/** Asks to turn on the accessibility service that a Strong boost needs. */
public class AccessibilityGuideDialog extends Dialog implements View.OnClickListener {

    public interface OpenSettingsListener {
        void openSystemSettings();
    }

    private OpenSettingsListener listener;

    public AccessibilityGuideDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_boost_guide);
        ((TextView) findViewById(R.id.tv_guide_text)).setText(R.string.accessibility_guide_text);
        findViewById(R.id.btn_guide_ok).setOnClickListener(this);
    }

    public void setListener(OpenSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog before the settings screen opens; with no listener
        // set, the tap only closes it.
        dismiss();
        if (listener != null) listener.openSystemSettings();
    }
}
