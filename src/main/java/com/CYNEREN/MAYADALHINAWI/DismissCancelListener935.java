/*
 * When the dialog it is attached to is cancelled, records on Audio145935 that the track info
 * dialog is no longer showing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListener935 implements DialogInterface.OnCancelListener {
     final Audio145935 activity;

    DismissCancelListener935(Audio145935 audio145935)
    {

        this.activity = audio145935;

    }

         @Override
         public void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

}
