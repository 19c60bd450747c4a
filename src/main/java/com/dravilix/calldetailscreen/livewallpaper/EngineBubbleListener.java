package com.dravilix.calldetailscreen.livewallpaper;

/**
 * Reset callback handed to BubbleAnimator for every bubble update.
 */
class EngineBubbleListener implements BubbleAnimator.BubbleResetListener {
    final LiveWallpaperService.WallpaperEngine engine;

    EngineBubbleListener(LiveWallpaperService.WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onBubbleReset(Bubble resetBubble) {
        // nothing to do when a bubble leaves the top
    }
}
