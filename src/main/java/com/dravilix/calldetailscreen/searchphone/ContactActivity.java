/*
 * Lists contacts with a search box that narrows them by name prefix. On create a background task
 * loads the records. When they arrive they are stored in the shared CallListHolder and bound to a
 * RecordAdapter with an image loader. Each query change filters the shared records into a reused
 * list and passes it to that adapter, so filtering needs populateList to have run first. An ad may
 * show on create and on back.
 */
package com.dravilix.calldetailscreen.searchphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SearchView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.adapter2.RecordAdapter;
import com.dravilix.calldetailscreen.contactdialog.ContactInfo;
import com.dravilix.calldetailscreen.contactdialog.ContactListener;
import com.dravilix.calldetailscreen.loading.CallListHolder;
import com.dravilix.calldetailscreen.loading.LoadRecordsTask;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ContactActivity extends Activity implements SearchView.OnQueryTextListener,
		ContactListener {
			/**
			 * Reused by every filter pass. After the first query, contacts points at this same
			 * list, so clearing it also empties what the adapter shows until the list is refilled.
			 */
			private ArrayList<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();
			private ArrayList<ContactInfo> contacts;
			private RecordAdapter adapter;
			private ContactImageLoader imageLoader;
			public ListView contactList;

			/**
			 * Keeps records whose display name is non-null, at least as long as the filter and
			 * starts with it ignoring case. For example, "an" keeps "Anna" and "ANDY" but not
			 * "Dan" or "A". An empty filter keeps every named record.
			 */
			private void filterContacts(String filter) {
				int textlength = filter.length();
				filteredContacts.clear();
				for (int i = 0; i < CallListHolder.getInstance().getRecords()
						.size(); i++) {
					if (CallListHolder.getInstance().getRecords().get(i)
							.getDisplayName() != null
							&& textlength <= CallListHolder.getInstance()
									.getRecords().get(i).getDisplayName()
									.length()) {
						if (filter.equalsIgnoreCase((String) CallListHolder
								.getInstance().getRecords().get(i)
								.getDisplayName()
								.subSequence(0, textlength))) {
							filteredContacts.add(CallListHolder.getInstance()
									.getRecords().get(i));
						}
					}
					// Filter
					contacts = filteredContacts;
					adapter.setRecords(contacts);
					adapter.notifyDataSetChanged();
				}
			}

			public void populateList(ArrayList<ContactInfo> records) {

				contactList = (ListView) findViewById(R.id.listview_contact);

				adapter = new RecordAdapter(this, records,
						getPackageManager(), imageLoader);

				contactList.setAdapter(adapter);

			}

			@Override
			protected void onDestroy() {
				// Stops the image loader so its work ends with the activity.
				imageLoader.quit();
				super.onDestroy();
			}

			@Override
			public void onContactsLoaded(List<ContactInfo> list) {

				// A null or empty result leaves the list unbound and the shared holder unchanged.
				contacts = (ArrayList<ContactInfo>) list;
				if (contacts != null && contacts.size() > 0) {
					CallListHolder.getInstance().setRecords(contacts);
					populateList(contacts);

				}
			}

			@Override
			public void onBackPressed() {

				if (AdManager.shouldShowAd(getApplication())) {
					AdManager.showAd();
				}

				super.onBackPressed();

			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {

				super.onCreate(savedInstanceState);

				setContentView(R.layout.activity_contact_list);
				((SearchView) findViewById(R.id.searchView)).setOnQueryTextListener(this);

				// Loader for contact images
				imageLoader = new ContactImageLoader(this, getResources()
						.getDrawable(R.drawable.ic_launcher));

				// Loading runs asynchronously and reports back through onContactsLoaded, since
				// this activity is passed in as the listener.
				final LoadRecordsTask task = new LoadRecordsTask(this, this, true);
				task.execute();

				if (AdManager.shouldShowAd(getApplication())) {
					AdManager.showAd();
				}
			}

			@Override
			public boolean onCreateOptionsMenu(Menu menu) {

				return super.onCreateOptionsMenu(menu);
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				filterContacts(newText);

				// Returning false leaves further handling of the change to the search view.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				return false;
			}
		}
