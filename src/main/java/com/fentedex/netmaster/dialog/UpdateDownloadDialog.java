/*
 * Built in code like UpdateDialog, with a horizontal progress bar on a 0 to 100 scale above an
 * alert and two buttons that start hidden. The caller drives it: setProgress while downloading,
 * then setAlertTextViewText and the button text setters, which make the buttons visible. Update
 * hides the alert and buttons again and calls startUpdate; cancel closes the dialog and calls
 * cancelUpdate.
 */
package com.fentedex.netmaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import networkwif.antivirusi.security.R;

/**
 * Download progress of an update. The alert text and the retry / cancel buttons stay hidden until
 * the caller sets them.
 */
public class UpdateDownloadDialog extends Dialog implements View.OnClickListener {
    public interface UpdateDownloadListener {
        void startUpdate();

        void cancelUpdate();
    }

    private final ProgressBar progressBar;
    private final TextView alert;
    private final Button update;
    private final Button cancel;
    private UpdateDownloadListener listener;

    public UpdateDownloadDialog(Context context) {
        super(context, R.style.dialog);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.white);
        int pad = context.getResources().getDimensionPixelSize(R.dimen.dp16);
        layout.setPadding(pad, pad, pad, pad);
        // The horizontal style attribute gives a determinate bar; with a max of 100, setProgress
        // takes a percent, so 45 fills 45 percent of the bar.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        alert = new TextView(context);
        alert.setVisibility(View.GONE);
        update = new Button(context);
        cancel = new Button(context);
        update.setId(android.R.id.button1);
        cancel.setId(android.R.id.button2);
        update.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        update.setOnClickListener(this);
        cancel.setOnClickListener(this);
        layout.addView(progressBar);
        layout.addView(alert);
        layout.addView(update);
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * ProgressBar clamps the value to between 0 and the max of 100.
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * visibility takes a View constant; passing View.GONE sets the text but keeps the alert
     * hidden.
     */
    public void setAlertTextViewText(String text, int visibility) {
        alert.setText(text);
        alert.setVisibility(visibility);
    }

    /**
     * Setting a text is the only way the update button becomes visible.
     */
    public void setUpdateButtonText(String text) {
        update.setText(text);
        update.setVisibility(View.VISIBLE);
    }

    /**
     * Setting a text is the only way the cancel button becomes visible.
     */
    public void setCancelButtonText(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
    }

    public void setOnUpdateDownloadListener(UpdateDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored and the buttons stay visible.
        if (listener == null)
            return;
        // Hiding the alert and both buttons first leaves only the progress bar for the retry, and
        // the dialog stays open to show it.
        if (v == update) {
            alert.setVisibility(View.GONE);
            update.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            listener.startUpdate();
        } else {
            // Dismissing first closes the dialog before the listener acts on the cancel.
            dismiss();
            listener.cancelUpdate();
        }
    }
}
