/*
 * Turns each handler message into addBubble(msg.what), ignoring indices of 7 or more; returning
 * false also lets the Handler's own handleMessage run.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import android.os.Handler;
import android.os.Message;

class MessageCallback implements Handler.Callback {
    final LiveWallpaperService.WallpaperEngine engine;

    MessageCallback(LiveWallpaperService.WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what < 7) {
            engine.addBubble(msg.what);
        }
        return false;
    }
}
