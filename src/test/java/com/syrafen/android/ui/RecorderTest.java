/*
 * Drives MainActivity under Robolectric with a fake microphone, checking that a recording fills
 * the raw file and then becomes a WAV, that play toggles a MediaPlayer, and that back deletes both
 * files. setUp installs the microphone source and calls ApiStub.server() before the activity is
 * built. The shared counter read numbers every sample handed out, and assertWavOfMicrophone
 * compares the WAV against it, so a test resets it before recording again.
 */
package com.syrafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.syrafen.android.ApiStub;
import com.syrafen.android.R;
import com.syrafen.android.util.CDrawer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/**
	 * Index of the next fake sample; once a recording stops it is also the number of samples the
	 * WAV must hold.
	 */
	private final AtomicInteger read = new AtomicInteger();
	private final File dir = Environment.getExternalStorageDirectory();
	private final File wav = new File(dir, "record.wav"), raw = new File(dir, "record.raw");
	private MainActivity activity;
	private ImageView record, play;

	@Before
	public void setUp() {
		// a microphone: sample k is k * 331, a buffer every 5 ms
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The short cast wraps large values: sample 100 is 33100, stored as -32436, and
				// the check below applies the same cast, so they still match.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (read.getAndIncrement() * 331);
				// Sleeping 5 ms per buffer makes the raw file grow over time, so the waits on its
				// length see real progress.
				LockSupport.parkNanos(5000000);
				return size;
			}
		});
		ApiStub.server();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		record = activity.findViewById(R.id.record);
		play = activity.findViewById(R.id.play);
	}

	private void assertWavOfMicrophone() throws Exception {
		byte[] bytes = Files.readAllBytes(wav.toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		String tags = new String(bytes, 0, 4) + new String(bytes, 8, 8) + new String(bytes, 36, 4);
		assertEquals("RIFFWAVEfmt data", tags);
		// The RIFF size counts everything after the 8 bytes of "RIFF" and the size field itself.
		assertEquals(bytes.length - 8, b.getInt(4));
		// PCM, mono, 44100 Hz, 16 bits
		assertEquals("16 1 1 44100 88200 2 16", b.getInt(16) + " " + b.getShort(20) + " " + b.getShort(22)
				+ " " + b.getInt(24) + " " + b.getInt(28) + " " + b.getShort(32) + " " + b.getShort(34));
		// The data chunk holds everything after the 44-byte header, 88200 bytes per second by the
		// byte rate checked above.
		assertEquals(bytes.length - 44, b.getInt(40));
		// Each sample takes 2 bytes, so this only holds if the microphone was last read before the
		// file was finished.
		assertEquals(bytes.length - 44, read.get() * 2);
		for (int k = 0; k < read.get(); k++) assertEquals((short) (k * 331), b.getShort(44 + 2 * k));
		assertTrue(play.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.upload).getVisibility());
	}

	private void recordClip() {
		activity.record(record);
		// Waiting for raw data makes sure the second tap stops a clip that has at least one
		// buffer.
		ApiStub.await(() -> raw.length() > 0);
		activity.record(record);
	}

	@Test
	public void recordWritesMicrophoneToWavTillTapOrCountdown() throws Exception {
		FrameLayout frame = activity.findViewById(R.id.frame);
		TextView timer = activity.findViewById(R.id.timer);
		activity.record(record);
		assertTrue(raw.exists());
		assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof CDrawer);
		assertEquals(View.GONE, activity.findViewById(R.id.waves).getVisibility());
		// Advancing the main looper one second takes the countdown from 45 to 44.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(" - 00:44", timer.getText().toString());
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Drawing the progress view lets the shadow canvas record its arc: 360 * 44 / 45 = 352
		// degrees.
		activity.findViewById(R.id.progress).draw(canvas);
		// the arc shows the 44 s left of 45
		assertEquals(352f, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01f);
		// 40000 bytes is 20000 samples, about 0.45 s at 44100 Hz.
		ApiStub.await(() -> raw.length() > 40000);
		activity.record(record);
		assertWavOfMicrophone();
		assertFalse(frame.getChildAt(frame.getChildCount() - 1) instanceof CDrawer);

		// Restarts sample numbering so the next WAV can be checked from sample 0.
		read.set(0);
		activity.record(record);
		ApiStub.await(() -> raw.length() > 40000);
		// Forty-five seconds runs the countdown out, so this clip must end and be written without
		// a second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertWavOfMicrophone();
		// a clip stopped before its first buffer stops its own waveform thread
		activity.record(record);
		CDrawer drawer = (CDrawer) frame.getChildAt(frame.getChildCount() - 1);
		activity.record(record);
		ApiStub.await(() -> !drawer.getThread().isAlive());
	}

	@Test
	public void playPlaysRecordingTillTappedAgain() {
		recordClip();
		List<MediaPlayer> players = new ArrayList<>();
		// Captures every MediaPlayer the activity creates, so players.get(0) is the one play made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		DataSource source = DataSource.toDataSource(wav.getAbsolutePath());
		// Registers the WAV path as a 2000 ms source with no preparation delay, so the shadow
		// player can start it.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity.play(play);
		assertEquals(source, shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
		assertEquals(R.drawable.stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		activity.play(play);
		assertFalse(players.get(0).isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backDeletesWavAndRaw() {
		recordClip();
		assertTrue(wav.exists() && raw.exists());
		activity.onBackPressed();
		assertFalse(wav.exists() || raw.exists());
	}
}
