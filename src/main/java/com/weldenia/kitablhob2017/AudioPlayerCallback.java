package com.weldenia.kitablhob2017;

final class AudioPlayerCallback implements ErrorCallback {
   final Audio97064 audio;
   final AudioItem item;

   AudioPlayerCallback(Audio97064 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadedTrack track) {
      Audio97064.deliverTrackInfo(audio, item, track);
   }

   @Override
   public final void onError(String url, int errorCode) {
      // Only codes -3 and -1 keep the URL in lastInfoHtml. All other codes are ignored.
      switch(errorCode) {
      case -3:
      case -1:
         this.audio.lastInfoHtml = url;
         break;
      default:
         break;
      }
   }
}
