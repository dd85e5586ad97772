package com.weldenia.kitablhob2017;

final class AudioPlayerCallback implements ErrorCallback {
   final Audio97030 audio;
   final AudioItem item;

   AudioPlayerCallback(Audio97030 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadedTrack loadedPlaylist) {
      Audio97030.access$3700(audio, item, loadedPlaylist);
   }

   @Override
   public final void onError(String redirectedUrl, int errorCode) {
      String message = "onError: " + errorCode + " for: " + redirectedUrl;
      // Only codes -3 and -1 record the redirected URL in errorUrl. All other codes are ignored.
      switch(errorCode) {
      case -3:
      case -1:
         this.audio.errorUrl = redirectedUrl;
         break;
      default:
         break;
      }
   }
}
