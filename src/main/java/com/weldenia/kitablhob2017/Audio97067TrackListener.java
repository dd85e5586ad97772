/*
 * Hands a loaded track, with its item, to the player's postTrackInfo, and keeps the error HTML on
 * the player only for codes -1 and -3.
 */
package com.weldenia.kitablhob2017;

final class Audio97067TrackListener implements ErrorCallback {
    Audio97067TrackListener(Audio97067 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onLoaded(LoadedTrack track) {
        player.postTrackInfo(item, track);
    }

    public final void onError(String html, int code) {
        // Other codes are ignored and leave lastHtml unchanged.
        switch (code) {
        case -3:
        case -1:
            player.lastHtml = html;
            break;
        }
    }

    final Audio97067 player;
    final AudioItem item;
}
