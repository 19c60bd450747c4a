/*
 * Starts CallService with a number typed into an EditText, passed as the "Number" extra.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravilix.calldetailscreen.service.CallService;

public class TestActivity extends Activity {
    public void onClickCall(View view) {
        Intent callServiceIntent = new Intent(this, CallService.class);
        EditText numberEditText = (EditText) findViewById(R.id.editext_number);
        String callerNumber = numberEditText.getText().toString();
        callServiceIntent.putExtra("Number", callerNumber);
        // Stopping first means a running instance is stopped before the start command with the new
        // number is sent.
        stopService(callServiceIntent);
        startService(callServiceIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
