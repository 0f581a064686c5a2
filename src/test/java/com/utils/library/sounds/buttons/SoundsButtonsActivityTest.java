/*
 * Exercises `ExampleSoundsActivity`, whose grid holds one button per raw sound. The `@Before` hook
 * gives every media source a length of 500 ms, registers the in-memory media provider for ringtone
 * writes and sets the activity up. Tests tap or long-press grid cells and drive the volume bar,
 * icon and keys. They read the state back through the adapter's `Button` objects, background
 * resource ids, the audio manager, toasts and the content resolver.
 */
package com.utils.library.sounds.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.utils.library.R;

import device.MediaStoreProvider;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The soundboard's jobs, through its example. */
@RunWith(RobolectricTestRunner.class)
public class SoundsButtonsActivityTest {
	private ActivityController<ExampleSoundsActivity> controller;
	private ExampleSoundsActivity activity;
	private GridView grid;
	private ButtonAdapter adapter;
	private AudioManager audio;

	@Before
	public void start() {
		// Every sound lasts 500 ms with no preparation delay, so idling 600 ms plays one to its
		// end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The set-as actions query and insert media rows through this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		controller = Robolectric.buildActivity(ExampleSoundsActivity.class).setup();
		activity = controller.get();
		grid = (GridView) activity.findViewById(R.id.gridview1);
		adapter = (ButtonAdapter) grid.getAdapter();
		audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
	}

	@After
	public void finish() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Finds the cell by sound id, so the tests don't depend on the order the grid lists sounds in.
	 * A missing sound fails the test.
	 */
	private int position(int sound) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getButton(i).getSound() == sound) {
				return i;
			}
		}
		throw new AssertionError("no button for " + sound);
	}

	private void tap(int position) {
		// The click goes through the grid's item listener with the child at that position, as a
		// touch would.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	private static int shown(ImageView image) {
		// Button images are set as backgrounds, so the background's resource id tells which image
		// is showing.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	/** Long-presses a button and picks an item of the context menu that opens. */
	private void setAs(int position, int item) {
		// The long press opens an `AlertDialog` with a three-item list. The tests use index 0 for
		// ringtone, 1 for notification and 2 for alarm.
		grid.getChildAt(position).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(null, item, item);
	}

	@Test
	public void gridHasOneButtonPerSoundButGtmAnalyticsNamedFromTheResource() {
		// The two raw sounds, `dog_bark` and `cat_meow`, give two cells.
		assertEquals(2, grid.getChildCount());
		TextView name = (TextView) grid.getChildAt(position(R.raw.dog_bark)).findViewById(R.id.txt_item);
		// The name comes from the resource name: underscores become spaces, each word is
		// capitalised and a space leads, so `dog_bark` gives " Dog Bark".
		assertEquals(" Dog Bark", name.getText().toString());
		assertEquals(" Cat Meow", adapter.getButton(position(R.raw.cat_meow)).getName());
		assertEquals(R.drawable.btn_unpressed, shown(adapter.getButton(0).getImageView()));
	}

	@Test
	public void aTapPlaysATapOnAPlayingButtonStopsAndTheEndOrAPauseUnpressesTillTheNextTap() {
		Button dog = adapter.getButton(position(R.raw.dog_bark));
		tap(position(R.raw.dog_bark));
		assertTrue(dog.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_pressed, shown(dog.getImageView()));
		tap(position(R.raw.dog_bark));
		// A tap on a playing button releases its player, leaving null, and shows the unpressed
		// image.
		assertNull(dog.getMediaPlayer());
		assertEquals(R.drawable.btn_unpressed, shown(dog.getImageView()));

		tap(position(R.raw.dog_bark));
		// 600 ms passes the 500 ms length, so the completion fires and `onCompletion` unpresses
		// the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(dog.isPress());
		assertEquals(R.drawable.btn_unpressed, shown(dog.getImageView()));
		tap(position(R.raw.dog_bark));
		assertTrue(dog.getMediaPlayer().isPlaying());
		// as on a device, a stopped player can't start again
		shadowOf(dog.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		// Pausing releases the player and unpresses the button. With `EMULATE` set, restarting a
		// stopped player would fail, so the play after resume shows that a new player is made.
		controller.pause();
		assertNull(dog.getMediaPlayer());
		assertFalse(dog.isPress());
		assertEquals(R.drawable.btn_unpressed, shown(dog.getImageView()));
		controller.resume();
		tap(position(R.raw.dog_bark));
		assertTrue(dog.getMediaPlayer().isPlaying());
	}

	@Test
	public void theBarSetsTheMusicVolumeAndTheIconMutesAndUnmutes() {
		SeekBar bar = (SeekBar) activity.findViewById(R.id.volbar);
		ImageView icon = (ImageView) activity.findViewById(R.id.imgVol);
		// The bar's progress is the music stream's volume, so 5 on the bar sets volume 5.
		bar.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.ic_lock_ringer_on, shown(icon));
		// The first click mutes both the stream and the bar. The second restores the saved 5 to
		// both.
		icon.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.ic_lock_ringer_off, shown(icon));
		icon.performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, bar.getProgress());
		assertEquals(R.drawable.ic_lock_ringer_on, shown(icon));
	}

	@Test
	public void volumeKeysAndAChangeMadeElsewhereMoveBarAndIconTillDestroy() {
		SeekBar bar = (SeekBar) activity.findViewById(R.id.volbar);
		ImageView icon = (ImageView) activity.findViewById(R.id.imgVol);
		// From 3, volume up gives 4 on both the stream and the bar, and volume down returns the
		// bar to 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, bar.getProgress());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, bar.getProgress());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// A change made outside the activity reaches it through an observer on the music volume
		// setting. The notification is delivered on the main looper, hence the idle.
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.ic_lock_ringer_off, shown(icon));

		controller.pause().stop().destroy();
		// Destroy must have unregistered that observer.
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC)).isEmpty());
	}

	@Test
	public void aLongPressSetsTheSoundAsRingtoneThenNotification() {
		// Mounted storage lets the sound be copied to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setAs(position(R.raw.dog_bark), 0);
		assertEquals(activity.getString(R.string.lbl_notif_success), ShadowToast.getTextOfLatestToast());
		// The copy is named after the resource, with `.ogg`, under `media/audio/ringtones`.
		File copy = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/dog_bark.ogg");
		assertTrue(copy.length() > 0);
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		// The default ringtone points at the provider row, whose MIME type is `audio/ogg`.
		assertEquals("audio/ogg", activity.getContentResolver().getType(ringtone));

		// already registered: the same media row becomes the notification sound
		setAs(position(R.raw.dog_bark), 1);
		// The lookup by `_data` finds the row the first set inserted, so both defaults share one
		// uri.
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void withStorageNotMountedNothingIsWrittenAndAToastSaysWhy() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		setAs(position(R.raw.cat_meow), 2);
		// Two toasts show: the storage message first, then the error label, which is the latest.
		assertTrue(ShadowToast.showedToast("This Application needs a mounted external storage (sdcard)."));
		assertEquals(activity.getString(R.string.lbl_notif_error), ShadowToast.getTextOfLatestToast());
		// Nothing is copied, and the alarm default stays unset.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/cat_meow.ogg").exists());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}
}
