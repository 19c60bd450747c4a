/*
 * Shows one contact's name, number, location and photo together with the call recordings stored
 * for that number. The records are read from DatabaseHandler into the shared RecordStore.records
 * list. Tapping a row or the dialog's play icon prepares a MediaPlayer for the file, and a Handler
 * reposts a progress runnable each second to move the seek bar. Deleting removes the file and the
 * database row, then reloads the list. selectedPosition links taps, the dialog and delete, so it
 * must be set before playSelected or deleteRecording runs.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.calldetailscreen.adapter.RecordingListAdapter;
import com.dravilix.calldetailscreen.adapter.PositionListener;
import com.dravilix.calldetailscreen.db.DatabaseHandler;
import com.dravilix.calldetailscreen.model.CallRecord;
import com.dravilix.calldetailscreen.model.RecordStore;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

import java.io.File;
import java.io.IOException;

public class ContactRecordingListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, PositionListener {
   
	/**
	 * Null until the first play; play and onDestroy release it.
	 */
	MediaPlayer mediaPlayer = null;
    
    ImageView photoView;
    private ImageView contactImageView;
    private TextView contactNameView;
	private TextView contactNumberView;
	private TextView contactLocationView;
    TextView startTimeView;
    TextView endTimeView;
    TextView numberView;
    TextView nameView;
    ImageButton playButton;
    SeekBar seekBar = null;
    
    RelativeLayout mediaPlayerLayout;
    private ListView listView;
    RecordingListAdapter recordingAdapter;
    private Dialog contextDialog;
    private AudioManager audioManager;
    
    /**
     * Set only by startPlayback. Once true, togglePlayback resumes the current player instead of
     * preparing the file again.
     */
    boolean playing;
    private String contactName;
    private String phoneNumber;
    private String location;
    
    private TextView emptyMessageView;

    /**
     * Index into RecordStore.records and the list adapter; both must hold the same order.
     */
    private int selectedPosition;
    
    private DatabaseHandler recordingStore;

	private ContactImageLoader photoLoader;
    
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    final Handler handler = new Handler();

    private MediaPlayer.OnCompletionListener completionListener = new ContactRecordingCompletionListener(this);

    final Runnable progressUpdater = new ContactRecordingProgressRunnable(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new ContactRecordingSeekListener(this);

    private MediaPlayer.OnErrorListener errorListener = new ContactRecordingErrorListener(this);
    
    /**
     * Any earlier player, paused or playing, is released before a new one is made. setDataSource
     * and prepare run synchronously, and a failure is only printed.
     */
    private void play(String src) {

        // A paused player is released too, not only a playing one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.stop();
        mediaPlayer.reset();
 
        try {
            mediaPlayer.setDataSource(src);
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

        // Seek bar units are milliseconds, matching getDuration and getCurrentPosition.
        seekBar.setProgress(0);
        seekBar.setMax(mediaPlayer.getDuration());
        String durationTime = formatDuration(mediaPlayer.getDuration());
        endTimeView.setText(durationTime);

        // On a first play, playing is false and the new player is not started. togglePlayback
        // therefore falls through to startPlayback, which resets, prepares and starts the same
        // file.
        togglePlayback(src);
        // The play button is rebound to this file each time, replacing the earlier listener.
        playButton.setOnClickListener(new ContactRecordingClickListener(this, src));
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds. 3,725,000 ms gives "1:02:05",
     * 65,000 gives "1:05" and 5,000 gives "0:05". Leftover milliseconds are dropped, so 999 gives
     * "0:00".
     */
    String formatDuration(int duration) {
        long dur = duration / 1000;
        long hours = dur / (60 * 60);       
        long minutes = (dur / 60) % 60;     
        long seconds = dur % 60;            
        String minutesString =  minutes == 0 ? "00" : minutes < 10 ? "0" + minutes : "" + minutes;
        String secondsString =  seconds == 0 ? "00" : seconds < 10 ? "0" + seconds : "" + seconds;
        String durationString = hours > 0 ? hours + ":" + minutesString + ":" + secondsString : minutes > 0 ? minutes + ":" + secondsString : "0" + ":" + secondsString;                               
        return durationString;
    }
    /*
     * delete current selected recording.
     */
    private void deleteRecording() {
        // The file is deleted only if it exists, but reloadRecordings below removes the database
        // row either way.
        CallRecord currentPlayingRecord = RecordStore.records.get(selectedPosition);
        File file = new File(currentPlayingRecord.getUri());
        if (file.exists()) {
            file.delete();
            Toast.makeText(this, "File Deleted", Toast.LENGTH_SHORT).show();
        }
        // Must run before the list changes, since it reads the record at selectedPosition from the
        // current adapter.
        reloadRecordings();
        if (RecordStore.records.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }
    /*
     * Toggle between play and pause.
     */
    void togglePlayback(String src) {
        try {

            // A running player is paused. A player started before is resumed and progress updates
            // restart. Otherwise playback starts from the beginning.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play_button_selector);
            } else if (playing) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
                mediaPlayer.setVolume(currentVolume, currentVolume);
                playButton.setImageResource(R.drawable.pause_button_selector);
                updateProgress();
            } else {
                startPlayback(src);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /*
     * remove the selected recording from the database and reload the list.
     */
    private void reloadRecordings() {
        // Example: record id 42 gives the clause " id = 42", which deletes that row from
        // voiceRecordTable.
        CallRecord currentPlayingRecord = (CallRecord) listView.getAdapter().getItem(
                selectedPosition);
        String queryString = " id = " + currentPlayingRecord.getId();
        recordingStore.delete("voiceRecordTable", queryString, null);
        // The old list is emptied, then the field points at a fresh query result, and a new
        // adapter replaces the old one.
        RecordStore.records.clear();
        RecordStore.records = recordingStore.getRecordsByNumber(phoneNumber);

        RecordingListAdapter adapter = new RecordingListAdapter(getApplicationContext(), RecordStore.records, this);
        listView.setAdapter(adapter);
    }

    /*
     * Start play back of current selected recording.
     */
    private void startPlayback(String src) {

        // The player is reset and prepared again, so playback restarts from zero. The seek maximum
        // is set after the try block even if preparing failed.
        seekBar.setProgress(0);
        mediaPlayer.stop();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(src);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        seekBar.setMax(mediaPlayer.getDuration());
        playButton.setImageResource(R.drawable.pause_button_selector);
        updateProgress();
        playing = true;
    }
    /*
     * show playback layout
     */
    private void playSelected() {
        // The player layout is shown and the dialog dismissed even when the file is missing; only
        // the toast differs.
        mediaPlayerLayout.setVisibility(View.VISIBLE);
        CallRecord currentPlayingRecord = RecordStore.records.get(selectedPosition);
        
        File file = new File(currentPlayingRecord.getUri());
        if (file.exists()) {
        	play(currentPlayingRecord.getUri());
        } else {
        	Toast.makeText(this, R.string.sorry_file_not_available_on_your_sd_card, Toast.LENGTH_SHORT).show();
        }
        contextDialog.dismiss();
    }
    
    public void updateProgress() {
        // Removing first keeps at most one pending progress callback however often this is called;
        // the next one runs in 1000 ms.
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        seekBar.setOnSeekBarChangeListener(seekListener);
        handler.postDelayed(progressUpdater, 1000);
    }
    
    /**
     * Loads the contact photo by phone number off the UI thread. The image is set in onPostExecute
     * only when a photo was found, so the layout's default image stays otherwise.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, Void>{

		Drawable photo;

		@Override
		protected Void doInBackground(Void... params) {
			return loadPhoto(params);
		}
		protected Void loadPhoto(Void... params) {
			photo = photoLoader.loadPhotoByNumber(phoneNumber);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showPhoto(result);
		}
		protected void showPhoto(Void result) {
			if (photo != null)
			{
				contactImageView.setImageDrawable(photo);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}
		protected void onProgress(Void... values) {
		}

		@Override
		protected void onPreExecute() {
		}
    }

	/**
	 * Deletes the recording of the row whose delete icon was tapped.
	 */
	@Override
	public void onSelected(int position) {
		selectedPosition = position;
		deleteRecording();
	}
	
	@Override
	public void onBackPressed() {
		if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Both ids belong to icons in the context dialog built in onCreate.
		switch (v.getId()) {
        case R.id.imageview_play:
        	playSelected();
            break;
        case R.id.imageview_delete:
        	deleteRecording();
            break;
        default:
        	
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_recording_list);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			// Missing extras leave these null. A null phoneNumber leaves the record list empty.
			phoneNumber = intent.getStringExtra("phoneNumber");
			contactName = intent.getStringExtra("name");
            location = intent.getStringExtra("location");
		}
		
		photoLoader = new ContactImageLoader(getApplicationContext(), getResources().getDrawable(R.drawable.ic_defaultuser));
    	contactNameView = (TextView) findViewById(R.id.txtContactName);
    	contactNumberView	= (TextView) findViewById(R.id.txtContactNumber);
        contactLocationView = (TextView) findViewById(R.id.txtContactLocation);
    	contactImageView = (ImageView) findViewById(R.id.user_image);
    	mediaPlayerLayout = (RelativeLayout) findViewById(R.id.linearMediaPlayer);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
 		playButton = (ImageButton) findViewById(R.id.imageButton_play);
        seekBar = (SeekBar) findViewById(R.id.seekBarSound);
 		nameView = (TextView) findViewById(R.id.textViewName);
                numberView = (TextView) findViewById(R.id.textViewNumber);
                endTimeView = (TextView) findViewById(R.id.textViewEndTime);
                startTimeView = (TextView) findViewById(R.id.textViewStartTime);
                photoView = (ImageView) findViewById(R.id.imageViewPic);
                listView = (ListView) findViewById(R.id.listView1);
                
                recordingStore = DatabaseHandler.getInstance(this);
                
                listView.setOnItemClickListener(this);
                contextDialog = new Dialog(this);
                contextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                contextDialog.setContentView(R.layout.context_layout);
                contextDialog.setCancelable(true);
                
                ImageView play = (ImageView) contextDialog.findViewById(R.id.imageview_play);
                ImageView delete = (ImageView) contextDialog.findViewById(R.id.imageview_delete);
                
                delete.setOnClickListener(this);
                play.setOnClickListener(this);
                
                // Clears the shared list so records from an earlier contact never show for this
                // one.
                RecordStore.records.clear();
                
                if (phoneNumber != null) {
                    RecordStore.records = recordingStore.getRecordsByNumber(phoneNumber);
                    Log.e("Recorded file list", "" + RecordStore.records.size());
                }
                
                emptyMessageView = (TextView) findViewById(R.id.textView_msg);
                if (RecordStore.records.isEmpty()) {
                    emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    emptyMessageView.setVisibility(View.GONE);
                }
                
                new PhotoLoadTask().execute();
        
            contactNameView.setText(contactName);    	
			contactNumberView.setText(phoneNumber);
            contactLocationView.setText(location);
			// With no records the adapter stays null, and setAdapter(null) leaves the list blank
			// behind the empty message.
			if(RecordStore.records.size() > 0)
				recordingAdapter = new RecordingListAdapter(getApplicationContext(), RecordStore.records, this);
			listView.setAdapter(recordingAdapter);
			
			if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A row tap plays at once, without the context dialog.
    	selectedPosition = position;
        playSelected();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The photo loader is stopped and the pending progress runnable removed before the player
		// is released, so no tick touches a released player.
		photoLoader.quit();
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
}
