/*
 * Builds in code a simple vertical dialog that suggests a speed boost. The first button dismisses
 * the dialog and opens the speed-boost screen. The second stores that the suggestion should not be
 * shown again, through AppPrefs.setIsAgreeShowDialog, which getIsAgreeShowDialog then reads as
 * false.
 */
package com.fentedex.netmaster.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.utils.AppPrefs;

import networkwif.antivirusi.security.R;

/**
 * Suggests a boost; its first button opens the boost screen, the second turns the suggestion off.
 */
public class BoostDialog extends Dialog {

    /**
     * The context must be an Activity, because the boost button casts it to one to open the next
     * screen.
     */
    public BoostDialog(final Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.white);
        int pad = context.getResources().getDimensionPixelSize(R.dimen.dp16);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(R.string.home_boost_dialog);
        layout.addView(text);
        Button boost = new Button(context);
        // The platform's button1 and button2 ids let the two buttons be found by id from outside
        // the dialog.
        boost.setId(android.R.id.button1);
        boost.setText(R.string.save_battery);
        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before navigating, so the dialog is not left over the new screen.
                dismiss();
                ActivityNavigator.toSpeedBoost((Activity) context, false);
            }
        });
        layout.addView(boost);
        Button never = new Button(context);
        never.setId(android.R.id.button2);
        never.setText(R.string.home_boost_dialog_never);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismissing, so the choice is saved even though the dialog closes
                // at once.
                AppPrefs.setIsAgreeShowDialog(context, false);
                dismiss();
            }
        });
        layout.addView(never);
        setContentView(layout);
    }
}
