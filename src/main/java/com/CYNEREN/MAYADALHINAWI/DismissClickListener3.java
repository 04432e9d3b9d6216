/*
 * Clears showingTrackInfo on a click of any dialog button; the button index i is ignored, so all
 * buttons act alike.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
     final Audio145936 activity;

    DismissClickListener3(Audio145936 audio145936)
    {

        this.activity = audio145936;

    }

         @Override
         public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

}
