/*
 * Receives the outcome of a track load for one item: success passes that item and its metadata to
 * showTrackInfo, while errors only record text.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaybackErrorListener implements TrackLoadListener3 {
         final AudioItem PlaybackErrorListener145936;
         final Audio145936 activity;

    PlaybackErrorListener(Audio145936 audio145936,  AudioItem trackmetadata145936)
    {

       
        this.PlaybackErrorListener145936 = trackmetadata145936;
        
        this.activity = audio145936;

    }

         @Override
         public void onLoaded(TrackMetadata trackmetadata)
      {
        activity.showTrackInfo(PlaybackErrorListener145936, trackmetadata);
    }

     

		@Override
		public void onError(String s, int i) {
		String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        
		// Only codes -3 and -1 store s in lastMetadataHtml; onError("x", -2) changes nothing.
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
