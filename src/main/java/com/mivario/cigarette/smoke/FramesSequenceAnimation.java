/*
 * Steps the image through `frames` by a `Runnable` that reposts itself: `start` posts it once,
 * each run reads the frame index from the image's tag, shows the next frame and reposts, and
 * `stop` clears the flag and removes the pending post. `start`, `stop` and `run` share `running`
 * under the instance lock.
 */
package com.mivario.cigarette.smoke;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Steps an ImageView through frames on the main thread, one every frameDelayMillis, from the first
 * again after the last. The position is kept on the image, so animations sharing an image go on
 * from the frame it shows.
 */
public class FramesSequenceAnimation {
	private final ImageView	image;
	private final int[]		frames;
	private final int		frameDelayMillis;
	private final Handler	handler	= new Handler( Looper.getMainLooper() );
	private boolean	running	= false;

	private final Runnable	next	= new Runnable() {
		@Override
		public void run() {
			// under the lock of start and stop, so that a stop can't come between the check and the post
			synchronized (FramesSequenceAnimation.this) {
				if (running) {
					Integer shown = (Integer) image.getTag();
					// With 3 frames, a tag of 2 gives (2 + 1) % 3 = 0, and an image with no tag
					// starts at 0. Any non-Integer tag set elsewhere on this image would fail the
					// cast.
					int frame = ( null == shown ) ? 0 : ( shown + 1 ) % frames.length;
					image.setTag( frame );
					image.setImageResource( frames[frame] );
					handler.postDelayed( this, frameDelayMillis );
				}
			}
		}
	};

	public FramesSequenceAnimation(ImageView image, int[] frames, int frameDelayMillis) {
		this.image = image;
		this.frames = frames;
		this.frameDelayMillis = frameDelayMillis;
	}

	public synchronized void start() {
		// Without this check, a second start would post a second chain of runs and the frames
		// would change twice as often.
		if (!running) {
			running = true;
			handler.post( next );
		}
	}

	public synchronized void stop() {
		running = false;
		// A run already taken off the queue waits on the lock, then sees the flag false and does
		// not repost. `removeCallbacks` drops a run that is still queued.
		handler.removeCallbacks( next );
	}
}
