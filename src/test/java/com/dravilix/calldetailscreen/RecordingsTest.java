/*
 * Checks recorded calls over the app's recordings database. It covers the all-recordings list with
 * its play and delete dialog, the player screen's times and its release on exit, and the
 * per-caller list that plays in place and deletes by row. It also checks the time format the two
 * screens share. Each recording is a real temporary file registered with the shadow media player
 * under its path, so its length is known without decoding audio.
 */
package com.dravilix.calldetailscreen;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravilix.calldetailscreen.db.DatabaseHandler;
import com.dravilix.calldetailscreen.model.CallRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends AppTest {

    /**
     * Clears DatabaseHandler's private static instance through reflection, so getInstance has no
     * handler cached from an earlier test.
     */
    @Before
    public void freshRecordings() throws Exception {
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A recorded call: its audio file, known to the player with the given length. */
    private File record(String number, String name, String type, int seconds) throws Exception {
        // A real file in the app's files directory, so the deletes and existence checks below act
        // on something.
        File file = File.createTempFile("call", ".mp3", app.getFilesDir());
        // MediaInfo takes the duration in milliseconds and then a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        CallRecord record = new CallRecord();
        record.setNumber(number);
        record.setName(name);
        record.setType(type);
        record.setDate("15-Dec-2026");
        // The seconds digit is seconds % 10, so 65 and 5 both give 10:05:00.
        record.setTime("10:0" + seconds % 10 + ":00");
        record.setUri(file.getPath());
        DatabaseHandler.getInstance(app).insert("voiceRecordTable", record, null);
        return file;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recordingsAreListedNewestFirstPlayedAndDeleted() throws Exception {
        File first = record("+919876543210", "Asha", "INCOMING", 65);
        File second = record("+12025550123", null, "OUTGOING", 5);
        // Row 0 holds the recording added second, which has no name, so it shows the
        // unknown-caller text.
        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView1);
        View top = listView.getAdapter().getView(0, null, listView);
        assertEquals("+12025550123", text(top, R.id.user_phone));
        assertEquals(app.getString(R.string.unknown_text_1), text(top, R.id.user_name));
        assertEquals("15-Dec-2026", text(top, R.id.text_date));

        // Clicks position 1 while passing row 0's view. The player below shows the older
        // recording, so the choice follows the position.
        listView.performItemClick(top, 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.imageview_play).performClick();
        // The play button only records a started intent, so the test builds the player screen from
        // that intent itself.
        Intent play = shadowOf(list).getNextStartedActivity();
        ActivityController<RecordingPlayActivity> playerScreen = Robolectric.buildActivity(RecordingPlayActivity.class, play).setup();
        RecordingPlayActivity player = playerScreen.get();
        assertEquals("Asha", text(player.getWindow().getDecorView(), R.id.textViewName));
        assertEquals("+919876543210", text(player.getWindow().getDecorView(), R.id.textViewNumber));
        // 65 000 ms from the registered media info shows as 1:05.
        assertEquals("1:05", text(player.getWindow().getDecorView(), R.id.textViewEndTime));
        player.findViewById(R.id.imageButton_play).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        ((SeekBar) player.findViewById(R.id.seekBarSound)).setProgress(61_000);
        assertEquals("1:01", text(player.getWindow().getDecorView(), R.id.textViewStartTime));
        player.findViewById(R.id.imageButton_play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // leaving the player while paused releases it
        MediaPlayer paused = player.mediaPlayer;
        playerScreen.destroy();
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        // Position 0 is again the newer recording; delete removes its file and its database row.
        listView.performItemClick(top, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_delete).performClick();
        assertFalse(second.exists());
        assertEquals(1, DatabaseHandler.getInstance(app).getAllRecords().size());
        // Removing the file by hand leaves a record that points at a missing file.
        first.delete();
        listView.performItemClick(top, 0, 0);
        // Play on that record shows the not-present toast instead of opening the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_play).performClick();
        assertEquals(app.getString(R.string.sorry_file_not_present), ShadowToast.getTextOfLatestToast());
        // Deleting the last record empties the list and shows the message text.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_delete).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView_msg).getVisibility());
    }

    @Test
    public void aCallersRecordingsPlayInPlaceAndTheRowIconDeletesThatRow() throws Exception {
        File older = record("+919876543210", "Asha", "INCOMING", 3);
        record("+12025550123", "Dan", "OUTGOING", 4);
        File newer = record("+919876543210", "Asha", "OUTGOING", 7);
        // Extras use the keys that the call log's recordings icon sets.
        Intent intent = new Intent(app, ContactRecordingListActivity.class)
                .putExtra("phoneNumber", "+919876543210").putExtra("name", "Asha").putExtra("location", "Punjab");
        ActivityController<ContactRecordingListActivity> screen = Robolectric.buildActivity(ContactRecordingListActivity.class, intent).setup();
        ContactRecordingListActivity activity = screen.get();
        ListView listView = activity.findViewById(R.id.listView1);
        // Only the two recordings with this number are listed; the other caller's recording is
        // not.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Punjab", text(activity.getWindow().getDecorView(), R.id.txtContactLocation));

        // A null view is enough because the click is handled by position. Position 0 is the newer
        // recording, 7 s long, so it shows 0:07.
        listView.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearMediaPlayer).getVisibility());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("0:07", text(activity.getWindow().getDecorView(), R.id.textViewEndTime));
        // a paused recording's player is released when another one is tapped, and the playing
        // one when the screen closes
        activity.findViewById(R.id.imageButton_play).performClick();
        MediaPlayer paused = activity.mediaPlayer;
        // Tapping another row releases the paused player before the older recording starts.
        listView.performItemClick(null, 1, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        // Row 1's own delete icon removes the older recording's file and record, and the newer one
        // stays.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.imageview_delete).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        List<CallRecord> left = DatabaseHandler.getInstance(app).getRecordsByNumber("+919876543210");
        assertEquals(1, left.size());
        assertEquals(newer.getPath(), left.get(0).getUri());
        MediaPlayer playing = activity.mediaPlayer;
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void timesReadAsHoursMinutesAndSeconds() {
        // Only constructed, with no lifecycle run, because the format methods are called directly.
        RecordingPlayActivity player = Robolectric.buildActivity(RecordingPlayActivity.class).get();
        ContactRecordingListActivity list = Robolectric.buildActivity(ContactRecordingListActivity.class).get();
        // Seconds are always two digits, minutes are padded only when hours show, and hours appear
        // only when nonzero. For example, 9 000 ms gives 0:09, 600 000 gives 10:00 and 3 723 000
        // (1 h 2 min 3 s) gives 1:02:03.
        int[] millis = {0, 9_000, 65_000, 600_000, 3_723_000};
        String[] shown = {"0:00", "0:09", "1:05", "10:00", "1:02:03"};
        for (int i = 0; i < millis.length; i++) {
            assertEquals(shown[i], player.formatTime(millis[i]));
            assertEquals(shown[i], list.formatDuration(millis[i]));
        }
    }
}
