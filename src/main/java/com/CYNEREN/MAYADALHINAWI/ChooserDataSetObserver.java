/*
 * Forwards data-set change notifications to the chooser view, which handles them after the base
 * observer's own onChanged has run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
      final ActivityChooserView chooserView;

      ChooserDataSetObserver(ActivityChooserView activitychooserview) {
         super();
         chooserView = activitychooserview;
      }

      @Override
      public final void onChanged() {
         super.onChanged();
         chooserView.handleDataSetChanged();
      }
   }
