/*
 * Runnable that stores the newest call-log entry together with the recording path. stopRecording
 * posts it with a one-second delay after a recording ends.
 */
package com.dravilix.calldetailscreen.service;

class CallLogTask implements Runnable {
    final CallService service;

    CallLogTask(CallService service)
    {
        this.service = service;

    }

    @Override
    public void run() {
        service.saveLastCallLog();
    }
}
