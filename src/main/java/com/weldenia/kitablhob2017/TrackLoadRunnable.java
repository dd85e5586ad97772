package com.weldenia.kitablhob2017;

final class TrackLoadRunnable implements Runnable {
   final Audio97030 audio;
   final AudioItem item;
   final LoadedTrack loadedPlaylist;

   TrackLoadRunnable(Audio97030 audio, AudioItem item, LoadedTrack loadedPlaylist) {
      this.audio = audio;
      this.item = item;
      this.loadedPlaylist = loadedPlaylist;
   }

   public final void run() {
      // Order matters here. Dialog 3 is removed first, trackLoaded is set before dialog 2 is
      // shown, and the URL call comes last.
      audio.removeDialog(3);
      Audio97030.access$3200(audio, item, loadedPlaylist);
      Audio97030.access$4600(audio);
      audio.trackLoaded = true;
      audio.showDialog(2);
      Audio97030.access$4100(audio, item.getUrl());
   }
}
