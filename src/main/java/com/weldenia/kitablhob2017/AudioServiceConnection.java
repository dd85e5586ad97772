package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio97030 audio;

   AudioServiceConnection(Audio97030 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName componentName, IBinder service) {
      ServiceBinder serviceBinder = (ServiceBinder)service;
      audio.service = (AudioService)serviceBinder.getService();
      audio.serviceBound = true;
      audio.onServiceBound();

      Audio97030.access$4000();
      // A paused service triggers access$6800 before the playlist is synced.
      if(audio.service.getState() == PlayerState.Paused) {
         Audio97030.access$6800(audio);
      }

      if(audio.playlist != null && audio.service != null) {
         Playlist serviceCurrentPlaylist = audio.service.getPlaylist();
         // If the service already holds a non-empty playlist, the activity adopts that instance
         // only when it matches its own. A null or empty service playlist is replaced by the
         // activity's playlist.
         if(serviceCurrentPlaylist != null && serviceCurrentPlaylist.size() != 0) {
            if(audio.playlist.matches(serviceCurrentPlaylist)) {
               audio.playlist = serviceCurrentPlaylist;
               audio.service.refreshPlaylist();
               AudioService currentService = audio.service;
               currentService.configure(Audio97030.access$4800());
               Audio97030.access$4800();
               PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(serviceCurrentPlaylist);
               }
            }
         } else {
            audio.service.setPlaylist(audio.playlist);
            audio.service.refreshPlaylist();
            audio.service.configure(Audio97030.access$4800());
         }

         Audio97030.access$4800();
         // Playback starts on connect only when playOnConnect is set, and only after the playlist
         // sync above.
         if(audio.playOnConnect) {
            Audio97030.access$7600(audio);
            Audio97030.access$7700(audio);
         }
      }

      Audio97030.access$7100(audio);
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      // Only the flag is cleared. audio.service keeps its reference.
      audio.serviceBound = false;
   }
}
