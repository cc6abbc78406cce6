/*
 * Uses the same guide layout as AccessibilityGuideDialog with a different text. Its single button
 * closes the dialog and then calls openPopupWindow on the listener, if one is set.
 */
package com.fentedex.netmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import networkwif.antivirusi.security.R;

/** On MIUI, asks for the pop-up window permission before a Strong boost. */
public class MiuiPopupDialog extends Dialog implements View.OnClickListener {

    public interface PopupPermissionListener {
        void openPopupWindow();
    }

    private PopupPermissionListener listener;

    public MiuiPopupDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_boost_guide);
        ((TextView) findViewById(R.id.tv_guide_text)).setText(R.string.miui_popup_text);
        findViewById(R.id.btn_guide_ok).setOnClickListener(this);
    }

    public void setListener(PopupPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog before the listener acts; with no listener set, the
        // tap only closes it.
        dismiss();
        if (listener != null) listener.openPopupWindow();
    }
}
