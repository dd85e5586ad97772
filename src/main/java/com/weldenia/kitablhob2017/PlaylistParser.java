/*
 * Walks the text line by line, keeping the latest artist, album and genre tags and the pending
 * #EXTINF title in locals. Each location line becomes a TrackInfo carrying them. The title is
 * cleared after use, so it names only one track, while the other three carry over.
 */
package com.weldenia.kitablhob2017;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an extended M3U playlist. Each location line gives one TrackInfo, titled by the #EXTINF
 * line before it. #EXTART, #EXTALB and #EXTGENRE hold for every location after them, until the
 * next one of the same kind. Other comment lines are skipped.
 */
final class PlaylistParser {

    List<TrackInfo> parse(Reader source) throws IOException {
        List<TrackInfo> tracks = new ArrayList<TrackInfo>();
        BufferedReader reader = new BufferedReader(source);
        String artist = "";
        String album = "";
        String genre = "";
        String title = "";
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming first lets indented tags match and turns blank lines into empty ones, which
            // are skipped.
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                // The title is everything after the first comma, so "#EXTINF:123,Song" gives
                // "Song". A line without a comma gives an empty title.
                title = comma < 0 ? "" : line.substring(comma + 1).trim();
            } else if (line.startsWith("#EXTART:")) {
                // 8 is the length of the "#EXTART:" prefix, and the album branch uses the same
                // length.
                artist = line.substring(8).trim();
            } else if (line.startsWith("#EXTALB:")) {
                album = line.substring(8).trim();
            } else if (line.startsWith("#EXTGENRE:")) {
                // 10 is the length of the "#EXTGENRE:" prefix.
                genre = line.substring(10).trim();
            } else if (line.length() > 0 && !line.startsWith("#")) {
                TrackInfo track = new TrackInfo(this);
                track.title = title;
                track.artist = artist;
                track.album = album;
                track.genre = genre;
                track.entries.add(line);
                tracks.add(track);
                title = "";
            }
        }
        return tracks;
    }
}
