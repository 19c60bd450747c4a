/*
 * Asks the user to confirm blocking the number passed in the intent extras, showing its name,
 * number, location and contact photo. The photo loads on a background task while the texts are set
 * at once. Yes looks up the contact and inserts it into BlockerDatabase, No saves nothing, and
 * both open BlackListActivity and finish this screen.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.utils.ContactHelper;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

public class BlockConfirmationActivity extends Activity {

	private TextView nameView, numberView, locationView;
	private String phoneNumber, name, location;
	private ImageView imageView;
	private ContactImageLoader photoLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_confirmation);

		setupViews();
	}

	private void setupViews() {
		Intent intent = getIntent();
		// Extras missing from the intent leave these fields null.
		if (intent != null) {
			phoneNumber = intent.getStringExtra("phoneNumber");
			name = intent.getStringExtra("name");
			location = intent.getStringExtra("location");
		}

		photoLoader = new ContactImageLoader(getApplicationContext(),
				getResources().getDrawable(R.drawable.ic_defaultuser));
		nameView = (TextView) findViewById(R.id.txtContactName);
		numberView = (TextView) findViewById(R.id.txtContactNumber);
		locationView = (TextView) findViewById(R.id.txtContactLocation);
		imageView = (ImageView) findViewById(R.id.user_image);

		TextView confirmationMessage = (TextView) findViewById(R.id.textview_block_confirmation_msg);
		// The name is used in the question unless it is missing or equals 'Unknown' in any letter
		// case, in which case the number is shown.
		if (name != null && !name.equalsIgnoreCase("Unknown"))
			confirmationMessage.setText(getString(R.string.are_you_sure_want_to_blovk) + name + " ?");
		else
			confirmationMessage.setText(getString(R.string.are_you_sure_want_to_blovk) + phoneNumber + " ?");
		// The photo lookup runs off the UI thread; the layout's image stays if nothing is found.
		new LoadPhotoTask().execute();

		nameView.setText(name);
		numberView.setText(phoneNumber);
		locationView.setText(location);
		
	}

	@Override
	protected void onDestroy() {
		// The photo loader is stopped together with the activity.
		photoLoader.quit();
		super.onDestroy();
	}

	public void onClickNo(View v) {
		// Declining returns to the blacklist without touching the database.
		Intent intent = new Intent(this, BlackListActivity.class);
		startActivity(intent);	
		finish();
	}

	public void onClickYes(View v) {

		String contactId = "";
		// The lookup result holds the contact id at index 0 and the thumbnail URI at index 2.
		// contactId stays empty when there is no contact.
		String[] details = ContactHelper.getContactDetails(this,
				phoneNumber);
		if (details[0] != null) {
			contactId = details[0];
		}
		String thumbnailUri = null;
		if (!TextUtils.isEmpty(details[2])) {
			thumbnailUri = details[2];
		}
		
		BlockerDatabase db = new BlockerDatabase(getBaseContext());

		// A caller with no name or 'Unknown' is stored with the phone number as the second
		// argument and 'Exactly Same' last; a named caller passes the name and null.
		if (name == null || name.equalsIgnoreCase("Unknown"))
			db.insertContact(contactId, phoneNumber, "", "", "", "0", "Exactly Same");

		else {
			// The thumbnail URI is stored only in this branch, and a missing one is stored as an
			// empty string.
			db.insertContact(contactId, name, "", "", thumbnailUri == null ? ""
					: thumbnailUri, "0", null);

		}
		if (db != null)
			db.close();
		Intent intent = new Intent(this, BlackListActivity.class);
		startActivity(intent);	
		finish();
	}




	/**
	 * Loads the caller's photo by number in doInBackground and sets it in onPostExecute on the UI
	 * thread; a null result leaves the current image.
	 */
	private class LoadPhotoTask extends AsyncTask<Void, Void, Void> {

		Drawable drawable;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			drawable = photoLoader.loadPhotoByNumber(phoneNumber);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			showPhoto(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {


			updateProgress(values);
		}

		protected void showPhoto(Void param) {

			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}

		protected void updateProgress(Void[] values) {

		}
	}
}
