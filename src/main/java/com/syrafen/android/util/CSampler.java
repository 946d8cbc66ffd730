/*
 * Calls are expected in this order: Init builds the AudioRecord, StartRecording opens the file and
 * the mic, StartSampling sets run, Restart starts the thread, and SetSleeping(false) lets reads
 * begin. run must already be true when the thread starts, or the loop ends at once. StopRecording
 * clears run, waits for the thread, releases the mic, closes record.raw and writes record.wav with
 * a 44-byte header. run, sleeping and dead2 are volatile because callers and the sampling thread
 * share them.
 */
package com.syrafen.android.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.syrafen.android.ui.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads 16-bit mono PCM from the microphone on its own thread, appends it to record.raw and hands
 * each buffer to MainActivity. StopRecording writes record.wav from the raw data.
 */
public class CSampler {
	private static final int RATE = 44100;
	private final MainActivity main;
	private final File raw, wav;
	private AudioRecord ar;
	private OutputStream out;
	private Thread thread;
	private int bufferSize;
	private volatile boolean run = false, sleeping = true, dead2 = true;

	public CSampler(MainActivity main) {
		this.main = main;
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		raw = new File(dir, "record.raw");
		wav = new File(dir, "record.wav");
	}

	public void Init() throws Exception {
		bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		ar = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new IllegalStateException("AudioRecord not initialized");
		}
	}

	// Opens the mic and a fresh record.raw. Nothing is read before Restart and SetSleeping(false).
	public void StartRecording() {
		try {
			out = new FileOutputStream(raw);
			ar.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void StartSampling() {
		run = true;
	}

	// Starts the sampling thread, which waits while sleeping.
	public void Restart() {
		dead2 = false;
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (run) {
						if (sleeping) {
							Thread.sleep(10);
							continue;
						}
						// bufferSize counts bytes and each 16-bit sample takes two, hence the
						// halving. A new array each pass keeps the array already handed to main
						// from being overwritten by the next read.
						short[] buffer = new short[bufferSize / 2];
						int n = ar.read(buffer, 0, buffer.length);
						// Zero or a negative error code skips the pass rather than writing.
						if (n <= 0) {
							Thread.sleep(10);
							continue;
						}
						// Only the n samples actually read are written, in WAV's little-endian
						// order.
						ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
						bytes.asShortBuffer().put(buffer, 0, n);
						out.write(bytes.array());
						main.setBuffer(buffer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dead2 = true;
			}
		});
		thread.start();
	}

	// Stops the mic once the thread has written its last buffer, then writes record.wav.
	public void StopRecording() {
		run = false;
		try {
			if (thread != null) {
				// Joining first lets the thread finish its last write before the stream is closed.
				thread.join();
			}
			ar.stop();
			ar.release();
			out.close();
			writeWav();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeWav() throws IOException {
		// The data length goes into the header as a 32-bit int.
		int length = (int) raw.length();
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the whole file minus its first 8 bytes, 36 + length; one second of
		// audio, 88200 bytes, gives 88236.
		header.put("RIFF".getBytes()).putInt(36 + length).put("WAVE".getBytes());
		// The fmt chunk is 16 bytes long, with format 1 (PCM) and 1 channel.
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		// The byte rate is 44100 * 2 = 88200 for 16-bit mono, and each frame takes 2 bytes.
		header.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes()).putInt(length);
		OutputStream wavOut = new FileOutputStream(wav);
		InputStream in = new FileInputStream(raw);
		try {
			wavOut.write(header.array());
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0) {
				wavOut.write(chunk, 0, n);
			}
		} finally {
			in.close();
			wavOut.close();
		}
	}

	public void SetRun(boolean run) {
		this.run = run;
	}

	public void SetSleeping(boolean sleeping) {
		this.sleeping = sleeping;
	}

	public boolean GetDead2() {
		return dead2;
	}
}
