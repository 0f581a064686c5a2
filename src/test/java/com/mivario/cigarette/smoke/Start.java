/*
 * A single test boots the launcher activity named by the package manager, then
 * `ExampleSoundsActivity`, each through `run`. `run` sets the activity up, lets ten seconds of
 * looper time pass, draws the decor view into a bitmap, writes it as PNG and tears the activity
 * down.
 */
package com.mivario.cigarette.smoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.utils.library.sounds.buttons.ExampleSoundsActivity;

import device.MediaStoreProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host here, Robolectric, as the device would: the manifest's launcher
 * activity through its lifecycle, then the soundboard example. Each screen is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The soundboard's ringtone code queries and inserts through the authority `media`.
		// Registering the provider first serves both runs.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Context context = RuntimeEnvironment.getApplication();
		// The class is taken from the manifest's launcher intent, so a change of launcher activity
		// is picked up here.
		String launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				.getComponent().getClassName();
		run(Class.forName(launcher).asSubclass(Activity.class), "target/app.png");
		run(ExampleSoundsActivity.class, "target/soundboard.png");
	}

	private static void run(Class<? extends Activity> activityClass, String png) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
		// Ten seconds of looper time lets posted work, such as animation steps, run before the
		// capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		View screen = controller.get().getWindow().getDecorView();
		// The decor view was laid out during setup, and its size sets the bitmap's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Tearing down ends this activity's work before the next run builds another.
		controller.pause().stop().destroy();
	}
}
