package com.weldenia.kitablhob2017;

final class Audio97066TrackInfoCallback implements TrackInfoCallback4 {
    Audio97066TrackInfoCallback(Audio97066 audio970661, AudioItem audioitem) {
        player = audio970661;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo2 trackinfo) {
        // Dialog 3 is removed before the fields are filled, and dialog 2 opens last.
        player.removeDialog(3);

        Audio97066.access$5000(player);

        player.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog with artist, album and year blank; title and genre
        // always come from the item.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoGenre = item.getGenre();

        Audio97066.access$4600(player);

        player.showingTrackInfo = true;

        Audio97066.access$5300(player);

        player.showDialog(2);
    }

    final Audio97066 player;
    final AudioItem item;
}
