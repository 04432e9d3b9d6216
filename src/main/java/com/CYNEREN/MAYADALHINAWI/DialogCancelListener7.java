package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
   final Audio145969 activity;
   
   DialogCancelListener7(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
