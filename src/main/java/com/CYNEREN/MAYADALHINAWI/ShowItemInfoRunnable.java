package com.CYNEREN.MAYADALHINAWI;

final class ShowItemInfoRunnable implements Runnable {

    ShowItemInfoRunnable(Audio145953 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio145953.resetTrackInfoLoader(activity);
        Audio145953.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUri = item.getUri();
        Audio145953.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio145953 activity;
    final AudioItem item;
}
