package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener8 implements DialogInterface.OnClickListener {
   final Audio145969 activity;
   
   DialogClickListener8(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
