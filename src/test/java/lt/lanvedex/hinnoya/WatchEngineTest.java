/*
 * Checks what the Hinnoya engine draws and how it reacts, using WallpaperStart's bitmap surface.
 * It covers the time the hands show, the 40 ms frame loop and when that loop stops, where the face
 * sits and what colour the background is after preference changes, and battery broadcasts driving
 * an extra hand. pixel and assertFace read the frame by colour, so they only work while the
 * drawables use exactly FACE, HRS, MIN and SEC.
 */
package lt.lanvedex.hinnoya;

import static lt.lanvedex.hinnoya.WallpaperStart.start;
import static lt.lanvedex.hinnoya.WallpaperStart.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import lt.lanvedex.hinnoya.WallpaperStart.BitmapSurface;
import lt.lanvedex.hinnoya.rl.HinnoyaImpl;
import lt.lanvedex.hinnoya.watch.ClockHand;
import lt.lanvedex.hinnoya.watch.WatchWallpaperImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurface.class)
public class WatchEngineTest
{
	/** The placeholder art's colours: src/main/res/drawable. */
	static final int FACE = Color.rgb(0xEE, 0xE8, 0xD5), HRS = Color.rgb(0x1F, 0x3A, 0x93),
			MIN = Color.rgb(0x1E, 0x7B, 0x34), SEC = Color.rgb(0xD3, 0x2F, 0x2F);

	/** Another watch that passes its extra hand an image, keeping the hand to read it. */
	public static class BatteryWatch extends Hinnoya
	{
		/**
		 * Static so the test can read the hand the engine was built with; every call to
		 * onCreateEngine replaces it.
		 */
		static ClockHand extra;

		@Override
		public Engine onCreateEngine()
		{
			// Unlike the other hands, this one gets an extra argument and an image, and the
			// battery test expects that to make the engine listen for battery changes.
			extra = new ClockHand(0.9f, 0.5f, 5, R.drawable.hrs);
			return onCreateEngine(getResources(), R.drawable.face, new ClockHand(0.84f, 0.24f, R.drawable.sec),
					new ClockHand(0.9f, 0.7f, R.drawable.min), new ClockHand(0.88f, 0.56f, R.drawable.hrs), extra,
					new ClockHand());
		}
	}

	static void idle(long millis)
	{
		// Advances the main looper's clock and runs everything scheduled up to then; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(Hinnoya.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Of the art's colours, the one nearest the pixel at radius r from (x, y) in the direction a
	 * hand turned by angle degrees points: edges are blended.
	 */
	static int pixel(float x, float y, float angle, float r)
	{
		double a = Math.toRadians(angle);
		// Angle 0 points up and grows clockwise, and y subtracts the cosine because screen y grows
		// downwards. For angle 90 and r 10 from (100, 100), the pixel read is (110, 100).
		int p = BitmapSurface.frame.getPixel((int) Math.round(x + r * Math.sin(a)), (int) Math.round(y - r * Math.cos(a)));
		int nearest = 0, distance = Integer.MAX_VALUE;
		for (int c : new int[] { FACE, HRS, MIN, SEC })
		{
			// Sum of the absolute red, green and blue differences, ignoring alpha; on a tie the
			// strict less-than keeps the earlier colour in the list.
			int d = Math.abs(Color.red(c) - Color.red(p)) + Math.abs(Color.green(c) - Color.green(p))
					+ Math.abs(Color.blue(c) - Color.blue(p));
			if (d < distance)
			{
				distance = d;
				nearest = c;
			}
		}
		return nearest;
	}

	/** Left, top and side of the face as drawn: the box around its colour. */
	static void assertFace(float left, float top, float leg)
	{
		Bitmap f = BitmapSurface.frame;
		// The bounds start inverted so the first FACE pixel sets all four. If no pixel matches,
		// the box stays inverted and the asserts fail.
		int minX = f.getWidth(), minY = f.getHeight(), maxX = -1, maxY = -1;
		for (int y = 0; y < f.getHeight(); y++)
			for (int x = 0; x < f.getWidth(); x++)
				if (f.getPixel(x, y) == FACE)
				{
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
		// Right and bottom are exclusive, hence the +1, and each edge may be off by up to 3
		// pixels.
		float[] want = { left, top, left + leg, top + leg }, got = { minX, minY, maxX + 1, maxY + 1 };
		for (int i = 0; i < 4; i++)
			assertEquals(Arrays.toString(got), want[i], got[i], 3);
	}

	@Test
	public void drawsTheTimeOverTheFace() throws Exception
	{
		WatchWallpaperImpl watch = watch(start(HinnoyaImpl.class));
		Calendar before, after;
		// Repeats until no second boundary falls inside the 40 ms idle, so the time sampled before
		// matches the time drawn.
		do
		{
			before = Calendar.getInstance();
			idle(40);
			after = Calendar.getInstance();
		} while (before.get(Calendar.SECOND) != after.get(Calendar.SECOND));
		float sec = before.get(Calendar.SECOND), min = before.get(Calendar.MINUTE);
		// Calendar.HOUR runs from 0 to 11 and minutes add a fraction: 3:30 gives 3.5, which is 105
		// degrees at 30 degrees per hour.
		float hrs = before.get(Calendar.HOUR) + min / 60;
		assertEquals(sec, watch.getSecondsHand().getCurrentPosition(), 0);
		assertEquals(min, watch.getMinutesHand().getCurrentPosition(), 0);
		assertEquals(hrs, watch.getHoursHand().getCurrentPosition(), 1e-4);

		Bitmap frame = BitmapSurface.frame;
		// leg is the frame's shorter side, which is the default face's full size at the centre.
		float leg = Math.min(frame.getWidth(), frame.getHeight()), x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
		assertEquals(Color.BLACK, frame.getPixel(1, 1));
		// Sampled to the left at 45% of leg, just inside the face's half-side of 50%.
		assertEquals(FACE, pixel(x, y, 270, 0.45f * leg));
		// A hand drawn later may cover an earlier one; the seconds hand turns below the centre.
		assertEquals(SEC, pixel(x, y + 0.2f * leg, sec * 6, 0.04f * leg));
		// Minutes and seconds turn 6 degrees each; 20 minutes points at 120 degrees.
		assertTrue(Arrays.asList(MIN, SEC).contains(pixel(x, y, min * 6, 0.2f * leg)));
		assertTrue(Arrays.asList(HRS, MIN, SEC).contains(pixel(x, y, hrs * 30, 0.1f * leg)));
	}

	@Test
	public void framesFollowEvery40msWhileVisible()
	{
		WallpaperService.Engine engine = start(HinnoyaImpl.class);
		int frames = BitmapSurface.frames;
		idle(40);
		// One frame per 40 ms: 40 ms adds one frame and the next 400 ms adds ten.
		assertEquals(frames + 1, BitmapSurface.frames);
		idle(400);
		assertEquals(frames + 11, BitmapSurface.frames);

		engine.onVisibilityChanged(false);
		frames = BitmapSurface.frames;
		idle(400);
		assertEquals(frames, BitmapSurface.frames);

		engine.onVisibilityChanged(true);
		// Visibility is turned back on first, so losing the surface, and later destroying the
		// engine, must each stop frames by themselves.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		frames = BitmapSurface.frames;
		idle(400);
		assertEquals(frames, BitmapSurface.frames);

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		frames = BitmapSurface.frames;
		idle(400);
		assertEquals(frames, BitmapSurface.frames);
	}

	@Test
	public void followsTheSettings() throws Exception
	{
		WatchWallpaperImpl watch = watch(start(HinnoyaImpl.class));
		float w = BitmapSurface.frame.getWidth(), h = BitmapSurface.frame.getHeight(), leg = Math.min(w, h);
		assertFace(w / 2 - leg / 2, h / 2 - leg / 2, leg);

		// The asserts follow commit without idling, so the redraw has to happen during the change
		// notification itself.
		prefs().edit().putString("pos", "tl").putString("nor", "2").commit();
		leg = leg / 2;
		// Top-left is 5% of the width and 20% of the height in, clamped so the face stays on
		// screen. With w 400, h 600 and leg 200 it sits at (20, 120).
		assertFace(Math.min(w * 0.05f, w - leg), Math.min(h * 0.2f, h - leg), leg);
		prefs().edit().putString("pos", "br").commit();
		assertFace(Math.min(w - leg - w * 0.05f, w - leg), Math.min(h - leg - h * 0.2f, h - leg), leg);
		prefs().edit().putString("pos", "c").commit();
		assertFace(w / 2 - leg / 2, h / 2 - leg / 2, leg);

		prefs().edit().putInt("bg_color", Color.BLUE).commit();
		assertEquals(Color.BLUE, BitmapSurface.frame.getPixel(1, 1));

		// Hands start out stepping; sec_hand_mot switches both the seconds and the minutes hand to
		// smooth motion.
		assertTrue(!watch.getSecondsHand().isSmoothMove() && !watch.getMinutesHand().isSmoothMove());
		prefs().edit().putBoolean("sec_hand_mot", true).commit();
		assertTrue(watch.getSecondsHand().isSmoothMove() && watch.getMinutesHand().isSmoothMove());
	}

	@Test
	public void batteryDrivesTheExtraHandWhenItHasAnImage()
	{
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		start(HinnoyaImpl.class);
		// The plain watch registers no battery receiver at all.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());

		WallpaperService.Engine engine = start(BatteryWatch.class);
		// A level of 45 out of a scale of 50 must give a target of 95, and a broadcast with no
		// extras must give 4.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(battery).putExtra("level", 45).putExtra("scale", 50));
		idle(0);
		assertEquals(95, BatteryWatch.extra.getTargetPosition(), 0);
		RuntimeEnvironment.getApplication().sendBroadcast(battery);
		idle(0);
		assertEquals(4, BatteryWatch.extra.getTargetPosition(), 0);

		engine.onDestroy();
		// Destroying the engine must unregister its receiver.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
	}
}
