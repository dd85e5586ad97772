package com.weldenia.kitablhob2017;

final class Audio97067TrackInfoCallback implements TrackInfoCallback4 {
    Audio97067TrackInfoCallback(Audio97067 audio970671, AudioItem audioitem) {
        player = audio970671;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo2 trackinfo) {
        // Dialog 3 is removed before the fields are filled, and dialog 2 opens last.
        player.removeDialog(3);

        Audio97067.access$5000(player);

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

        Audio97067.access$4600(player);

        player.showingTrackInfo = true;

        Audio97067.access$5300(player);

        player.showDialog(2);
    }

    final Audio97067 player;
    final AudioItem item;
}
