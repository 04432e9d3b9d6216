/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it listens to is cancelled, for
 * example by the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListener4 implements DialogInterface.OnCancelListener {
     final Audio145936 activity;

    DismissCancelListener4(Audio145936 audio145936)
    {

        this.activity = audio145936;

    }

         @Override
         public void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

}
