/*
 * Shows the whole CountryList.countries list in a ListView and passes each text change in the
 * EditText to a SearchTextWatcher that holds this activity. Both SearchView query callbacks return
 * false and do no handling of their own.
 */
package com.dravilix.calldetailscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.searchphone.CountryList;

@SuppressLint("NewApi")
public class SearchISDActivity extends Activity implements SearchView.OnQueryTextListener {
    private EditText searchInput;
    private ListView resultList;
    ArrayAdapter<String> countryAdapter;

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isd_search);
        this.searchInput = (EditText) findViewById(R.id.editText);
        this.resultList = (ListView) findViewById(R.id.listView);
        this.countryAdapter = new ArrayAdapter<String>(this, R.layout.isd_list_item, CountryList.countries);
        this.resultList.setAdapter(this.countryAdapter);
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * Returning false tells SearchView that the event was not handled here.
     */
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
