/*
 * Replaces a view in its parent with a newly inflated layout at the same child index, and returns
 * the new view. It returns null when the view, the inflater or the parent is missing, leaving the
 * hierarchy unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
   public static View replaceWithLayout(View view, int layoutId) {
      if(view == null) {
         return null;
      } else {
         LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         if(inflater == null) {
            return null;
         } else {
            // A parent that is not a ViewGroup makes this cast throw ClassCastException.
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent == null) {
               return null;
            } else {
               int index = parent.indexOfChild(view);
               parent.removeView(view);
               // With attachToRoot set to false, the parent only supplies layout params. addView
               // then puts the new view at the old index, so a view at index 2 is replaced at
               // index 2.
               View newView = inflater.inflate(layoutId, parent, false);
               parent.addView(newView, index);
               return newView;
            }
         }
      }
   }
}
