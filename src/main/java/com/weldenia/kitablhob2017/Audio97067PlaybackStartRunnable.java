package com.weldenia.kitablhob2017;

final class Audio97067PlaybackStartRunnable implements Runnable {
    Audio97067PlaybackStartRunnable(Audio97067 audio970671, AudioItem audioitem, LoadedTrack loadedtrack) {
        player = audio970671;
        item = audioitem;
        track = loadedtrack;
    }

    /**
     * Applies the loaded track, marks the info dialog as showing, opens dialog 2, and then passes
     * on the item's id.
     */
    public final void run() {
        player.removeDialog(3);

        Audio97067.access$3200(player, item, track);

        Audio97067.access$4600(player);

        player.showingTrackInfo = true;

        player.showDialog(2);

        Audio97067.access$4100(player, item.getId());
    }

    final Audio97067 player;
    final AudioItem item;
    final LoadedTrack track;
}
