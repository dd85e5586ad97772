/*
 * Clears Audio97063's showingTrackInfo flag on any button click in its dialog; the which argument
 * is ignored.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Audio97063 activity;

    ClickResetListener(Audio97063 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
