/*
 * Drives `MainActivity` under Robolectric with a fake microphone. The `@Before` hook installs an
 * `AudioRecord` source that hands out the static `next` buffer once and silence after it, then
 * sets the activity up. Tests read the cigarette frame from the image's drawable resource name. To
 * check the burn they move the main looper's clock in multiples of the display refresh period. To
 * check the blow they let the real-time recorder thread read while the looper is idled. `loops`
 * counts the activity's inner-class threads, so the tests can check when the recorder thread is
 * started and ended.
 */
package com.mivario.cigarette.smoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Amplitude of a loud sample. The first blow test shows that a negative sample of the same
	 * size counts too.
	 */
	private static final short LOUD = 20000;
	/** Samples of the next buffer the microphone gives; silence after it. */
	private static volatile short[] next;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		next = null;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// The buffer is read and cleared in one pass, so it is delivered once. `next` is
				// volatile because this runs on the recorder thread while the tests set it on
				// theirs.
				short[] samples = next;
				next = null;
				// Zeroing first makes everything past the given samples silence. The given samples
				// must not be longer than `size`.
				Arrays.fill(data, offset, offset + size, (short) 0);
				if (samples != null) {
					System.arraycopy(samples, 0, data, offset, samples.length);
				}
				try {
					Thread.sleep(1); // a device's read waits for the microphone
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// `setup` takes the activity through create, start and resume, so the burn and the
		// recorder thread are already running when a test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		// Skipped when a test has already destroyed the activity.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Removes the static source, so recorders built later in this JVM don't read this fake.
		ShadowAudioRecord.clearSource();
	}

	private int frame() {
		ImageView image = (ImageView) activity.findViewById(R.id.imgCigarette);
		String name = activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
		// Frame drawables are named `cigarrete` followed by their index, so `cigarrete3` gives 3.
		return Integer.parseInt(name.substring("cigarrete".length()));
	}

	/** Runs the main looper, without moving its clock, while the recorder thread reads for a while. */
	private int frameAfter(long millis) throws InterruptedException {
		// This uses a wall-clock wait because the recorder thread runs in real time, while `idle`
		// only runs tasks already due and never moves the looper's clock.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		return frame();
	}

	private long periods(int count) {
		// Converts refresh periods to milliseconds, truncated. At 60 Hz, 392 periods give 1000 /
		// 60 × 392 ≈ 6533 ms.
		return (long) (1000 / activity.getWindowManager().getDefaultDisplay().getRefreshRate() * count);
	}

	private static long loops() {
		// Counts live threads whose class is an inner class of `MainActivity`.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(MainActivity.class.getName() + "$")).count();
	}

	private static short[] loud(int count) {
		short[] samples = new short[count];
		Arrays.fill(samples, LOUD);
		return samples;
	}

	@Test
	public void startsOnTheFirstFrameWithTheBanner() {
		assertEquals(0, frame());
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.pnlAds);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void burnsOneFrameEvery392RefreshPeriodsAndStartsAgain() {
		// Fifty steps wrap the index: steps 1 to 49 show frames 1 to 49, and the 50th gives 50 %
		// 50 = 0.
		for (int i = 1; i <= 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periods(392)));
			assertEquals(i % 50, frame());
		}
	}

	@Test
	public void aLoudSampleBlowsTheBurnOnAndSilenceDoesNot() throws InterruptedException {
		assertEquals(0, frameAfter(300));
		// Only the second sample is loud, and it is negative, so the blow reacts to magnitude.
		next = new short[] { 0, -LOUD };
		assertEquals(1, frameAfter(300));
		// the blow stopped: only the burn moves on, from the frame the blow reached
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periods(30)));
		// 30 periods are far short of the 392 a burn step needs, so the frame holds at 1.
		assertEquals(1, frame());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periods(392)));
		assertEquals(2, frame());
	}

	@Test
	public void theFourthLoudSampleOfABufferStopsTheBlow() throws InterruptedException {
		next = loud(20);
		// The blow advances in real time before it stops, so only the range of frames is fixed.
		int frame = frameAfter(1500);
		assertTrue("frame " + frame, frame >= 1 && frame <= 4);
	}

	@Test
	public void blowingWorksAgainAfterPauseAndResume() throws InterruptedException {
		controller.pause();
		// Pausing ends the recorder thread.
		assertEquals(0, loops());
		next = loud(1);
		assertEquals(0, frameAfter(200));
		assertNotNull("nothing reads the microphone while paused", next);
		controller.resume();
		// After resume, the same buffer is read and the blow moves one frame.
		assertEquals(1, frameAfter(300));
		assertEquals(1, loops());
	}

	@Test
	public void destroyStopsTheRecorderAndItsThread() {
		controller.pause().stop().destroy();
		// `ar` is the activity's recorder field, read by reflection.
		AudioRecord recorder = ReflectionHelpers.getField(activity, "ar");
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder.getRecordingState());
		assertEquals(0, loops());
	}
}
