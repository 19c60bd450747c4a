/*
 * Binds ContactInfo rows to list item views, showing each row's name, number and photo, plus a
 * location that is looked up in the background when the row has none. getView fills a recycled or
 * newly inflated view, starts a ContactLookupTask when the location is missing and attaches a
 * RecordClickListener that holds the row position. The task turns the contact id into a phone
 * number, adds a country code unless the number starts with a plus, and looks up caller info off
 * the main thread. Back on the main thread it writes the found location and number into records,
 * so later binds of that row skip the lookup.
 */
package com.dravilix.calldetailscreen.adapter2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.contactdialog.ContactHelper;
import com.dravilix.calldetailscreen.contactdialog.ContactInfo;
import com.dravilix.calldetailscreen.searchphone.lookup.CallerInfoLookup;
import com.dravilix.calldetailscreen.util.CallerInfo;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter
{
	
	/**
	 * Used for inflation and for the background number lookup; the click listener also uses it to
	 * open its dialog.
	 */
	Context context;
	/**
	 * Rows by position; the lookup task writes location and number into these entries, and the
	 * click listener reads them by position.
	 */
	ArrayList<ContactInfo> records;
	String lastNumber;
	ContactImageLoader imageResolver;

	private LayoutInflater inflater;
	

	public RecordAdapter(Context context, List<ContactInfo> records, PackageManager pm, ContactImageLoader imageResolver) {    
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList at run time or this cast throws ClassCastException; the
		// reference is held, not copied.
		this.records = (ArrayList<ContactInfo>)records;
		this.imageResolver = imageResolver;
		

	}
	
	/**
	 * Only replaces the reference, so any redraw is up to the caller; tasks still running check
	 * their position against the new list's size.
	 */
	public void setRecords(ArrayList<ContactInfo> records){
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}
	
	@Override
	public Object getItem(int position) {
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a row when the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled view keeps its old text, image and tags, so every field below is set again on
		// each bind.
		if (convertView == null) {
			view = inflater.inflate(R.layout.contact_list_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.nameTV);
		TextView number = (TextView) view.findViewById(R.id.numberTV);
		TextView location = (TextView) view.findViewById(R.id.locationTV);
		ImageView image = (ImageView) view.findViewById(R.id.callerpicIV);
		
		if (records.get(position).getDisplayName() != null) {
			name.setText(records.get(position).getDisplayName());
		} else {
			// Cleared rather than skipped, so a recycled view does not keep the previous row's
			// name.
			name.setText(null);
		}
		
		if (records.get(position).getPhoneNumber() != null) {
			// lastNumber is shared by all rows and ends up holding the number of the last bound row.
			// The click listener overwrites it from its own position.
			lastNumber = records.get(position).getPhoneNumber();
		} 
		
		number.setText(records.get(position).getPhoneNumber());
		
		if (records.get(position).getPhotoUri() != null) {
			image.setImageURI(records.get(position).getPhotoUri());
		} else {
			image.setImageResource(R.drawable.ic_contact);
		}
		
		// Covers a URI that yields no drawable, so the row still shows the default icon.
		if (image.getDrawable() == null) {
			image.setImageResource(R.drawable.ic_contact);
		}
		
		// Placeholder shown until the stored location or the lookup result replaces it.
		location.setText(R.string.loading_dialoge);
		
		// A stored location skips the lookup. A successful lookup stores one, so each row is
		// looked up once at most after it succeeds.
		if (records.get(position).getLocation() != null) {
			location.setText(records.get(position).getLocation());
			// Clearing the keyed tag makes any lookup still running for this recycled view drop
			// its result.
			location.setTag(R.id.locationTV, null);
		} else {
			ContactLookupTask task = new ContactLookupTask(location, position);
			// Only the last lookup started for this view writes to it.
			location.setTag(R.id.locationTV, task);
			task.execute(records.get(position).getContactId());
		}
		
		// A new listener on each bind ties the click to the row the view shows now.
		view.setOnClickListener(new RecordClickListener(this, position));
		
		return view;
	}
	
private class ContactLookupTask extends AsyncTask<String, Integer, CallerInfo>
		 {
	

	/**
	 * Its keyed tag tells whether this task is still the latest one started for the view.
	 */
	private TextView locationView;
	private int position;



			public ContactLookupTask(TextView locationView, int position) {
				super();
			
		this.locationView = locationView;
		this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			/**
			 * Runs on the worker thread; a null number from the contact id is passed to
			 * lookupByNumber unchanged.
			 */
			protected CallerInfo lookupInBackground(String... params) {
				
				CallerInfo tempInfo = null;
				boolean hasCountryCode = false;
				String id = params[0];
				String number = ContactHelper.getPhoneNumberByContactId(context, params[0]);
				
				if (number != null && number.startsWith("+")) {
					hasCountryCode = true;
				}
				if (number != null && !hasCountryCode) {
					number = ContactHelper.addCountryCode(number);
				}
				
				tempInfo = CallerInfoLookup.lookupByNumber(number, context);
				
				tempInfo.setNumber(number);
				
				return tempInfo;
			}
			
			protected void onLookupFinished(CallerInfo result) {
				// The view has been given to another row since; that row runs its own lookup.
				if (locationView.getTag(R.id.locationTV) != this) return;
				// A result without a circle shows the unknown text and stores nothing, so the row
				// is looked up again on its next bind.
				if (result != null && result.getCircle() != null) {
					// The list may have been replaced or shortened since the task started; an
					// out-of-range position leaves the view as it is.
					if (position<records.size()) {
						records.get(position).setLocation(result.getCircle());
						// Stores the number in the form used for the lookup, with any country code
						// the background step added.
						records.get(position).setPhoneNumber(result.getNumber());
						
						locationView.setText(result.getCircle());
						// This untagged slot is separate from the keyed tag, so it does not affect
						// the check for stale results.
						locationView.setTag(result);
						
					}
				} else {
					locationView.setText(R.string.unknown_text);
				}
				
				super.onPostExecute(result);
			}

			/**
			 * AsyncTask runs this on a worker thread; only the first argument, the contact id, is
			 * used.
			 */
			@Override
			protected CallerInfo doInBackground(String... params) {
				return lookupInBackground(params);
			}

			@Override
			protected void onPostExecute(CallerInfo result) {
				onLookupFinished(result);
			}
}



}
