/*
 * Forwards interstitial ad events to the ad helper. When the ad closes, it resumes playback
 * through the static state in InterstitialHelperBase. On close, a stored pending item is sent to
 * AudioService with the play-if-paused action; otherwise the pending-playback flag is cleared.
 * Load success and failure both report onLoadFinished first.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/** Ad event listener for the interstitial. */
final class InterstitialAdListener extends AdListener
{
    final AdHelper manager;

    InterstitialAdListener(AdHelper manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onAdClosed()
    {
        // The closed ad is dropped before the helper's onInterstitialClosed runs.
        manager.interstitial = null;
        Context context = InterstitialHelperBase.context;
        if (context != null && InterstitialHelperBase.resumePlayback)
        {
            InterstitialHelperBase.resumeAfterAd(context);
            if (InterstitialHelperBase.pendingItem != null)
            {
                // hand the pending item back to the player service
                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.PLAY_IF_PAUSED", null, context,
                        AudioService.class);
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                context.startService(intent);
                // Cleared after sending, so a later close does not send the same item again.
                InterstitialHelperBase.pendingItem = null;
            }
            else
            {
                InterstitialHelperBase.playbackPending = false;
            }
        }
        // The stored context is released whether or not playback was resumed.
        InterstitialHelperBase.context = null;
        manager.onInterstitialClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode)
    {
        String message = "onAdFailedToLoad " + errorCode;
        manager.onLoadFinished();
        // Failure order: onLoadFinished, then the interstitial is dropped, then onLoadFailed.
        manager.interstitial = null;
        manager.onLoadFailed();
    }

    @Override
    public final void onAdLoaded()
    {
        manager.onLoadFinished();
    }
}
