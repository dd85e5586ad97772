/*
 * On a failed track-info load, closes progress dialog 3 and shows a long toast. Dialog 2 is not
 * opened.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio97064 activity;

    TrackInfoErrorRunnable(Audio97064 activity) {
        this.activity = activity;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
