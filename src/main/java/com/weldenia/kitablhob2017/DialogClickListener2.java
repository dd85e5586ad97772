/*
 * Any button press on the Audio97051 track info dialog resets showingTrackInfo, which is set just
 * before showDialog(2).
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio97051 activity;

    DialogClickListener2(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
