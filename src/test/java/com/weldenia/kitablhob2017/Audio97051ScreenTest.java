/*
 * Drives Audio97051 through a Host opened at dashboard entry 0, and each test gets a fresh screen
 * from setUp. Actions go through Robolectric shadows, Host helpers or the screen's own listeners.
 * host.settle() follows each action whose result is then read from host.audioService, the screen's
 * views, toasts, broadcasts or started activities. Some tests open a second screen from the same
 * Host to check what carries over: saved shuffle and repeat settings, restored dialog state, or a
 * fresh managed dialog.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Audio97051 driven as a user drives it: opened from the dashboard, then taps on its rows,
 * controls, context menu and options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio97051ScreenTest {
    private Host host;
    private Audio97051 screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Entry 0 of the dashboard must open Audio97051; otherwise the cast throws
        // ClassCastException and every test fails in setUp.
        screen = (Audio97051) host.open(0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheExpandedTracks() {
        // The asset and the stream, then the one file of the server's playlist.
        assertEquals(3, screen.getListAdapter().getCount());
        // Row 0 is the bundled asset and row 2 is the playlist's file; row 1, the stream, is not
        // checked by title here.
        assertEquals("Morning Tone", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Evening Tone", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());
    }

    @Test
    public void rowTapPlaysAndPauseBlinksTheTime() throws Exception {
        // Taps the asset row as a user would, which starts playback through the screen's
        // item-click handling.
        shadowOf(screen.getListView()).performItemClick(0);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("Morning Tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the seek bar's listener directly with fromUser set to true, as a drag would,
        // asking for position 1500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.settle();
        assertEquals(1500, host.audioService.getPosition());
        // 1500 ms truncates to 1 whole second with no minutes, so the current time shows as 0:01.
        assertEquals("0:01", text(R.id.time_current));

        screen.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(PlayerState.Paused, host.audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Once paused, the current-time view must blink, which Host.timeBlinks checks on this
        // screen.
        assertTrue(Host.timeBlinks(screen));
    }

    @Test
    public void shuffleAndRepeatToggleAndPersist() throws Exception {
        // The shuffle box toggles the order from its default and reports the new state in a toast.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        // The first tap on the repeat box selects repeating the current track; the options item
        // then switches to repeating all tracks.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        Host.tapOption(screen, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());

        // A new screen from the same Host must read back both settings, and the shuffle indicator
        // must be drawn from the "on" drawable.
        Audio97051 again = (Audio97051) host.open(0);
        assertEquals(PlayOrder.SHUFFLE, again.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((android.widget.ImageView) again.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndAStreamsStatus() throws Exception {
        // The second argument picks the row: 0 is the asset, whose tags supply every field checked
        // below.
        Host.tapContextItem(screen, 6, 0);
        host.settle();
        assertEquals("Morning Tone", Host.infoText(R.id.title_text));
        assertEquals("Weldenia Ensemble", Host.infoText(R.id.artist_text));
        assertEquals("Kitab Hob", Host.infoText(R.id.album_text));
        assertEquals("2017", Host.infoText(R.id.year_text));
        assertEquals("A short tone bundled with the app", Host.infoText(R.id.description_text));

        // Robolectric prepares a managed dialog only when it first creates it, so the stream's info
        // is asked for on a screen that has shown none yet.
        screen = (Audio97051) host.open(0);
        // Row 1 is the stream: its title combines the station name and the current track,
        // separated by a blank line.
        Host.tapContextItem(screen, 6, 1);
        host.settle();
        String nl = System.getProperty("line.separator");
        assertEquals("Live Radio" + nl + nl + "Evening Tone", Host.infoText(R.id.title_text));
        String[] status = Host.infoText(R.id.shoutcast_text).split(nl);
        assertEquals("Online", status[0]);
        assertTrue(status[1].startsWith("Listeners: "));
        assertEquals("Maximum listeners: 100", status[3]);
        assertEquals("Bitrate: 128 kbps", status[4]);
        // The stream has no artist, so infoText gives null for the artist field.
        assertEquals(null, Host.infoText(R.id.artist_text));
    }

    @Test
    public void trackInfoStillLoadingSurvivesARestoreBeforeThePlaylistIsBack() throws Exception {
        // Replaces the AsyncTask executor with one that drops every task, so the loads that the
        // screen starts stay unfinished.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // A second instance built from the same intent, so its loads are among those that never
        // finish.
        ActivityController<Audio97051> rotated = Robolectric.buildActivity(Audio97051.class, screen.getIntent()).setup();
        host.settle();
        // Asks for the asset's info while nothing can load, so its progress dialog is pending when
        // the state is saved.
        Host.tapContextItem(rotated.get(), 6, 0);
        Bundle state = new Bundle();
        // Saves the state while the info load is still pending, then tears the activity down as a
        // rotation would.
        rotated.saveInstanceState(state).pause().stop().destroy();
        // The progress dialog as Android keeps it; Robolectric's showDialog keeps no managed dialog.
        Bundle dialogs = new Bundle();
        // Activity keeps managed dialogs under these keys: the id list, one bundle per id, and an
        // outer bundle that holds both. Here they record dialog 3 as showing.
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", new Bundle());
        state.putBundle("android:savedDialogs", dialogs);
        // Restores into a new instance whose saved state still holds dialog 3 while its playlist
        // is not yet back. After settling, both the info and the three rows must appear.
        screen = Robolectric.buildActivity(Audio97051.class, screen.getIntent()).setup(state).get();
        host.settle();
        assertEquals("Morning Tone", Host.infoText(R.id.title_text));
        assertEquals(3, screen.getListAdapter().getCount());
    }

    @Test
    public void setAsRingtoneReachesRingtoneSet() throws Exception {
        Host.tapContextItem(screen, 1, 0);
        host.settle();
        // Reads the latest broadcast the application sent: setting row 0 as a ringtone must end
        // with the RINGTONE_SET action.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET", last.getAction());

        // Row 1 is the live stream, which is refused as an alarm sound with a toast and no further
        // step.
        Host.tapContextItem(screen, 3, 1);
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheListeningToText() throws Exception {
        // Shares row 2, the playlist's file, whose share text ends with its URL.
        Host.tapContextItem(screen, 4, 2);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Evening Tone http://localhost:8765/evening_tone.ogg",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Plays the asset so that the options-menu share uses the current track, whose text is the
        // title alone.
        shadowOf(screen.getListView()).performItemClick(0);
        host.settle();
        Host.tapOption(screen, R.id.share);
        assertEquals("Listening to Morning Tone",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // The action bar's share item lists the apps that take the text, and a pick is kept in
        // the share history.
        ResolveInfo mail = new ResolveInfo();
        // A resolvable mail activity is registered for text/plain ACTION_SEND, so the package
        // manager offers exactly one share target.
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        // Builds an ActionBarSherlock menu and fills it through the screen's own
        // onCreateOptionsMenu, so the share item and its action provider are the ones the screen
        // sets up.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SubMenu targets = menu.addSubMenu("share");
        // The action provider fills the submenu with one item for each app that accepts the share
        // intent; here that is only the registered mail activity.
        menu.findItem(R.id.share).getActionProvider().onPrepareSubMenu(targets);
        assertEquals(1, targets.size());
        // Item id 0 is the first target, so this picks the mail activity.
        targets.performIdentifierAction(0, 0);
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", chosen.getComponent().getClassName());
        assertEquals("Listening to Morning Tone", chosen.getStringExtra(Intent.EXTRA_TEXT));
        File history = screen.getFileStreamPath("share_history.xml");
        String saved = "";
        // The history is written asynchronously. The loop polls up to 100 times every 20 ms, about
        // 2 s in all, until the closing tag shows the file is complete.
        for (int wait = 0; wait < 100 && !saved.contains("</historical-records>"); wait++) {
            Thread.sleep(20);
            saved = history.exists() ? new String(Files.readAllBytes(history.toPath())) : "";
        }
        // The activity attribute holds the flattened ComponentName, package and class joined by
        // '/', the form that UsageRecord's String constructor reads back.
        assertTrue(saved.contains("activity=\"com.example.mail/com.example.mail.Compose\""));
    }

    @Test
    public void refreshReplacesTheListThroughTheManager() throws Exception {
        Playlist before = screen.playlist;
        // Refresh goes through Audio97051_PlaylistManager, which must leave a new playlist object
        // saved with the same three rows.
        Host.tapOption(screen, R.id.refresh);
        host.settle();
        assertNotSame(before, screen.playlist);
        assertEquals(PlaylistStatus.SAVED, Audio97051_PlaylistManager.getStatus(screen));
        assertEquals(3, screen.getListAdapter().getCount());
    }

    @Test
    public void optionsMenuShowsAboutTheNoCurrentTrackToastAndGoesUpHome() throws Exception {
        // Nothing has played yet, so going to the current track only shows a toast.
        Host.tapOption(screen, R.id.goto_current_track);
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());
        Host.tapOption(screen, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog's title and version text are read from the latest dialog Robolectric
        // has seen.
        assertEquals("About Kitab Hob 2017", shadowOf((AlertDialog) about).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        // An ActionMenuItem with android.R.id.home stands for a tap on the action bar's up button.
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Up"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        // Up must restart the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so screens above it are
        // cleared rather than stacked.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
