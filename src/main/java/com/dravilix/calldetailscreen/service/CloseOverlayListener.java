/*
 * Click handler for the overlay's close icon. It detaches the overlay window and sets
 * overlayHidden so the next start command can show it again; any running recording is not touched.
 */
package com.dravilix.calldetailscreen.service;

import android.view.View;

class CloseOverlayListener implements View.OnClickListener {
    final CallService service;

    CloseOverlayListener(CallService service)
    {
        this.service = service;

    }

    @Override
    public void onClick(View v) {
        if (service.overlayView != null) {
            try {
                service.windowManager.removeView(service.overlayView);
                CallService.overlayHidden = true;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
