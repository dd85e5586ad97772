/*
 * Connection callback for the playback service. On connect it stores the service in the audio
 * screen, sets serviceBound and refreshes the seek bar, then reconciles playlists: a matching
 * non-empty service playlist is adopted, an empty or null one is replaced by the screen's, and a
 * differing one is left alone. Indicators are refreshed last on every connect.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio97064 audio;

   AudioServiceConnection(Audio97064 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName componentName, IBinder service) {
      ServiceBinder serviceBinder = (ServiceBinder)service;
      audio.audioService = (AudioService)serviceBinder.getService();
      audio.serviceBound = true;
      audio.updateSeekBar();

      // A paused service starts the paused blink before the playlist is synced.
      if(audio.audioService.getState() == PlayerState.Paused) {
         Audio97064.startPausedBlink(audio);
      }

      if(audio.playlist != null && audio.audioService != null) {
         Playlist serviceCurrentPlaylist = audio.audioService.getPlaylist();
         // A non-empty service playlist that isSamePlaylist rejects falls through both branches,
         // so no sync runs and autoPlay is not copied.
         if(serviceCurrentPlaylist != null && serviceCurrentPlaylist.size() != 0) {
            if(audio.playlist.isSamePlaylist(serviceCurrentPlaylist)) {
               // Adopting the service's object puts the screen, the service and the list adapter
               // on one shared playlist instance.
               audio.playlist = serviceCurrentPlaylist;
               audio.audioService.syncPlaylist();
               audio.audioService.setAutoPlay(Audio97064.autoPlay);
               PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(serviceCurrentPlaylist);
               }
            }
         } else {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.syncPlaylist();
            audio.audioService.setAutoPlay(Audio97064.autoPlay);
         }

         // Playback starts on connect only if firstLoad is set, and only after the playlist
         // sync above.
         if(audio.firstLoad) {
            Audio97064.showPlaylist(audio, audio.getListView());
         }
      }

      // Runs even when the screen has no playlist.
      Audio97064.updateIndicators(audio);
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      // Only the flag is cleared. audio.audioService keeps its reference.
      audio.serviceBound = false;
   }
}
