/*
 * Record-button handler that reads the service's isRecording flag, so each click alternates
 * between starting and stopping a recording.
 */
package com.dravilix.calldetailscreen.service;

import android.view.View;

class RecordToggleListener implements View.OnClickListener {
    final CallService service;

    RecordToggleListener(CallService service)
    {
        this.service = service;

    }

    @Override
    public void onClick(View v) {
        if (service.isRecording) {
            service.stopRecording();
        } else {
            service.startRecording();
        }
    }
}
