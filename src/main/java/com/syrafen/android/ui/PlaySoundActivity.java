/*
 * Streams the user's sounds one after another from the list APIClient returns, with a turning
 * vinyl image and a seek bar. getListSound fetches a JSONArray, and playSound takes the entry at
 * index counter, reads its url and share_url, and prepares a MediaPlayer asynchronously.
 * onPrepared starts the player and a 100 ms handler loop that updates the time labels and the bar.
 * next and previous move counter and replace the player, and onCompletion calls next, so playback
 * walks the list until the index leaves its range.
 */
package com.syrafen.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrafen.android.R;
import com.syrafen.android.api.APIClient;
import com.syrafen.android.api.APIResult;
import com.syrafen.android.util.CircularAnimation;
import com.syrafen.android.util.TimeUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySoundActivity extends Activity implements MediaPlayer.OnCompletionListener,SeekBar.OnSeekBarChangeListener {
	private TextView last, remain;
	private ImageView state;
	private Handler mHandler;	
	private MediaPlayer mediaPlayer;
	private CircularAnimation animation;
	/**
	 * Static, so every instance of this screen shares it and reopening the screen keeps the last
	 * index.
	 */
	private static int counter = 0;
	private String url, shareUrl;
	/**
	 * stopPlay uses this to choose between pausing and resuming.
	 */
	private boolean playing;
	private JSONArray sounds;
	private APIClient apiClient;
	private SeekBar seekBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);

		last = (TextView)findViewById(R.id.last);
		remain = (TextView)findViewById(R.id.remain);
		state = (ImageView)findViewById(R.id.state);  
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		apiClient = APIClient.getInstance(this);

		mHandler = new Handler();

		url = "";
		shareUrl = "";
		getListSound();

		// onStopTrackingTouch seeks to the share of the clip that the bar shows.
		seekBar.setOnSeekBarChangeListener(this);


		ImageView vinyl = (ImageView)findViewById(R.id.vinyl);
		// One full turn about its own centre every 9000 ms, repeated; it starts paused and
		// onPrepared resumes it.
		animation = new CircularAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(9000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(false);				
		vinyl.setAnimation(animation);
		animation.pause();
	}

	private void getListSound(){
		final ProgressDialog pd = new ProgressDialog(PlaySoundActivity.this);
		pd.setMessage("getting files ...");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		apiClient.getListSound(new APIResult() {
			@Override
			public void success(JSONObject result) {
				pd.dismiss();
			}

			@Override
			public void fail(JSONObject result) {
				Toast.makeText(PlaySoundActivity.this, "Problem on internet connection", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

			@Override
			public void success(JSONArray result) {
				// An empty array gives a toast and plays nothing; otherwise playback starts at the
				// current counter.
				sounds = result;
				Log.d("sounds",""+ sounds);
				if (sounds.length()==0)
					Toast.makeText(PlaySoundActivity.this, "No sound files found", Toast.LENGTH_SHORT).show();
				else
					playSound();

				pd.dismiss();
			}

			@Override
			public void fail(JSONArray result) {
				Toast.makeText(PlaySoundActivity.this, "Problem on internet connection", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

			@Override
			public void onProgress(int result) {

			}
		});

	}


	private void playSound(){

		// An index out of range, such as -1 after previous on the first entry or the length after
		// next on the last, plays nothing, and the player stays null.
		if (sounds!=null && counter<sounds.length() && counter>=0){
			try {
				
				url = sounds.getJSONObject(counter).getString("url");
				shareUrl = sounds.getJSONObject(counter).getString("share_url");
				Log.d("url is ", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this); 
			try {			          
				mediaPlayer.setDataSource(url);
				// The stream is prepared off the main thread, and the screen shows playing only
				// once it starts.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						playing = true;	
						mediaPlayer.start();		    	
						int duration = mediaPlayer.getDuration();
						seekBar.setMax(duration);
						Log.d("duration ",".."+duration);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						updateProgressBar();
						state.setImageResource(R.drawable.stop);
						animation.resume();
					}
				});
				mediaPlayer.prepareAsync(); 

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("error message", e.getMessage());
			} 
		}


	}



	/**
	 * The first update comes 100 ms later; mUpdateTimeTask then reposts itself until
	 * removeCallbacks is called in stopMediaPlayer or on a seek touch.
	 */
	public  void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}


	public void share(View v){
		pauseMediaPlayer();
		Intent sendIntent = new Intent(this, ShareActivity.class);
		sendIntent.putExtra("url", shareUrl);
		startActivity(sendIntent);
	}


	public void filter(View v){
		pauseMediaPlayer();
		Intent i = new Intent(this, FiltersActivity.class);
		startActivity(i);

	}


	private void stopMediaPlayer() {
		if (mediaPlayer != null)
		{
			try
			{
				// The update loop is removed before release, so mUpdateTimeTask never reads a
				// released player.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mediaPlayer.stop();
				mediaPlayer.release();
				// A released player is dropped, so nothing calls it again.
				mediaPlayer = null;
				state.setImageResource(R.drawable.play);
				animation.pause();
				playing = false;
			}
			catch (Exception e) {            }
		}
	} 

	/**
	 * The player is kept rather than released, so stopPlay can resume it.
	 */
	private void pauseMediaPlayer() {
		if (mediaPlayer != null)
		{
			try
			{
				state.setImageResource(R.drawable.play);
				animation.pause();
				playing = false;				
				mediaPlayer.pause();
			}
			catch (Exception e) {            }
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		// Also when the screen goes other than by back, for example on rotation.
		stopMediaPlayer();
		super.onDestroy();
	}

	public void next(View v){
		// The index moves first, then the old player is released, then playSound builds a player
		// for the new index.
		counter++;
		stopMediaPlayer();
		playSound();
	}

	public void previous(View v){
		counter--;
		stopMediaPlayer();
		playSound();
	}


	public void stopPlay(View v) {

		try {
			// Taps do nothing once the list has run out and the player is null.
			if (sounds!=null && mediaPlayer != null) {
				if (sounds.length()>0){
					if (playing) {
						state.setImageResource(R.drawable.play);
						playing = false;				
						mediaPlayer.pause();
						animation.pause();
					} else {
						state.setImageResource(R.drawable.stop);
						playing = true;
						mediaPlayer.start();
						animation.resume();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state.setImageResource(R.drawable.play);
		animation.pause();
		playing = false;
		// Advances on its own; past the last entry playSound finds counter out of range and stops.
		next(null);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();

			remain.setText(TimeUtilities.milliSecondsToTimer(totalDuration) + " sec.");
			last.setText(TimeUtilities.milliSecondsToTimer(currentDuration) + " sec.");
			
			// A percentage from 0 to 100, the same range as the bar's final max.
			int progress = TimeUtilities.getProgressPercentage(currentDuration, totalDuration);            
			seekBar.setProgress(progress);
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Updates stop while the thumb is dragged, so the loop does not move it back.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// No player is there before the first entry loads or after the last one ends.
		if (mediaPlayer == null)
			return;
		int totalDuration = mediaPlayer.getDuration();
		int currentPosition = TimeUtilities.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mediaPlayer.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();

	}



}
