/*
 * Shows a cigarette as a 50-frame image sequence and plays a second sequence over the same image
 * whenever the microphone hears loud sound. onCreate derives both animations' timing from the
 * display refresh rate, starts the idle one and picks a working AudioRecord. onResume starts a
 * reader thread that uses ar, buffer and minSize until onPause clears the recording flag and joins
 * it.
 */
package com.mivario.cigarette.smoke;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.utils.library.SimpleActivity;

public class MainActivity extends SimpleActivity {
	private float		fps					= 1;
	private Thread		blow				= null;
	private AudioRecord	ar					= null;
	private int			minSize;
	private short[]		buffer				= null;
	private ImageView	image				= null;
	/**
	 * Written on the UI thread and read by the reader thread, so volatile makes the change visible
	 * to the loop.
	 */
	private volatile boolean	recording			= true;
	private int[]		drawableArray		= null;
	private FramesSequenceAnimation	anim			= null;
	private FramesSequenceAnimation	animBlow			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setCustomContentView( R.layout.activity_main );
		super.onCreate( savedInstanceState );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		WindowManager mWinMgr = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		Display display = mWinMgr.getDefaultDisplay();
		this.fps = display.getRefreshRate();
		this.image = (ImageView) findViewById( R.id.imgCigarette );
		this.drawableArray = new int[50];
		for (int i = 0; i < this.drawableArray.length; i++) {
			// Names are zero-padded below ten, giving cigarrete00 through cigarrete49 in order.
			drawableArray[i] = getResources().getIdentifier(
					"cigarrete" + ( i < 10 ? "0" + i : i ), "drawable", getPackageName() );
		}
		// The timing value scales with frame time: at 60 Hz, 1000/60*392 gives 6533 here and
		// 1000/60*10 gives 166 for the blow animation.
		this.anim = new FramesSequenceAnimation( image, drawableArray,
				(int) ( 1000 / fps * 392 ) );
		this.animBlow = new FramesSequenceAnimation( image, drawableArray, (int) ( 1000 / fps * 10 ) );
		this.anim.start();
		this.ar = findAudioRecord();
		if (ar != null) {
			// The buffer length equals minSize, so each read asks for the whole buffer.
			this.buffer = new short[this.minSize];
		}
	}

	@Override
	protected void onDestroy() {
		if( null != this.ar )
			this.ar.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( null != this.ar )
			this.ar.stop();
		// The read loop checks this flag once per buffer: waiting for it to end keeps onResume from
		// running a second loop beside it.
		this.recording = false;
		try {
			if( null != this.blow )
				this.blow.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		recording = true;
		// The read loop ends on pause, so each resume starts recording again on a new thread.
		if (ar != null) {
			this.blow = new Thread() {
				@Override
				public void run() {
					if (null != ar) {
						ar.startRecording();
						while (recording) {
							// Reset for each buffer read, so at most three loud samples pause the
							// loop per buffer, and the fourth ends the scan early.
							int count = 0;
							ar.read( buffer, 0, minSize );
							for (short b : buffer) {
								// a loud sample is taken as the user blowing into the microphone
								if (Math.abs( b ) > 19000) {
									animBlow.start();
									if( count == 3 ){
										count = 0;
										animBlow.stop();
										break;
									}
									count++;
									try {
										// Waits three frame periods (50 ms at 60 Hz) before
										// stopping the blow animation again.
										Thread.sleep( (int) ( ( 1000 / fps ) * 3 ) );
										animBlow.stop();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

			};
			this.blow.start();
		}
	}

	private AudioRecord findAudioRecord() {
		int mSampleRates [] = new int [] { 44100, 22050, 11025, 8000 };
		short mChannel [] = new short [] {
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.CHANNEL_IN_STEREO, };
		short mEncoding [] = new short [] {
				AudioFormat.ENCODING_PCM_16BIT,
				AudioFormat.ENCODING_PCM_8BIT };
		// Tries the highest rate first, 16-bit before 8-bit and mono before stereo; the first
		// initialized recorder wins, and minSize keeps that recorder's buffer size.
		for (int rate : mSampleRates)
			for (short encoding : mEncoding)
				for (short channel : mChannel)
					try {
						minSize = AudioRecord.getMinBufferSize(
								rate, channel, encoding);
						// Unsupported rate, channel and encoding combinations return
						// ERROR_BAD_VALUE and are skipped without creating a recorder.
						if (minSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord mAudioRec = new AudioRecord(
									MediaRecorder.AudioSource.MIC, rate, channel,
									encoding, minSize);
							if (mAudioRec.getState() == AudioRecord.STATE_INITIALIZED)
								return mAudioRec;
							// A recorder that failed to initialize is released before the next
							// combination is tried.
							mAudioRec.release();
						}
					} catch (Exception e) {
						Log.e( "Cigarrete", rate + "Exception, keep trying.", e );
					}

		// Returning null leaves buffer unset and stops onResume from starting the reader thread.
		return null;
	}
}
