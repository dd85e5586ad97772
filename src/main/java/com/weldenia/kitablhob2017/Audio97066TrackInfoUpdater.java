package com.weldenia.kitablhob2017;

final class Audio97066TrackInfoUpdater implements Runnable {
    Audio97066TrackInfoUpdater(Audio97066 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the info dialog from the item alone: title and description come from the item, and every
     * other field is blank.
     */
    public final void run() {
        player.removeDialog(3);

        player.pendingItem = null;

        player.infoTask = null;

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.showDialog(2);
    }

    final Audio97066 player;
    final AudioItem item;
}
