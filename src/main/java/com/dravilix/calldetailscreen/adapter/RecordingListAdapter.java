/*
 * Shows call records as rows of date and time, each with a delete icon. The icon's click listener
 * is a DeleteClickListener built from this adapter and the row's position. The adapter keeps the
 * caller's list itself, so it counts and binds from whatever that list holds at the moment. Rows
 * are reused through convertView and inflated only when none is passed in.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.model.CallRecord;

import java.util.ArrayList;

public class RecordingListAdapter extends BaseAdapter {

  /**
   * Stored by reference, not copied, so getCount and getView always read the list the caller
   * passed in.
   */
  private ArrayList<CallRecord> calls;
  private Context context;
  private LayoutInflater inflater;
  PositionListener deleteListener;

  public RecordingListAdapter(Context ctx, ArrayList<CallRecord> callRecords, PositionListener deleteListener) {
    this.context = ctx;
    this.calls = callRecords;
    // Looked up once from the context and reused on every inflate.
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.deleteListener = deleteListener;
  }

  @Override
  public int getCount() {
    return calls.size();
  }

  @Override
  public Object getItem(int position) {
    return calls.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null){
      // Inflated only when the list has no recycled row to hand back. Without a parent, the
      // layout's root size attributes are not applied.
      convertView = inflater.inflate(R.layout.list_items_call_log, null);
    }

    // No holder is cached, so the three views are found again on every bind.
    TextView text_date = (TextView) convertView.findViewById(R.id.text_date);
    TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
    ImageView imageview_delete = (ImageView) convertView.findViewById(R.id.imageview_delete);

    // A new listener is attached on each bind, so a recycled row's delete button always carries
    // the position it shows now.
    imageview_delete.setOnClickListener(new DeleteClickListener(this,position));

    // position must lie in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
    text_date.setText(calls.get(position).getDate());
    text_time.setText(calls.get(position).getTime());

    // Logs every bind at error level.
    Log.e("date time ", calls.get(position).getDate() + " " + calls.get(position).getTime());

    return convertView;
  }

}
