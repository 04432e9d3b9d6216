package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;

/**
 * What playback was doing when an interstitial covered a screen, so that it goes on when the ad
 * closes (see InterstitialAdListener).
 */
class InterstitialHelperBase {
    /** The screen the interstitial covers; null when none is up. */
    static Context context;
    /** Set when playback was paused for the ad. */
    static boolean resumePlayback;
    /** A track asked for while the ad was up; it is played once the ad closes. */
    static AudioItem pendingItem;
    /** Set while a play waits for the ad to close. */
    static boolean playbackPending;

    /** Takes the resume: it is done once per ad. */
    static void resumeAfterAd(Context context) {
        resumePlayback = false;
    }
}
