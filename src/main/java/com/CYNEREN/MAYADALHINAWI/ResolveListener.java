/*
 * Receives the outcome of loading metadata for one Audio145998 item. On success, the item and
 * metadata go to showTrackInfoResult. On failure, codes -3 and -1 store the failing URL in
 * lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ResolveListener implements TrackLoadListener3
{
    final Audio145998 activity;
    final AudioItem item;
    
    ResolveListener(Audio145998 audio, AudioItem audioItem)
    { activity  = audio;
      item = audioItem;
    }
    
    @Override
    public final void onLoaded(TrackMetadata metadata)
    {   activity.showTrackInfoResult(item, metadata);
    }
    
    @Override
    public final void onError(String url, int code)
    { String message = "onError: " + code + " for: " + url;

      // Every other code leaves the screen untouched.
      switch (code)
      {
      case -3:
      case -1:
        activity.lastBadHtml = url;
        break;
      default:
        break;
      }
      
    }
}
