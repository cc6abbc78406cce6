/*
 * One dialog can be reused for different entries: setData swaps the item and which row group is
 * shown. Every row in ROWS goes to the same onClick, which closes the dialog and hands the tapped
 * view and the current item to the listener. The listener tells the actions apart by the view's
 * id.
 */
package com.fentedex.netmaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.beans.FullListItem;

import networkwif.antivirusi.security.R;

/**
 * Actions on a Wi-Fi list entry: the connected network offers disconnect, the checks, devices
 * and forget; a saved one offers connect, modify password and forget. Each row goes to the
 * OperateListener with the item.
 */
public class OperationListDialog extends Dialog implements View.OnClickListener {
    public interface OperateListener {
        void onOperateClick(View view, FullListItem item);
    }

    /**
     * All rows of both groups are wired once in the constructor; a row left out of this array gets
     * no click listener.
     */
    private static final int[] ROWS = {R.id.wifi_todo_disconnect, R.id.wifi_todo_single_improve, R.id.wifi_todo_speed_test,
            R.id.wifi_todo_safe_check, R.id.wifi_todo_rubnet_check, R.id.wifi_todo_remove_password,
            R.id.wifi_todo_connect, R.id.wifi_todo_modify_password, R.id.wifi_todo_remove_password2};

    private final OperateListener listener;
    private FullListItem item;

    public OperationListDialog(Activity activity, FullListItem item, OperateListener listener) {
        super(activity, R.style.dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_wifi_operation);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        setData(activity, item);
    }

    public void setData(Activity activity, FullListItem item) {
        this.item = item;
        // A null item leaves the title and the groups as they were, and a later click passes null
        // to the listener.
        if (item == null) {
            return;
        }
        ((TextView) findViewById(R.id.wifi_operation_title)).setText(item.getSsid());
        // Status 4 shows the connected group; any other status shows the saved group.
        boolean connected = item.getStatus() == 4;
        findViewById(R.id.wifi_todo_connected_group).setVisibility(connected ? View.VISIBLE : View.GONE);
        findViewById(R.id.wifi_todo_saved_group).setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The listener is called without a null check, so one must be passed to the constructor.
        listener.onOperateClick(v, item);
    }
}
