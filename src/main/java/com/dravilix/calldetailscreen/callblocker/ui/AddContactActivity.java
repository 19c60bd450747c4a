/*
 * Screen that adds an entry to the blocker database. An entry can come from a typed number with a
 * chosen match type, a contact picked from ListContactActivity, or a call picked from
 * PickCallActivity. When the screen is launched with the block-contact action, it can also add a
 * number passed in the intent. The pickers return through onActivityResult, which inserts the
 * entry and finishes. The done button and the options menu item both run the same
 * insert-and-finish logic for the typed number or the passed number. Each insert opens its own
 * BlockerDatabase and closes it right after.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.utils.ContactHelper;

public class AddContactActivity extends Activity implements View.OnClickListener{
	private EditText phoneNumberField;
	private boolean contactSelected, callPicked, fromBlockAction;
	private String blockedNumber;
	private Spinner matchSpinner = null;
	/**
	 * Compared with the launching intent's action in onCreate to turn on fromBlockAction.
	 */
	private String blockContactAction = "com.dravilix.call.blocker.ACTION_BLOCK_CONTACT";
	/**
	 * Request code for the call picker; the contact picker uses 0, and onActivityResult tells the
	 * two apart by these values.
	 */
	private int requestPickCall = 109;

	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()){
			case R.id.addContactButtonPickContact:
				i = new Intent();
				i.setClass(this, ListContactActivity.class);
				startActivityForResult(i, 0);
				break;
			case R.id.addContactButtonPickCall:
				i = new Intent();
				i.setClass(this, PickCallActivity.class);
				final String EXTRA_PICK = "pickCall";
				i.putExtra(EXTRA_PICK, true);
				startActivityForResult(i, requestPickCall);
				break;
		}
	}

	/**
	 * In block-action mode this inserts the passed number with the "Exactly Same" match. finish()
	 * does not return, so the typed-number step below still runs afterwards.
	 */
	public void doneContact(View v) {
		if (fromBlockAction) {
			BlockerDatabase db = new BlockerDatabase(getBaseContext());
			db.insertContact("", blockedNumber, "", "", "", "0", "Exactly Same");
			if (db != null) {
				db.close();
			}
			setResult(RESULT_OK);
			finish();
		}
		// contactSelected is set only after a contact pick is stored, so in that case nothing more
		// is inserted here.
		if(!contactSelected){
			String num = phoneNumberField.getText().toString();
			String matchType = matchSpinner.getSelectedItem().toString();
			// An empty field inserts nothing, but the screen still finishes.
			if (num != null && !num.isEmpty()) {
				BlockerDatabase db = new BlockerDatabase(getBaseContext());
				db.insertContact("", num, "", "", "", "0", matchType);
				if (db != null) {
					db.close();
				}
			}
			finish();
		}else{
			finish();
		}
	}

	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode==RESULT_OK && requestCode==0){
	        String contactId = null;
	    	String name = null;
	    	String lookUp = null;
	    	String uri = null;
	    	String photoUri = null;
	    	if(data != null){
	    		// Keys must match the extras the contact picker puts in its result.
	    		contactId = data.getExtras().getString("contactId");
	    		name = data.getExtras().getString("ContactName");
	    		lookUp = data.getExtras().getString("lokkupkey");
	    		uri = data.getExtras().getString("contactUri");
	    		photoUri = data.getExtras().getString("PhotoUri");
	    	}

	    	// A contact is stored only when a name came back. The number slot holds the name, and
	    	// no match type is given.
	    	if(name != null){
	    		BlockerDatabase db = new BlockerDatabase(getBaseContext());
				db.insertContact(contactId, name, lookUp, uri.toString(), photoUri, "0", null);
				if (db != null) {
					db.close();
				}
				contactSelected = true;
		    	finish();	
	    	}
	    }else if(resultCode==RESULT_OK && requestCode == requestPickCall){
	        String contactId = "";
	        String thumbnailUri = null;
	    	String name = data.getStringExtra("name");
	    	blockedNumber = data.getStringExtra("number");
			// From getContactDetails, index 0 is the contact id and index 2 the thumbnail URI,
			// either of which may be null.
			String[] details =  ContactHelper.getContactDetails(this, blockedNumber);
			if(details[0] != null){
	    		contactId = details[0];
	    	}
	    	if(!TextUtils.isEmpty(details[2])){
	    		thumbnailUri = details[2];
	    	}
	    	callPicked = true;

	    	if(callPicked){
	    		BlockerDatabase db = new BlockerDatabase(getBaseContext());
	    		// A call with no name is stored as a bare number with exact matching. A named call
	    		// is stored as a contact using the looked-up id and thumbnail.
	    		if(name == null){
	    			db.insertContact("", blockedNumber, "", "", "", "0", "Exactly Same");
	    		}else{
	    			db.insertContact(contactId, name, "", "", thumbnailUri == null ? "" : thumbnailUri, "0", null);
	    		}
				if (db != null) {
					db.close();
				}
		    	finish();	
	    	}
	    }else if(resultCode==RESULT_CANCELED && requestCode == requestPickCall){
	    	 // Only a cancelled call pick shows this message; a cancelled contact pick returns
	    	 // silently.
	    	 Toast.makeText(getBaseContext(), R.string.unable_to_pick_call, Toast.LENGTH_SHORT).show();
	    }
	}


	@Override
	public void onBackPressed() {
		if(AdManager.shouldShowAd(getApplication())){
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		phoneNumberField = (EditText) findViewById(R.id.editTextPhoneNumber);
		
		matchSpinner = (Spinner)findViewById(R.id.spinner_match);
		ArrayAdapter<CharSequence> matchadapter = ArrayAdapter.createFromResource(this, R.array.match_criteria, R.layout.spinner_item);
		matchadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		matchSpinner.setAdapter(matchadapter);
		
		// In block-action mode the number comes from the "number" extra and is used later when
		// done is pressed.
		if(blockContactAction.equals(getIntent().getAction())){
			blockedNumber = getIntent().getStringExtra("number");
			fromBlockAction = true;
		}
		
		if(AdManager.shouldShowAd(getApplication())){
			AdManager.showAd();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added with the title "DONE", but setTitle then replaces it with the string
		// resource. onOptionsItemSelected matches on the title text, so that resource must read
		// "done" ignoring case.
		menu.add("DONE").setTitle(R.string.done).setIcon(R.drawable.selector_done_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |  MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs the same steps as doneContact, including the typed-number insert that follows the
		// block-action insert.
		if(item.getTitle().toString().equalsIgnoreCase("DONE")){
			if (fromBlockAction) {
				BlockerDatabase db = new BlockerDatabase(getBaseContext());
				db.insertContact("", blockedNumber, "", "", "", "0", "Exactly Same");
				if (db != null) {
					db.close();
				}
				setResult(RESULT_OK);
				finish();
			}
			if(!contactSelected){
				String num = phoneNumberField.getText().toString();
				String matchType = matchSpinner.getSelectedItem().toString();
				if (num != null && !num.isEmpty()) {
					BlockerDatabase db = new BlockerDatabase(getBaseContext());
					db.insertContact("", num, "", "", "", "0", matchType);
					if (db != null) {
						db.close();
					}
				}
				finish();
			}else{
				finish();
			}
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		// Applies the closing transition only on API levels above Honeycomb.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
		super.onPause();
	}
}
