/*
 * Fills the player's track-info fields when loading finishes and opens the track-info dialog.
 * First it removes the getting-info dialog and clears the pending item; it sets showingTrackInfo
 * and clears infoLoadTask before the dialog opens.
 */
package com.weldenia.kitablhob2017;

final class Audio97067TrackInfoCallback implements TrackInfoListener {
    Audio97067TrackInfoCallback(Audio97067 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        player.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);

        player.pendingItem = null;

        player.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog with artist, album and year blank; title and description
        // always come from the item.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast field is blanked whatever the result.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.infoLoadTask = null;

        // Opened last, after every field is set, so the dialog reads complete values.
        player.showDialog(Audio97067.TRACK_INFO_DIALOG);
    }

    final Audio97067 player;
    final AudioItem item;
}
