/*
 * Any button on the track info dialog clears showingTrackInfo, which the track info callbacks set
 * before showDialog(2).
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio97064 activity;

    DialogClickListener(Audio97064 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
