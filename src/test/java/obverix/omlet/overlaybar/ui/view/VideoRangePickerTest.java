/*
 * Robolectric tests for VideoRangePicker on a fake 10 s video: a shadowed MediaExtractor supplies
 * samples, the metadata retriever gets a frame every 500 ms, and AsyncTasks run inline so loading
 * finishes during setup. Each test drags views with one down, move and up event each and checks
 * tick indices, trim times in microseconds and the recorded seek and range events.
 */
package obverix.omlet.overlaybar.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoRangePickerTest.Samples.class)
public class VideoRangePickerTest {
	private static final String VIDEO = "/sdcard/clip.mp4";

	/* a 10 s video: a sample every 100 ms, a sync frame every 500 ms */
	@Implements(MediaExtractor.class)
	public static class Samples extends ShadowMediaExtractor {
		/**
		 * Current sample time in microseconds, stepped by 100 ms on each advance.
		 */
		private long timeUs;

		@Implementation
		protected long getSampleTime() {
			// -1 signals the end of the samples once 10 s is reached.
			return timeUs < 10_000_000 ? timeUs : -1;
		}

		@Implementation
		protected int getSampleFlags() {
			// Sample times that are whole multiples of 500 ms are marked as sync frames.
			return timeUs % 500_000 == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
		}

		@Implementation
		protected boolean advance() {
			timeUs += 100_000;
			return timeUs < 10_000_000;
		}
	}

	private final List<String> events = new ArrayList<>();
	private final VideoRangePicker.OnVideoRangePickerChangedListener listener =
			new VideoRangePicker.OnVideoRangePickerChangedListener() {
				@Override
				public void onThumbChanged(int end) {
					events.add("seek " + end);
				}

				@Override
				public void onRangeBarIndexChanged() {
					events.add("range");
				}
			};
	private VideoRangePicker picker;

	@Before
	public void loadVideo() {
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO),
				MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
		for (long t = 0; t < 10_000_000; t += 500_000) {
			ShadowMediaMetadataRetriever.addFrame(VIDEO, t, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
		}
		// Runs background tasks on the calling thread so thumbnails are ready before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.setupActivity(Activity.class);
		picker = new VideoRangePicker(activity);
		activity.setContentView(picker);
		// The tests expect these values to give a 10 s duration, a 1 s minimum range and a 5 s
		// maximum range.
		picker.setVideo(VIDEO, 10_000, 1_000, 5_000, listener);
		picker.initRangeBar();
		picker.enable();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp, and the move jumps straight to toX, so each drag
		// gives a single move step.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	/* x of a range bar tick */
	private float x(int index) {
		// Matches a range bar of 100 ticks, where tick i sits at width*i/99.
		return picker.getWidth() * index / 99f;
	}

	@Test
	public void loadingAVideoSetsTicksAndThumbnails() {
		assertEquals(0, picker.getRangeBarLeftIndex());
		// The 5 s maximum puts the right thumb on tick 52 at first.
		assertEquals(52, picker.getRangeBarRightIndex());
		assertEquals(0, picker.getTrimStartUs());
		assertEquals(5_000_000, picker.getTrimEndUs());
		ViewGroup strip = (ViewGroup) picker.getChildAt(0);
		// Eight thumbnails, each an eighth of the picker's width, fill the strip in the first
		// child.
		for (int i = 0; i < 8; i++) {
			ImageView thumbnail = (ImageView) strip.getChildAt(i);
			assertNotNull(thumbnail.getDrawable());
			assertEquals(picker.getWidth() / 8, thumbnail.getLayoutParams().width);
		}
	}

	@Test
	public void theRangeIsKeptWithinTheMaximumLength() {
		// Dragging the right thumb to the far edge is held at tick 52, the 5 s limit, yet still
		// reports one range event.
		drag(picker.getChildAt(7), x(52), picker.getWidth());
		assertEquals(52, picker.getRangeBarRightIndex());
		assertEquals(5_000_000, picker.getTrimEndUs());
		assertEquals(List.of("range"), events);
	}

	@Test
	public void aTooShortRangeGrowsToTheMinimumLength() {
		// Pulled to tick 3, the right thumb is pushed out to tick 12 so the range stays 1 s long.
		drag(picker.getChildAt(7), x(52), x(3));
		assertEquals(12, picker.getRangeBarRightIndex());
		assertEquals(1_000_000, picker.getTrimEndUs() - picker.getTrimStartUs());

		drag(picker.getChildAt(7), x(12), picker.getWidth());
		// After widening back to 5 s, pulling the left thumb to tick 50 stops at tick 38, which is
		// 4 s, one second before the 5 s end.
		drag(picker.getChildAt(7), x(0), x(50));
		assertEquals(38, picker.getRangeBarLeftIndex());
		assertEquals(4_000_000, picker.getTrimStartUs());
		assertEquals(5_000_000, picker.getTrimEndUs());
		// One range event per drag.
		assertEquals(List.of("range", "range", "range"), events);
	}

	@Test
	public void theLastTickMapsToTheFullDuration() {
		// A 20 s maximum exceeds the 10 s video, so the right thumb lands on the last tick, 99, at
		// the full duration.
		picker.setVideo(VIDEO, 10_000, 1_000, 20_000, listener);
		picker.initRangeBar();
		assertEquals(99, picker.getRangeBarRightIndex());
		assertEquals(10_000_000, picker.getTrimEndUs());
	}

	@Test
	public void draggingTheProgressThumbSeeksWithinTheRange() {
		View thumb = picker.getChildAt(8);
		// Dragging the progress thumb to 30% of the width seeks to 3000 ms.
		drag(thumb, 0, picker.getWidth() * 0.3f);
		assertEquals(List.of("seek " + 3_000), events);
		drag(thumb, 0, picker.getWidth());
		// Past the range end the seek stops at 5000 ms, and the thumb sits halfway across the
		// width.
		assertEquals(5_000, picker.getToSeekTime());
		assertEquals(picker.getWidth() / 2, ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin);
	}
}
