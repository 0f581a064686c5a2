/*
 * Checks the library's base activity by building `MainActivity`, with each test choosing how far
 * to drive the lifecycle: most call `setup`, while the ad test stops at create to see the banner
 * before resume. Menu items are clicked through the shadow. The share intent is fetched by
 * reflection from the support library's chooser model. The shared interstitial is read from the
 * static field of `Ads`. The `@After` hook destroys the activity unless a test already did.
 */
package com.utils.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.mivario.cigarette.smoke.MainActivity;
import com.utils.library.ads.Ads;
import com.utils.library.sounds.buttons.ExampleSoundsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The base activity's jobs, through the app's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SimpleActivityTest {
	/**
	 * The activity is built but not created here, so each test picks its lifecycle steps.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	/**
	 * `get` returns the instance before `onCreate`, and it stays the same object through the later
	 * steps.
	 */
	private final MainActivity activity = controller.get();

	@After
	public void finish() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private Toolbar actionBar() {
		return (Toolbar) activity.findViewById(R.id.action_bar);
	}

	@Test
	public void contentViewIsTheSubclassLayoutElseSoundsWithTheOverflowMenuForcedOn() {
		controller.setup();
		assertNotNull(activity.findViewById(R.id.imgCigarette));
		// `sHasPermanentMenuKey` being false makes the overflow menu show even where a hardware
		// menu key exists.
		assertFalse((Boolean) ReflectionHelpers.getField(ViewConfiguration.get(activity), "sHasPermanentMenuKey"));
		// A subclass that sets no layout of its own gets the soundboard grid.
		ActivityController<ExampleSoundsActivity> example = Robolectric.buildActivity(ExampleSoundsActivity.class).setup();
		assertNotNull(example.get().findViewById(R.id.gridview1));
		example.pause().stop().destroy();
	}

	@Test
	public void shareCarriesTheSubjectAndBody() throws Exception {
		controller.setup();
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
				actionBar().getMenu().findItem(R.id.menu_item_share));
		assertNotNull(provider);
		// The model keyed by the default history file holds the intent the provider was given.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
				ClassParameter.from(Context.class, activity),
				ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateAndMoreAppsOpenTheirLinksAndNoAppToOpenThemIsHandled() {
		controller.setup();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rateApp));
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate link is the string resource followed by the package name.
		assertEquals(Uri.parse(activity.getString(R.string.rate_app_link) + "com.mivario.cigarette.smoke"), rate.getData());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreApps));
		assertEquals(Uri.parse(activity.getString(R.string.more_apps_link)), shadowOf(activity).getNextStartedActivity().getData());

		// With `checkActivities` on, starting an intent that no activity resolves throws. The
		// click must still return true and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rateApp));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuKeyOpensTheOptionsMenuAndOtherKeysFallBack() {
		controller.setup();
		View decor = activity.getWindow().getDecorView();
		// The down is dispatched first, as a device would, before the up that opens the menu.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		// Showing the overflow is posted, so the looper runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(actionBar().isOverflowMenuShowing());
		// Keys other than menu and back fall through to the default handling, which returns false
		// for A.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void backFinishes() {
		controller.setup();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerHidesOnANetworkErrorAndShowsOnResumeAndOneInterstitialIsShared() {
		// Only create runs here: the banner's first load gets the stub's network error, which
		// hides it.
		controller.create();
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.pnlAds);
		assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
		// Resume shows the banner again even though no ad loaded.
		controller.start().resume();
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());

		InterstitialAd interstitial = ReflectionHelpers.getStaticField(Ads.class, "interstitialAd");
		// intersticial_id is empty: the banner's unit id is used
		assertEquals(activity.getString(R.string.banner_id), interstitial.getAdUnitId());
		// The stub never loads an interstitial, so showing it reports false.
		activity.prepareIntersticial();
		assertFalse(activity.showIntersticialAds());
		// The failed interstitial adds no view to the ad panel, which still holds only the banner.
		assertEquals(1, ads.getChildCount());
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		// A second activity reuses the static interstitial instead of creating its own.
		assertSame(interstitial, ReflectionHelpers.getStaticField(Ads.class, "interstitialAd"));
		second.pause().stop().destroy();
	}
}
