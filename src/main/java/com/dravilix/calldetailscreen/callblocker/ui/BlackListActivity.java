/*
 * Shows the blocked contacts stored in BlockerDatabase as a selectable list and lets the user
 * call, text or remove the selected entries. onResume loads a fresh cursor from the database into
 * the inner CursorAdapter, whose bindView fills each row's name and photo through the image
 * loader. Item clicks and long clicks go to listener objects that are given the activity, and
 * updateButtons toggles a row's selection and swaps the add button for the delete, call and
 * message buttons. Those button handlers read the selected positions back from the adapter, and
 * deleteContact and onBackPressed clear the selection and restore the add button.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.image.ImageLoader;
import com.dravilix.calldetailscreen.callblocker.utils.CompatUtils;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BlackListActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private ContactListAdapter adapter;
	private BlockerDatabase database;
	private Context context;
	private ImageView deleteContactButton;
	private ImageView callContactButton;
	private ImageView messageContactButton;
	private ImageView addContactsButton;

	ActionMode actionMode;
	private ImageLoader imageLoader;
	/**
	 * Edge of a contact photo in pixels, set in onCreate from the screen height; the image loader
	 * gets three quarters of it.
	 */
	private static short photoSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blacklist);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		deleteContactButton = (ImageView) this
				.findViewById(R.id.deleteContact);
		addContactsButton = (ImageView) this
				.findViewById(R.id.addContacts);
		callContactButton = (ImageView) this
				.findViewById(R.id.callContact);
		messageContactButton = (ImageView) this
				.findViewById(R.id.messageContact);

		context = this;
		database = new BlockerDatabase(context);
		// The adapter starts with no cursor; onResume supplies one, and until then getCount
		// reports zero so the empty view shows.
		adapter = new ContactListAdapter(getBaseContext());
		listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new BlackListLongClickListener(this));
		listView.setOnItemClickListener(new BlackListItemClickListener(this));

		photoSize = computePhotoSize(this.context);
		// The loader is given three quarters of the chosen size, e.g. 120 - 120/4 = 90 pixels on
		// an 800-pixel-high screen.
		imageLoader = new ContactImageAdapter(this, this, photoSize
				- photoSize / 4,
				false);
		imageLoader.setPlaceholder(R.drawable.ic_defaultuser);
		if(AdManager.shouldShowAd(getApplication()))
		{
			AdManager.showAd();
		}
	}

	/**
	 * Opens a contact photo and decodes it into a Bitmap. Where CompatUtils.supportsPhotoUri() is
	 * true, ph_url is parsed as a URI; otherwise it is taken as a contact id and the photo
	 * directory under that contact is opened. Returns null when no stream is found or decoding
	 * fails, and an opened stream is closed before returning.
	 */
	final Bitmap loadContactPhoto(String ph_url, int placeholderImageResource) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			Uri photoUri;
			if (CompatUtils.supportsPhotoUri()) {
				photoUri = Uri.parse(ph_url);
			} else {
				photoUri = Uri.withAppendedPath(
						Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, ph_url),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}
			is = getContentResolver().openInputStream(photoUri);

			bm = BitmapFactory.decodeStream(is);

		} catch (FileNotFoundException e) {

		} finally {
			if (is != null) {
				try {

					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bm;
	}

	// Picks the contact photo size from the screen height
	private short computePhotoSize(Context context) {
		short screenHeight = 0;
		short photoSize = 0;
		try {
			screenHeight = (short) context.getResources().getDisplayMetrics().heightPixels;
		} catch (Exception e) {
		}
		// Falls back to the default display's height when the metrics lookup threw or reported 0.
		if (screenHeight == 0) {
			screenHeight = (short) ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();
		}

		// Bands: 320–479 gives 40, 480–799 gives 60, 800–959 gives 120, 960–1023 gives 170, 1024
		// and up gives 190, and anything under 320 gives 50; a 900-pixel-high screen lands in the
		// third band and gets 120.
		if (screenHeight >= 320 && screenHeight < 480)
			photoSize = 40;
		else if (screenHeight > 479 && screenHeight < 800)
			photoSize = 60;
		else if (screenHeight > 799 && screenHeight < 960)
			photoSize = 120;
		else if (screenHeight > 959 && screenHeight < 1024)
			photoSize = 170;
		else if (screenHeight > 1023)
			photoSize = 190;
		else
			photoSize = 50;

		return photoSize;
	}

	/**
	 * Flips the clicked row's selection, then shows delete, call and message in place of add while
	 * any row is selected and no ActionMode is set, and restores add otherwise, so toggling the
	 * last selected row off brings the add button back.
	 */
	void updateButtons(int position) {
		adapter.toggleSelection(position);
		boolean hasCheckedItems = adapter.getSelectedCount() > 0;

		if (hasCheckedItems && actionMode == null) {

			deleteContactButton.setVisibility(View.VISIBLE);
			callContactButton.setVisibility(View.VISIBLE);
			messageContactButton.setVisibility(View.VISIBLE);
			addContactsButton.setVisibility(View.GONE);
		} else {

			deleteContactButton.setVisibility(View.GONE);
			callContactButton.setVisibility(View.GONE);
			messageContactButton.setVisibility(View.GONE);
			addContactsButton.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Returns every phone number stored for the contact id, in cursor order, or an empty list when
	 * it has none; the call and message handlers use the first entry as a fallback.
	 */
	public ArrayList<String> getPhoneNumbers(String id) {
	    ArrayList<String> phones = new ArrayList<String>();

	    // Find the contact's phone entries
	    Cursor c = getContentResolver().query(
	        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
	        new String[] { id }, null);

	    // Iterate through all entries found
	    while (c.moveToNext()) {
	    	
	    	String number = c.getString(
	            c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    	
	        phones.add(number);
	    }

	    c.close();   
	    
	    return phones;
	}
	private class ContactListAdapter extends CursorAdapter implements
			SectionIndexer {
		/**
		 * Selected list positions; setSelected deletes a position on deselect, so only true values
		 * are stored and size() is the selection count.
		 */
		private SparseBooleanArray selectedItems = new SparseBooleanArray();
		private LayoutInflater inflater;

		public ContactListAdapter(Context context) {
			// No cursor and no flags, so the adapter registers no content observer; refresh
			// requeries explicitly after each change.
			super(context, null, 0);
			inflater = LayoutInflater.from(context);
		}

		public void clearSelection() {
			// Replacing the array drops every selection at once, and notifyDataSetChanged rebinds
			// the rows so their highlight goes away.
			selectedItems = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		public void toggleSelection(int position) {
			setSelected(position, !selectedItems.get(position));
		}

		public void setSelected(int position, boolean selected) {

			if (selected)
				selectedItems.put(position, selected);
			else
				selectedItems.delete(position);
			notifyDataSetChanged();
		}

		public void refresh(String phoneNumber) {
			// Requery reloads the database rows into the same cursor; the phone number argument is
			// not used here.
			getCursor().requery();
			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			return selectedItems.size();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ContactViewHolder holder = (ContactViewHolder) view.getTag();
			// Rows are recycled, so the previous text and photo are cleared before the new values
			// are bound.
			holder.reset();

			// Column 5 holds the photo URI and column 2 the display name in the database cursor.
			String imageUri = cursor.getString(5);

			String name = cursor.getString(2);
			holder.nameView.setText(name);

			ContactsContract.Contacts.getLookupUri(
					cursor.getLong(0), cursor.getString(1));

			imageLoader.loadImage(imageUri, holder.photoView);

			// The highlight is keyed by cursor position, the same key updateButtons toggles, so
			// rebinding after notifyDataSetChanged recolours each row.
			if (selectedItems.get(cursor.getPosition()))
				view.setBackgroundColor(0x9934B5E4);

			else {
				view.setBackgroundResource(R.drawable.selector_highlight);

			}

		}

		public SparseBooleanArray getSelectedItems() {
			return selectedItems;
		}

		@Override
		public int getCount() {
			// Reports zero before onResume gives the adapter a cursor.
			return getCursor() == null ? 0 : super.getCount();
		}

		/**
		 * The SectionIndexer methods map every position to section 0 and report no section labels.
		 */
		@Override
		public int getPositionForSection(int arg0) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public View newView(Context context, Cursor arg1, ViewGroup parent) {
			// Each row keeps its holder as tag, so bindView reaches the name view and photo badge
			// without another lookup.
			View itemLayout = inflater.inflate(
					R.layout.contact_list_item_fragment, parent, false);

			final ContactViewHolder holder = new ContactViewHolder();
			holder.nameView = (TextView) itemLayout
					.findViewById(android.R.id.text1);
			holder.photoView = (QuickContactBadge) itemLayout
					.findViewById(android.R.id.icon);

			itemLayout.setTag(holder);
			return itemLayout;
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			return super.swapCursor(newCursor);
		}

		private class ContactViewHolder {
			TextView nameView;
			QuickContactBadge photoView;

			public void reset() {
				nameView.setText("");

				photoView.setImageDrawable(null);

			}
		}
	}
	
	public void addContacts(View view){
		Intent addContacts=new Intent();
		addContacts.setClass(BlackListActivity.this, AddContactActivity.class);
		startActivity(addContacts);
	}
	
	public void callContact(View view) {
		String number = null;
		SparseBooleanArray checked = adapter.getSelectedItems();
		// Calling needs exactly one selected row; zero or several shows a toast and stops.
		if (checked.size() != 1) {
			Toast.makeText(getBaseContext(),
					R.string.unable_to_call, Toast.LENGTH_SHORT).show();
			return;
		} else {
			int position = checked.keyAt(0);
			Cursor value = (Cursor)adapter.getItem(position);
			// Column 1 is taken as the contact id and column 2 as the number to dial.
			String id = value.getString(1);
			number = value.getString(2);
			// A value with a non-digit character and no '+' is not treated as a number:
			// '+15550100' is kept, while 'Office' becomes null and the contact's first stored
			// phone number is used instead.
			if (number != null
					&& !TextUtils.isDigitsOnly(number)
					&& !number.contains("+")) {
				number = null;
			}
			if (number == null) {
				ArrayList<String> numbers = getPhoneNumbers(id);
				if ( numbers != null && numbers.size() > 0 ) {
					number = numbers.get(0);
				}
				
			}			
		}
		// Neither the entry nor the contact gives a number to dial.
		if (number == null) {
			Toast.makeText(getBaseContext(), R.string.call_not_possible, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// ACTION_CALL places the call directly; a missing handler is caught and shows the same
			// toast as having no number.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(getBaseContext(),
					R.string.call_not_possible, Toast.LENGTH_SHORT).show();
		}
		
		
	}

	@Override
	public void onClick(View view) {

	}

	public void deleteContact(View view) {
		SparseBooleanArray checked = adapter.getSelectedItems();


		// Walks the selected positions from highest to lowest, so a row removed by the requery
		// sits above every position still to be read and does not shift them.
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.valueAt(i)) {
				int position = checked.keyAt(i);
				// Column 1 of the row is the key handed to the database delete.
				String phoneNumber = ((Cursor) adapter.getItem(position)).getString(1);
				database.deleteContact(phoneNumber);

				// Each delete is followed by a requery, and the action buttons give way to the add
				// button again.
				adapter.refresh(phoneNumber);

				addContactsButton.setVisibility(View.VISIBLE);

				deleteContactButton.setVisibility(View.GONE);
				callContactButton.setVisibility(View.GONE);
				messageContactButton.setVisibility(View.GONE);
			}

		}
		// The selection is cleared once all selected rows are handled.
		adapter.clearSelection();
	}

	
	public void messageContact(View view){
		String number = null;
		SparseBooleanArray checked = adapter.getSelectedItems();
		// Messaging follows the same single-selection and number fallback rules as callContact.
		if (checked.size() != 1) {
			Toast.makeText(getBaseContext(),
					R.string.unable_to_send_msg, Toast.LENGTH_SHORT).show();
			return;
		} else {
			int position = checked.keyAt(0);
			Cursor value = (Cursor)adapter.getItem(position);
			String id = value.getString(1);
			number = value.getString(2);
			if (number != null
					&& !TextUtils.isDigitsOnly(number)
					&& !number.contains("+")) {
				number = null;
			}
			if (number == null) {
				ArrayList<String> numbers = getPhoneNumbers(id);
				if ( numbers != null && numbers.size() > 0 ) {
					number = numbers.get(0);
				}
				
			}			
		}
		if (number == null) {
			Toast.makeText(getBaseContext(), R.string.unable_to_send_msg_label, Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
		// Opens an SMS compose screen for the number through ACTION_SENDTO with an sms: URI; a
		// missing handler shows a toast.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android-dir/mms-sms");
		intent.setData(Uri.parse("sms:"+number));
		startActivity(intent);
		} catch(android.content.ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(getBaseContext(),
					R.string.unable_to_send_msg_label, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onBackPressed() {
		// A visible delete button means a selection is active: the first back press only clears it
		// and restores the add button, and a later press may show an ad and leaves.
		if ( deleteContactButton.getVisibility() ==  View.VISIBLE) {
			addContactsButton.setVisibility(View.VISIBLE);

			deleteContactButton.setVisibility(View.GONE);
			callContactButton.setVisibility(View.GONE);
			messageContactButton.setVisibility(View.GONE);
			adapter.clearSelection();
		} else {
			if (AdManager.shouldShowAd(getApplication())) {
				AdManager.showAd();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume so changes made while the screen was hidden appear.
		Cursor cursor = database.queryContacts();

		if (cursor != null && cursor.moveToFirst()) {

			// changeCursor swaps in the new cursor and closes the previous one; an empty result is
			// closed here and leaves the adapter's current cursor in place.
			adapter.changeCursor(cursor);
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		} else {
			if (cursor != null) cursor.close();
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		}
	}
	@Override 
	protected void onPause() {
		// The exit animation is overridden only above API 11 (Honeycomb).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

		super.onPause();
	}
}
