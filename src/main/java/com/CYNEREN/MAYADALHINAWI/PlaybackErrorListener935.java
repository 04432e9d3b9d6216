/*
 * Feeds a live stream's station info to Audio145935's track info dialog for the item it was made
 * for, and on error code -1 or -3 remembers the stream URL in lastMetadataHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaybackErrorListener935 implements TrackLoadListener3 {
         final AudioItem PlaybackErrorListener935145935;
         final Audio145935 activity;

    PlaybackErrorListener935(Audio145935 audio145935,  AudioItem trackmetadata145935)
    {

       
        this.PlaybackErrorListener935145935 = trackmetadata145935;
        
        this.activity = audio145935;

    }

         @Override
         public void onLoaded(TrackMetadata trackmetadata)
      {
        activity.showTrackInfo(PlaybackErrorListener935145935, trackmetadata);
    }

     

		@Override
		public void onError(String s, int i) {
		String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        
		// Other codes, such as -2, leave lastMetadataHtml unchanged.
		switch (i) {
		case -3:
		case -1:
			activity.lastMetadataHtml = s;
			break;

		default:
			break;
		}

		}
}
