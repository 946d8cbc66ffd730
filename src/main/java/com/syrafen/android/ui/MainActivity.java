/*
 * Records up to 45 seconds of audio and drives which of the record, play, upload, share and remove
 * buttons are shown or enabled. Pressing record builds a new CDrawer view in the frame and a new
 * CSampler (startRun, then run), waits in sample until both report dead, restarts them, and starts
 * a 45000 ms CounterClass countdown. stopRecording is reached by a second press or by the
 * countdown ending; it stops the sampler and draw thread and enables playback. play reads
 * outputFile with a MediaPlayer, and upload posts the same file through APIClient and stores the
 * URLs that share and remove later use.
 */
package com.syrafen.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrafen.android.R;
import com.syrafen.android.api.APIClient;
import com.syrafen.android.api.APIResult;
import com.syrafen.android.util.CDrawer;
import com.syrafen.android.util.CSampler;
import com.syrafen.android.util.CircularSeekBar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private CounterClass counter;
	private TextView timer, header;
	private ImageView share, record, play, remove, upload;
	private FrameLayout frame;
	private APIClient apiClient;
	private CSampler sampler;
	private CircularSeekBar bar;
	/**
	 * True from the start of a recording until stopRecording; record uses it to choose between
	 * starting and stopping.
	 */
	private boolean recording;
	private MediaPlayer mediaPlayer;
	private CDrawer mdrawer;
	private CDrawer.CDrawThread mDrawThread;
	/**
	 * shareUrl and removeUrl stay null until an upload succeeds; outputFile is set once in
	 * onCreate and is the file that play and upload read and removeFile deletes.
	 */
	private String shareUrl, removeUrl, outputFile;	
	/**
	 * sample restarts the drawer only while this is false.
	 */
	private boolean m_bStart = false;
	private View waves;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		header = (TextView) findViewById(R.id.header);
		timer = (TextView) findViewById(R.id.timer);
		share = (ImageView) findViewById(R.id.share);
		upload = (ImageView) findViewById(R.id.upload);
		remove = (ImageView) findViewById(R.id.remove);
		record = (ImageView) findViewById(R.id.record);
		play = (ImageView) findViewById(R.id.play);
		frame = (FrameLayout) findViewById(R.id.frame);
		waves = findViewById(R.id.waves);
		recording = false;
		header.setText("Record");
		
		// removeFile also deletes this same path with .raw in place of .wav.
		outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record.wav";
		bar = (CircularSeekBar) findViewById(R.id.progress);
		bar.setProgress(0);
		// 45000 matches the CounterClass length in record, and onTick sets progress to the
		// milliseconds left, so the bar starts full and empties as the 45 seconds run out.
		bar.setMax(45000);
		bar.setEnabled(false);
		// Disabled with an invisible pointer, the bar only displays the countdown.
		bar.setPointerAlpha(0);
		bar.setCircleProgressColor(getResources().getColor(R.color.light_blue));
		apiClient = APIClient.getInstance(this);

		play.setEnabled(false);
		play.setAlpha(0.5f);
		record.setEnabled(true);
		apiClient.getToken();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back deletes the recording and its .raw file.
		removeFile();
	}

	protected void onPause() {
		Log.d("on pause", "pause");
		try {
			// sampler and mDrawThread are null until the first recording starts, so pausing before
			// then throws inside this try and is only printed.
			sampler.SetRun(false);
			mDrawThread.setRun(false);
			sampler.SetSleeping(true);
			mDrawThread.SetSleeping(true);
			m_bStart= false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {	
		super.onRestart();
	}

	private void sample() {
		try {
			Log.d("on sample", "sample");
			int waitCount = 0;
			// Waits in half-second steps until both the sampler and the drawer report dead. After
			// more than four waits, about 2.5 seconds, the draw thread is marked dead so the
			// drawer side cannot keep the loop going, while the loop still waits on the sampler.
			while (!sampler.GetDead2() || !mdrawer.GetDead2()) 
			{
				try 
				{
					Thread.sleep(500);
					System.out.println("Hang on..");
					waitCount++;
					// The drawer is asked to stop again on each pass while it is still alive.
					if (!mdrawer.GetDead2()) {
						mdrawer.SetRun(false);
					}
					if (waitCount > 4) {
						mDrawThread.SetDead2(true);
					}			
				} 
				catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println(sampler.GetDead2() + ", " + mdrawer.GetDead2());
			// The restart happens only after both are dead; clearing the sleeping flags afterwards
			// lets both threads resume.
			sampler.Restart();
			if (!m_bStart) {
				mdrawer.Restart(true);
			}
			sampler.SetSleeping(false);
			mDrawThread.SetSleeping(false);
			m_bStart = false;
		} catch (Exception e) {
		}
	}

	// hands sampled audio data to the drawing thread
	public void setBuffer(short[] theData) {
		Log.d("on set buffer", "test");
		// The thread is fetched again on every buffer because each recording replaces mdrawer with
		// a new view.
		mDrawThread = mdrawer.getThread();
		mDrawThread.setBuffer(theData);
	}

	private void startRun() {
		Log.d("on start run", "test");
		// One new CDrawer per recording; stopRecording removes it from the frame and shows the
		// waves view again.
		mdrawer = new CDrawer(this);
		mdrawer.setSoundEffectsEnabled(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mdrawer.setLayoutParams(params);
		frame.addView(mdrawer);
		waves.setVisibility(View.GONE);
		run();
	}

	public void run() {
		Log.d("on run", "running");
		try {
			// Each run has a new drawer, so its thread is taken every time.
			mDrawThread = mdrawer.getThread();
			// A new sampler is made for each run. A failed Init is only logged, and then recording
			// and sampling are not started.
			sampler = new CSampler(this);		    

			if (sampler != null) {
				try {
					sampler.Init();
					sampler.StartRecording();
					sampler.StartSampling();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			Log.e("Main_Run", "NullPointer: " + e.getMessage());
		}
	}

	public void share(View v) {
		Intent sendIntent = new Intent(this, ShareActivity.class);
		sendIntent.putExtra("url", shareUrl);
		startActivity(sendIntent);
	}

	public void play(View v) {
		// A tap while playing stops playback; any other tap releases an old player and prepares a
		// new one synchronously from outputFile.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			play.setImageResource(R.drawable.play);
		} else {
			try {
				if (mediaPlayer != null) {mediaPlayer.release();}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(outputFile);    
				mediaPlayer.prepare();
				mediaPlayer.start();
				play.setImageResource(R.drawable.stop);
				// When playback ends, record is enabled again and the icon goes back to play.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						record.setEnabled(true);
						play.setImageResource(R.drawable.play);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void record(View v) {

		// startRun must come before sample, because sample reads the sampler and drawer that run
		// creates.
		if (!recording) {
			share.setVisibility(View.GONE);
			remove.setVisibility(View.GONE);
			upload.setVisibility(View.GONE);
			play.setEnabled(false);
			play.setAlpha(0.5f);
			play.setImageResource(R.drawable.play);
			recording = true;
			startRun();
			sample();
			// 45000 ms with a 1000 ms tick: onTick fires about once a second, and onFinish calls
			// stopRecording at zero.
			counter = new CounterClass(45000, 1000);
			record.setImageResource(R.drawable.recording);
			header.setText("Recording");
			counter.start();
			timer.setText("00:45");
			// Playback that is still running from an earlier take is stopped.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} else {							
			stopRecording();
		}		
	}

	public void list(View v) {
		Intent i = new Intent(this, PlaySoundActivity.class);
		startActivity(i);
	}

	public void remove(View v) {

		final Dialog popupdialog = new Dialog(MainActivity.this,
				R.style.DialogSlideAnim);
		popupdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.delete_option, null);

		TextView remove = (TextView) layout.findViewById(R.id.remove);
		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupdialog != null && popupdialog.isShowing()) {
					popupdialog.dismiss();
					// The delete request runs in doInBackground off the main thread; its boolean
					// result is read in onPostExecute, on the main thread, to choose the toast.
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						ProgressDialog pd = new ProgressDialog(MainActivity.this);
						boolean response;
						protected void onPreExecute() {
							pd.setMessage("removing...");
							pd.setIndeterminate(true);
							pd.setCancelable(true);
							pd.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							response = apiClient.deleteUrl(removeUrl);
							return null;
						}

						protected void onPostExecute(Void result) {
							try {
								pd.dismiss();
							} catch (Exception e) {
							}

							if (response)
								Toast.makeText(MainActivity.this,
										"Removed successfully",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(MainActivity.this,
										"Problem on internet connection",
										Toast.LENGTH_SHORT).show();

						}
					};
					task.execute((Void[]) null);
				}
			}
		});

		TextView link = (TextView) layout.findViewById(R.id.link);
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupdialog != null && popupdialog.isShowing()) {
					popupdialog.dismiss();
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies removeUrl, which stays null until an upload has succeeded.
					ClipData clip = ClipData.newPlainText("label", removeUrl);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(MainActivity.this,
							"Delete url copied to clipboard",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		popupdialog.setContentView(layout);
		popupdialog.show();

	}

	private void stopRecording() {
		// The guard makes a second call, from the button or from onFinish, do nothing.
		if (recording) {
			m_bStart = false;
			recording = false;
			record.setImageResource(R.drawable.not_recording);
			header.setText("Record");
			timer.setText("00:45");
			bar.setProgress(0);
			bar.setMax(45000);
			if (counter != null) {counter.cancel();}
			sampler.SetRun(false);
			mDrawThread.setRun(false);
			sampler.SetSleeping(true);
			mDrawThread.SetSleeping(true);
			m_bStart= false;
			play.setEnabled(true);
			play.setAlpha(1f);
			record.setEnabled(true);					
			// Recording stops only after sampling and drawing have been told to stop and sleep;
			// upload is then offered for the new file.
			sampler.StopRecording();
			upload.setVisibility(View.VISIBLE);
			// The next record call builds a new drawer, so this one is dropped from the frame.
			frame.removeView(mdrawer);
			waves.setVisibility(View.VISIBLE);
		}
	}


	public void upload(View v) {

		final ProgressDialog pd = new ProgressDialog(MainActivity.this);
		pd.setMessage("uploading...");
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();

		// The JSONObject success callback carries share_url and browser_delete_url; each of the
		// four result callbacks dismisses the progress dialog.
		apiClient.postSound(outputFile, new APIResult() {
			@Override
			public void success(JSONObject result) {
				try {
					// If a key is missing, the exception is only printed, and the share and remove
					// buttons stay hidden.
					shareUrl = result.getString("share_url");
					removeUrl = result.getString("browser_delete_url");
					share.setVisibility(View.VISIBLE);
					remove.setVisibility(View.VISIBLE);
					upload.setVisibility(View.GONE);

					Toast.makeText(MainActivity.this, "Uploaded successfully",
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pd.dismiss();
			}

			@Override
			public void fail(JSONObject result) {
				Toast.makeText(MainActivity.this,
						"Problem on internet connection", Toast.LENGTH_SHORT)
						.show();
				pd.dismiss();
			}

			@Override
			public void success(JSONArray result) {
				pd.dismiss();
			}

			@Override
			public void fail(JSONArray result) {
				pd.dismiss();

			}

			@Override
			public void onProgress(int result) {

			}
		});

	}

	public class CounterClass extends CountDownTimer {

		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timer.setText("00:00");
			stopRecording();
		}
		/**
		 * Two-digit seconds: 7 gives "07" and 12 gives "12".
		 */
		private String pad(long c) {
			return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors, so 44999 ms left shows " - 00:44".
			timer.setText(" - 00:" + pad(millisUntilFinished / 1000));
			bar.setProgress((int)millisUntilFinished);
		}

	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {mediaPlayer.release();}
		super.onDestroy();
	}

	private void removeFile() {
		Log.d("on remove file", "test");
		try {
			File file = new File(outputFile);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		try {
			// record.wav becomes record.raw; each delete sits in its own try, so an exception on
			// the first still lets the second run.
			File file = new File(outputFile.replace(".wav", ".raw"));
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
