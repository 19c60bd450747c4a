/*
 * Shows a flat list of call records, each row holding number, name, date and time text, a contact
 * photo and a direction icon. Each bind looks up the photo by number and decodes it inside
 * getView, on the calling thread. It falls back to a default image when no URI is found or
 * decoding fails.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.contact.ContactPhotos;
import com.dravilix.calldetailscreen.model.CallRecord;

import java.util.ArrayList;

public class RecentCallAdapter extends BaseAdapter {

  private ArrayList<CallRecord> calls;
  private Context context;
  private LayoutInflater inflater;

  public RecentCallAdapter(Context ctx, ArrayList<CallRecord> callRecords) {
    this.context = ctx;
    this.calls = callRecords;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null){
      // A recycled row is fully rewritten below, including its images.
      convertView = inflater.inflate(R.layout.list_items, null);
    }

    Bitmap bitmap = null;

    TextView user_phone = (TextView) convertView.findViewById(R.id.user_phone);
    TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
    TextView text_date = (TextView) convertView.findViewById(R.id.text_date);
    TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
    ImageView user_image = (ImageView) convertView.findViewById(R.id.user_image);
    ImageView imageView_call_type = (ImageView) convertView.findViewById(R.id.imageView_call_type);

    user_phone.setText(calls.get(position).getNumber());

    // Null or empty names both show the unknown text.
    if (TextUtils.isEmpty(calls.get(position).getName())){
      user_name.setText(R.string.unknown_text_1);
    } else {
      user_name.setText(calls.get(position).getName());
    }

    text_date.setText(calls.get(position).getDate());
    text_time.setText(calls.get(position).getTime());

    Uri photo_uri = ContactPhotos.getPhotoUriByNumber(context, calls.get(position).getNumber());
    if (photo_uri != null)
    {
      // Any failure while reading the bitmap is printed and leaves bitmap null, so the default
      // image is shown.
      try {
        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photo_uri);
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    if (bitmap != null)
      user_image.setImageBitmap(bitmap);
    else
      user_image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_defaultuser));

    // Only the exact upper-case string "OUTGOING" gets the outgoing icon; every other type shows
    // incoming, and a null type throws.
    if (calls.get(position).getType().equals("OUTGOING"))
      imageView_call_type.setImageResource(R.drawable.ic_outgoing);
    else
      imageView_call_type.setImageResource(R.drawable.ic_incoming);

    return convertView;
  }

}
