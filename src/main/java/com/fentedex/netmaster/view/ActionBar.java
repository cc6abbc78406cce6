/*
 * A horizontal bar built in code: a back text view first, then the title read from the layout's
 * android:text. By default a click on the back view calls the host activity's onBackPressed, and
 * either setter replaces that.
 */
package com.fentedex.netmaster.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import networkwif.antivirusi.security.R;

/**
 * The screens' own title bar: a back button (by default the host activity's back) and the title
 * given as android:text in the layout.
 */
public class ActionBar extends LinearLayout {
    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    private final TextView back;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The back text gets the same padding on left and right, from the dp16 dimension.
        int pad = getResources().getDimensionPixelSize(R.dimen.dp16);
        back = new TextView(context);
        back.setId(R.id.actionbar_back);
        back.setText(R.string.action_back);
        back.setTextSize(20);
        back.setPadding(pad, 0, pad, 0);
        // Matching the bar's height makes its whole height clickable.
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context triggers back; in a wrapped context a click does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        TextView title = new TextView(context);
        title.setTextSize(18);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // A layout without android:text leaves the title empty.
        title.setText(a.getText(0));
        // The TypedArray must be recycled after reading.
        a.recycle();
        addView(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    /**
     * Replaces any earlier back listener, the default included; the last one set wins.
     */
    public void setOnBackClickListener(final OnBackClickListener listener) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick(v);
            }
        });
    }
}
