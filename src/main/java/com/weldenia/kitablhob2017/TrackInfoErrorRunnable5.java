/*
 * Closes dialog 3 and shows the track info error as a long toast; the track fields, infoTask and
 * trackInfoItem are left as they were.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {

    final Audio97070 activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorRunnable5(Audio97070 activity) {
        this.activity = activity;
    }
}
