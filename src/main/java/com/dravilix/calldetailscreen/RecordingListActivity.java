/*
 * Lists stored call recordings and lets the user play or delete one through a small reusable
 * dialog. The static list RecordStore.records holds the records loaded from the database. Its
 * positions must match the list view's rows, because a tap stores the row index in
 * selectedPosition and both dialog buttons read the record at that index. Deleting removes the
 * file and its database row, then reloads the shared list and installs a fresh adapter. Ads are
 * requested on create and on back press when AdManager reports one is ready.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.adapter.RecentCallAdapter;
import com.dravilix.calldetailscreen.db.DatabaseHandler;
import com.dravilix.calldetailscreen.model.CallRecord;
import com.dravilix.calldetailscreen.model.RecordStore;

import java.io.File;

public class RecordingListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private DatabaseHandler recordingDb;
    private TextView emptyMessageView;
    /**
     * Holds the row index from the last tap, which is read by both dialog actions. It is only
     * meaningful until the list is reloaded.
     */
    private int selectedPosition;
    /**
     * A single dialog is built in onCreate and reused for every tap. Its play and delete images
     * route back to onClick.
     */
    private Dialog contextDialog;

    private void deleteRecording() {
        // The record is read before reloadList runs, because the reload replaces
        // RecordStore.records and this position may then point at a different record.
        CallRecord selectedRecord = RecordStore.records.get(selectedPosition);
        File file = new File(selectedRecord.getUri());
        // A missing file does not stop the delete: only the toast is skipped, and reloadList still
        // removes the database row.
        if (file.exists()) {
            file.delete();
            Toast.makeText(this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
        }

        reloadList();
        // The empty message is rechecked because the delete may have removed the last record.
        if (RecordStore.records.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }

        contextDialog.dismiss();
    }

    private void openPlayer(String path) {
        Intent intent = new Intent(this, RecordingPlayActivity.class);
        CallRecord selectedRecord = RecordStore.records.get(selectedPosition);
        // The whole record is passed as a Serializable extra under the key "path".
        // RecordingPlayActivity reads it back with getSerializableExtra.
        intent.putExtra("path", selectedRecord);
        startActivity(intent);
    }

    /**
     * Deletes the database row of the record at selectedPosition, then reloads every record and
     * swaps in a new adapter. The id is concatenated into the where clause, so id 7 gives " id =
     * 7". The record comes from the current adapter, so this must run before the list changes.
     */
    private void reloadList() {
        CallRecord selectedRecord = (CallRecord) listView.getAdapter().getItem(selectedPosition);

        String whereClause = " id = " + selectedRecord.getId();
        recordingDb.delete("voiceRecordTable", whereClause, null);
        // clear() empties the list object the old adapter still holds, and then the field is
        // pointed at the freshly loaded list.
        RecordStore.records.clear();
        RecordStore.records = recordingDb.getAllRecords();

        // A new adapter is required because the field now refers to a different list object than
        // the one the old adapter was given.
        RecentCallAdapter adapterNew = new RecentCallAdapter(getApplicationContext(), RecordStore.records);
        listView.setAdapter(adapterNew);
    }

    private void playSelected() {
        CallRecord selectedRecord = RecordStore.records.get(selectedPosition);
        File file = new File(selectedRecord.getUri());
        // The player opens only when the file still exists. The dialog is dismissed in either
        // case.
        if (file.exists()) {
            openPlayer(selectedRecord.getUri());
        } else {
            Toast.makeText(this, R.string.sorry_file_not_present, Toast.LENGTH_SHORT).show();
        }
        contextDialog.dismiss();
    }

    private void showContextDialog() {
        contextDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        // The ad request does not block leaving: the screen still finishes right after it.
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_play:
                playSelected();
                break;
            case R.id.imageview_delete:
                deleteRecording();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recording_list);
        listView = (ListView) findViewById(R.id.listView1);
        recordingDb = DatabaseHandler.getInstance(this);

        listView.setOnItemClickListener(this);

        contextDialog = new Dialog(this);
        contextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contextDialog.setContentView(R.layout.context_layout);
        contextDialog.setCancelable(true);

        ImageView playImageview = (ImageView) contextDialog.findViewById(R.id.imageview_play);
        ImageView deleteImageview = (ImageView) contextDialog.findViewById(R.id.imageview_delete);
        deleteImageview.setOnClickListener(this);
        playImageview.setOnClickListener(this);

        // Clearing and reloading here makes the shared list match this screen's adapter from the
        // first draw.
        RecordStore.records.clear();
        RecordStore.records = recordingDb.getAllRecords();
        Log.e("Recorded file list", RecordStore.records.size() + "");
        emptyMessageView = (TextView) findViewById(R.id.textView_msg);

        if (RecordStore.records.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }

        RecentCallAdapter adapter = new RecentCallAdapter(getApplicationContext(), RecordStore.records);
        listView.setAdapter(adapter);

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight to RecordStore.records because the adapter was built from that
        // same list.
        selectedPosition = position;
        showContextDialog();
    }
}
