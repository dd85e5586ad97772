/*
 * Mutable record for one parsed playlist entry, tied to its PlaylistParser; its text fields start
 * as empty strings and entries as an empty list, not null.
 */
package com.weldenia.kitablhob2017;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
   final PlaylistParser parent;
   String title;
   String artist;
   String album;
   String genre;
   List<String> entries;

   TrackInfo(PlaylistParser parent) {
      this.parent = parent;
      this.title = "";
      this.artist = "";
      this.album = "";
      this.genre = "";
      this.entries = new ArrayList<String>();
   }
}
