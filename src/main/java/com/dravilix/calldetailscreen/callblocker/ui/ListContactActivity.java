/*
 * Hosts the contact list layout and returns the picked contact to the caller as an activity
 * result, showing an ad on creation and on back press whenever AdManager allows it.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.utils.CompatUtils;

@SuppressLint({"NewApi"})
public class ListContactActivity extends Activity implements ContactsListFragment.ContactsInteractionListener {
    private boolean searchDisabled = false;
    ContentResolver contentResolver = null;


    // Puts the picked contact into the result intent under these exact keys, spelling included,
    // and finishes, so the caller must read the same keys.
    @Override
    public void onContactPicked(Uri uri, String contactId, String lookupKey,
                                String ContactName, String photoUri) {
        Intent intent = new Intent();
        intent.putExtra("contactId", contactId);
        intent.putExtra("ContactName", ContactName);
        intent.putExtra("lokkupkey", lookupKey);
        intent.putExtra("contactUri", uri.toString());
        intent.putExtra("PhotoUri", photoUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onClearRequested() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        if (CompatUtils.hasActionBar()) {
            // If getActionBar or setBackgroundDrawable is missing at runtime, the error is printed
            // and setup continues without the custom background.
            try {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.bg_top));
                }

            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_contact);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        if (AdManager.shouldShowAd(getApplication()))
            AdManager.showAd();

    }


    @Override
    public void onPause() {
        // The exit animation is replaced only above API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
        super.onPause();
    }

    @Override
    public boolean onSearchRequested() {
        // While searchDisabled is set, refuses the search dialog without calling super.
        return !searchDisabled && super.onSearchRequested();
    }
}
