/*
 * Click handler for the overlay's block button; each click asks the service to end and block the
 * current call.
 */
package com.dravilix.calldetailscreen.service;

import android.view.View;

class BlockCallListener implements View.OnClickListener {
    final CallService service;

    BlockCallListener(CallService service)
    {
        this.service = service;

    }

    @Override
    public void onClick(View v) {
        service.blockCall();
    }
}
