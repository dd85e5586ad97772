package com.weldenia.kitablhob2017;

final class TrackLoadRunnable implements Runnable {
   final Audio97064 audio;
   final AudioItem item;
   final LoadedTrack track;

   TrackLoadRunnable(Audio97064 audio, AudioItem item, LoadedTrack track) {
      this.audio = audio;
      this.item = item;
      this.track = track;
   }

   public final void run() {
      // Order matters here. Dialog 3 is removed first, and showingTrackInfo is set before dialog 2
      // is shown.
      audio.removeDialog(3);
      Audio97064.applyTrackMetadata(audio, item, track);
      audio.showingTrackInfo = true;
      audio.showDialog(2);
   }
}
