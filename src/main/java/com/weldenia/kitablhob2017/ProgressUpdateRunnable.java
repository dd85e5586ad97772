package com.weldenia.kitablhob2017;

final class ProgressUpdateRunnable implements Runnable{
   final Audio97030 audio;

   ProgressUpdateRunnable(Audio97030 audio) {
      this.audio = audio;
   }

   public final void run() {
      if (audio.service != null) {
         if (audio.seekBar != null) {
            int progress = audio.service.getProgress();
            // A progress of -1 shows "0:00" instead of a formatted time.
            if (progress != -1) {
               audio.seekBar.setProgress(progress);
               audio.setElapsedTimeText(Audio97030.access$3000(progress));
            } else {
               audio.seekBar.setProgress(progress);
               audio.setElapsedTimeText("0:00");
            }

            // Reposts updateTimeTask every 1000 ms only while playing. Once playback stops, the
            // updates stop.
            if (audio.service.isPlaying()) {
               audio.seekBar.postDelayed(audio.updateTimeTask, 1000L);
            }
         } else {
            Audio97030.access$4000();
         }
      }

   }
}
