/*
 * Screen for looking up details of a number the user types, with a country spinner that defaults
 * to the SIM's country. onCreate binds the views and fills the spinner from CountryList.countries.
 * It then preselects an entry using the country code and CarrierDatabase. Spinner, input and
 * search button events go to separate listener objects that read this activity's package-visible
 * fields. The result views and callerInfo are left for those listeners to fill.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.database.CarrierDatabase;
import com.dravilix.calldetailscreen.searchphone.CountryList;
import com.dravilix.calldetailscreen.util.CallerInfo;

import java.util.Locale;

public class SearchActivity extends Activity {
    LinearLayout detailLayout;
    TextView nameView;
    TextView numberView;
    TextView providerView;
    TextView locationView;
    EditText numberInput;
    Spinner countrySpinner;
    CallerInfo callerInfo;
    private ImageView searchButton;
    private ArrayAdapter<String> countryAdapter;

    /**
     * Returns the SIM country code in lowercase, or the network's code when the phone is not CDMA,
     * or null if neither gives at least two characters. Any exception, such as a null telephony
     * service, is swallowed and also yields null.
     */
    public static String getSimCountryCode(Context context) {
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = mgr.getSimCountryIso();
            if (simCountry != null && simCountry.length() >= 2) {
                // Locale.US keeps the lowercasing independent of the device language.
                return simCountry.toLowerCase(Locale.US);
            }
            // The network country is not reliable on CDMA phones
            if (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = mgr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() >= 2) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private void bindViews() {
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountryCode);
        numberInput = (EditText) findViewById(R.id.editTextInputNumber);
        searchButton = (ImageView) findViewById(R.id.buttonSearchNumberDetail);
        detailLayout = (LinearLayout) findViewById(R.id.layoutDetail);
        nameView = (TextView) findViewById(R.id.textViewName);
        numberView = (TextView) findViewById(R.id.textViewNumber);
        providerView = (TextView) findViewById(R.id.textViewProvider);
        locationView = (TextView) findViewById(R.id.textViewLocation);
    }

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
        setContentView(R.layout.fragment_search_mode);
        this.bindViews();
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, CountryList.countries);
        countrySpinner.setAdapter(countryAdapter);
        String currentCountry = null;
        String code = SearchActivity.getSimCountryCode(this);
        if (code != null) {
            String countryDialName = CarrierDatabase.getInstance(this).getCountryDialName(code);
            // Keep the text after the first quote, dropping the last character
            currentCountry = countryDialName.substring(countryDialName.indexOf('"') + 1, countryDialName.length() - 1);
        } else {
            // This fallback is matched with getPosition, so it must equal an entry in
            // CountryList.countries exactly.
            currentCountry = "United States (+1)";
        }

        // getPosition compares with equals and returns -1 for a name that is not in the list.
        countrySpinner.setSelection(countryAdapter.getPosition(currentCountry));
        countrySpinner.setOnItemSelectedListener(new SearchSpinnerListener(this));
        numberInput.setOnClickListener(new SearchCloseListener(this));
        searchButton.setOnClickListener(new SearchButtonListener(this));
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }
}
