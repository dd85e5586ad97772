package com.weldenia.kitablhob2017;

final class Audio97067TrackInfoUpdater implements Runnable {
    Audio97067TrackInfoUpdater(Audio97067 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the info dialog from the item alone: title and description come from the item, and every
     * other field is blank.
     */
    public final void run() {
        player.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);

        player.pendingItem = null;

        player.infoLoadTask = null;

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.showDialog(Audio97067.TRACK_INFO_DIALOG);
    }

    final Audio97067 player;
    final AudioItem item;
}
