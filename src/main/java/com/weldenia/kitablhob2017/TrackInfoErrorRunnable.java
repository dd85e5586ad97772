package com.weldenia.kitablhob2017;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be loaded.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio97064 activity;

    TrackInfoErrorRunnable(Audio97064 activity) {
        this.activity = activity;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
