/*
 * On a click of any button of its dialog, records on Audio145935 that track info is no longer
 * showing; the index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListener935 implements DialogInterface.OnClickListener {
     final Audio145935 activity;

    DismissClickListener935(Audio145935 audio145935)
    {

        this.activity = audio145935;

    }

         @Override
         public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

}
