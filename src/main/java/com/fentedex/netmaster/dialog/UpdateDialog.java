/*
 * Builds its view in code: a padded vertical white panel holding the title, the description, and
 * the update and cancel buttons in that order. Both buttons share onClick, which tells them apart
 * by comparing the view with the update field. The dialog never dismisses itself, so the listener
 * decides whether it closes.
 */
package com.fentedex.netmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import networkwif.antivirusi.security.R;

/**
 * Offers an update: title, description, update and cancel buttons. Back does not close it, so a
 * decline always goes through the listener.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    public interface UpdateListener {
        void cancelUpdateApp();

        void updateApp();
    }

    private final TextView title;
    private final TextView description;
    private final Button update;
    private UpdateListener listener;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.white);
        int pad = context.getResources().getDimensionPixelSize(R.dimen.dp16);
        layout.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        description = new TextView(context);
        update = new Button(context);
        // The platform ids button1 and button2 give both buttons fixed ids.
        update.setId(android.R.id.button1);
        update.setText(R.string.home_update);
        update.setOnClickListener(this);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText(R.string.cancel_update);
        cancel.setOnClickListener(this);
        layout.addView(title);
        layout.addView(description);
        layout.addView(update);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setOnUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (listener == null)
            return;
        // Any view other than update, which here is only the cancel button, counts as a decline.
        if (v == update)
            listener.updateApp();
        else
            listener.cancelUpdateApp();
    }
}
