/*
 * Shows the help screen and starts its frame animation each time the activity starts; onClose
 * closes it, and an ad is offered on open and on back press.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class HelpActivity extends Activity  {
	
	@Override
	public void onBackPressed() {
		if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
		super.onBackPressed();
	}
	
	public void onClose(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		
		if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		ImageView anim = (ImageView)findViewById(R.id.helpanim);
		// The helpanim view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animation = (AnimationDrawable)anim.getBackground();
		
		animation.start();
	}
}
