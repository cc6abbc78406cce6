/*
 * Reads every HistoryRecord from the DAO that DaoFactory creates for 3, and shows each record as
 * one text row in the order the DAO returns them.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.netmaster.database.DaoFactory;
import com.fentedex.netmaster.database.HistoryRecord;
import com.fentedex.netmaster.database.HistoryRecordDao;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import networkwif.antivirusi.security.R;

/** Clean history: stored boost records, newest first: description, date, number of apps. */
public class CleanHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_history);
        List<String> rows = new ArrayList<String>();
        // One formatter serves all rows: a medium date with a short time in the device locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // The cast relies on DaoFactory returning a HistoryRecordDao for 3. Any other DAO would
        // throw ClassCastException when the screen opens.
        for (HistoryRecord record : ((HistoryRecordDao) DaoFactory.getInstance().createItemDao(3)).findAllItems()) {
            // A record with no package list counts as 0 apps instead of throwing.
            int apps = record.getPackageInfo() == null ? 0 : record.getPackageInfo().size();
            rows.add(getString(R.string.history_row, record.getDescription(),
                    format.format(new Date(record.getTimestamp())), apps));
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
