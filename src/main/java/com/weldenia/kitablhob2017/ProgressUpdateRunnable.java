/*
 * Copies the service's playback position into the audio screen's seek bar and elapsed-time text,
 * then reposts itself while playback continues.
 */
package com.weldenia.kitablhob2017;

final class ProgressUpdateRunnable implements Runnable{
   final Audio97064 audio;

   ProgressUpdateRunnable(Audio97064 audio) {
      this.audio = audio;
   }

   public final void run() {
      // With no service or no seek bar nothing is updated or reposted, which also ends the update
      // loop.
      if (audio.audioService != null) {
         if (audio.seekBar != null) {
            int progress = audio.audioService.getPosition();
            // A position of -1 still goes to the bar, but the text is fixed at 0:00 instead of
            // being formatted.
            if (progress != -1) {
               audio.seekBar.setProgress(progress);
               audio.setCurrentTime(TimeFormat.format(progress));
            } else {
               audio.seekBar.setProgress(progress);
               audio.setCurrentTime("0:00");
            }

            // Reposts progressUpdater every 1000 ms only while playing. Once playback stops, the
            // updates stop.
            if (audio.audioService.isPlaying()) {
               audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
         }
      }

   }
}
