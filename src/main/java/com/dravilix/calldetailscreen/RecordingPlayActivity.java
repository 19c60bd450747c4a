/*
 * Plays one call recording passed in as a CallRecord extra and shows the caller's name, number and
 * photo alongside a seek bar and the total time. onCreate reads the record, finishing at once if
 * it is absent, and initViews then prepares a MediaPlayer on the recording path and fills the
 * screen. scheduleProgressUpdate posts progressUpdater through a Handler one second later. Clicks,
 * seeking, errors and completion are handled by separate listener objects that hold this activity
 * and use its package-visible fields. The player and pending updates are released on back press
 * while playing, and again in onDestroy.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.contact.ContactPhotos;
import com.dravilix.calldetailscreen.model.CallRecord;

import java.io.IOException;

public class RecordingPlayActivity extends Activity {
    ImageView pictureView;
    TextView nameView;
    TextView numberView;
    TextView endTimeView;
    TextView startTimeView;
    CallRecord recording;
    AudioManager audioManager;
    ImageButton playButton;
    MediaPlayer mediaPlayer = null;
    SeekBar progressBar = null;
    /**
     * Created during construction on the main thread, so posted progress updates run where views
     * may be touched.
     */
    final Handler handler = new Handler();
    final Runnable progressUpdater = new RecordingProgressRunnable(this);
    /**
     * Set to true by startPlayback once playback is requested.
     */
    boolean isPlaying;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new RecordingSeekListener(this);
    private MediaPlayer.OnErrorListener errorListener = new RecordingErrorListener(this);
    private MediaPlayer.OnCompletionListener completionListener = new RecordingCompletionListener(this);

    /**
     * Turns milliseconds into h:mm:ss, m:ss or 0:ss, padding minutes only when hours are shown.
     * For 3,725,000 ms that is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving "1:02:05".
     * 65,000 ms gives "1:05", and 4,000 ms gives "0:04".
     */
    final String formatTime(int milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        seconds %= 60L;
        String minuteText = minutes == 0 ? "00" : (minutes < 10) ? ("0" + minutes) : ("" + minutes);
        String secondText = seconds == 0 ? "00" : (seconds < 10) ? ("0" + seconds) : ("" + seconds);
        String text = "";
        if (hours > 0) {
            text = hours + ":" + minuteText + ":" + secondText;
        } else if (minutes > 0) {
            text = minutes + ":" + secondText;
        } else {
            text = "0:" + secondText;
        }

        return text;
    }

    private void initViews() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        playButton = (ImageButton) findViewById(R.id.imageButton_play);
        progressBar = (SeekBar) findViewById(R.id.seekBarSound);
        nameView = (TextView) findViewById(R.id.textViewName);
        numberView = (TextView) findViewById(R.id.textViewNumber);
        endTimeView = (TextView) findViewById(R.id.textViewEndTime);
        startTimeView = (TextView) findViewById(R.id.textViewStartTime);
        pictureView = (ImageView) findViewById(R.id.imageViewPic);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.stop();
        mediaPlayer.reset();

        // Failures here are only logged, so the screen still opens. The duration below is read
        // from whatever state the player was left in.
        try {
            mediaPlayer.setDataSource(recording.getUri());
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressBar.setProgress(0);
        // The seek bar range is the duration in milliseconds, so progress values are player
        // positions.
        progressBar.setMax(mediaPlayer.getDuration());
        String endTime = formatTime(mediaPlayer.getDuration());
        endTimeView.setText(endTime);
        playButton.setOnClickListener(new RecordingPlayClickListener(this));
        if (TextUtils.isEmpty(this.recording.getName())) {
            nameView.setText("Unknown");
        } else {
            nameView.setText(recording.getName());
        }

        if (TextUtils.isEmpty(this.recording.getNumber())) {
            numberView.setText("(000)000-000");
        } else {
            numberView.setText(recording.getNumber());
        }

        // Looks up a contact photo by the number. If none is found or it cannot be decoded, the
        // bundled default picture is shown instead.
        Uri imageUri = ContactPhotos.getPhotoUriByNumber(this, this.recording.getNumber());
        Bitmap bitmap = null;
        if (imageUri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            pictureView.setImageBitmap(bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_defaultuser);
            pictureView.setImageBitmap(bitmap);
        }
    }

    /**
     * Each call starts from the beginning, because the player is reset and prepared again on the
     * same path rather than resumed. Errors are only logged, and the button still switches to the
     * pause image while isPlaying becomes true.
     */
    final void startPlayback() {
        progressBar.setProgress(0);
        mediaPlayer.stop();
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(recording.getUri());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        progressBar.setMax(mediaPlayer.getDuration());
        playButton.setImageResource(R.drawable.pause_button_selector);
        this.scheduleProgressUpdate();
        isPlaying = true;
    }

    /**
     * Removing any pending post first keeps at most one progressUpdater queued, however often this
     * is called. The seek listener is reattached on every call.
     */
    public void scheduleProgressUpdate() {
        handler.removeCallbacks(progressUpdater);
        progressBar.setProgress(mediaPlayer.getCurrentPosition());
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        handler.postDelayed(progressUpdater, 1000);
    }

    @Override
    public void onBackPressed() {
        // This cleanup runs only while audio is playing. A paused or idle player is left for
        // onDestroy, and the null check there keeps the player from being released twice.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_play);
        Intent intent = getIntent();
        // The key "path" carries the whole record as put by RecordingListActivity, not just a file
        // path.
        recording = (CallRecord) intent.getSerializableExtra("path");
        if (recording != null) {
            initViews();
            // The first update is posted before playback starts, so the seek listener is attached
            // from the moment the screen opens.
            this.scheduleProgressUpdate();
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Released whether it is playing, paused or was never started.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }
}
