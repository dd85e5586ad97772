/*
 * Hands a loaded track, with its item, to the player's scheduleTrackInfo, and keeps the error HTML
 * on the player only for codes -1 and -3.
 */
package com.weldenia.kitablhob2017;

final class Audio97066TrackListener implements ErrorCallback {
    Audio97066TrackListener(Audio97066 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onLoaded(LoadedTrack track) {
        player.scheduleTrackInfo(item, track);
    }

    public final void onError(String html, int code) {
        // Other codes are ignored and leave lastErrorHtml unchanged.
        switch (code) {
        case -3:
        case -1:
            player.lastErrorHtml = html;
            break;
        }
    }

    final Audio97066 player;
    final AudioItem item;
}
