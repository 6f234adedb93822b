/*
 * Hosts the live wallpaper in Robolectric. start creates the service and its engine and replays
 * the host's lifecycle calls in order. BitmapSurface turns the engine's canvas into one shared
 * Bitmap and counts the frames. watch reads the engine's WatchWallpaperImpl by reflection, and
 * openSettings launches the settings activity that the wallpaper metadata names. The other tests
 * reuse these helpers, and run chains them together to save the last frame and the settings screen
 * as PNG files.
 */
package lt.lanvedex.hinnoya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.service.wallpaper.WallpaperSettingsActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import lt.lanvedex.hinnoya.rl.HinnoyaImpl;
import lt.lanvedex.hinnoya.watch.WatchWallpaperImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The start: runs the live wallpaper in Robolectric as Android's wallpaper host would, lets its
 * frame loop run for a second, writes the last frame to target/wallpaper.png and prints the time
 * and each hand's position, then opens the settings screen as the wallpaper picker would and
 * writes it to target/settings.png. Run it with {@code mvn -B test -Dtest=WallpaperStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperStart.BitmapSurface.class)
public class WallpaperStart
{
	/**
	 * The host's surface: Robolectric attaches no window to a wallpaper engine, so the engine's
	 * surface holder hands out a canvas on a Bitmap once the host has given it a surface.
	 */
	@Implements(className = "com.android.internal.view.BaseSurfaceHolder")
	public static class BitmapSurface
	{
		/**
		 * Set by start to a display-sized bitmap. While it is null, lockCanvas returns null and
		 * the engine has nowhere to draw.
		 */
		public static Bitmap frame;
		/**
		 * One count per canvas handed out, so one per frame; tests compare it before and after
		 * running the looper.
		 */
		public static int frames;

		@Implementation
		protected Canvas lockCanvas()
		{
			if (frame == null)
				return null;
			frames++;
			return new Canvas(frame);
		}

		/**
		 * Nothing to post, because the drawing has already landed in frame.
		 */
		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas)
		{
		}

		/**
		 * Robolectric calls this between tests, so one test's bitmap and frame count don't carry
		 * into the next.
		 */
		@Resetter
		public static void reset()
		{
			frame = null;
			frames = 0;
		}
	}

	/** Creates the service, takes its engine, gives it a surface of the display's size and shows it. */
	public static WallpaperService.Engine start(Class<? extends WallpaperService> wallpaper)
	{
		WallpaperService service = Robolectric.setupService(wallpaper);
		WallpaperService.Engine engine = service.onCreateEngine();
		Display display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Created before any lifecycle call, so the very first frame already has a canvas to draw
		// on.
		BitmapSurface.frame = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Follows the host's order: create, surface created, surface changed with the display's
		// size, then visible. The frame tests expect frames only after the engine is visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, display.getWidth(), display.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The watch that an engine draws, read from the engine as a debugger would. */
	public static WatchWallpaperImpl watch(WallpaperService.Engine engine) throws ReflectiveOperationException
	{
		// getDeclaredField searches only the engine's own class, so it throws NoSuchFieldException
		// if the field is declared in a superclass.
		Field field = engine.getClass().getDeclaredField("wppImpl");
		field.setAccessible(true);
		return (WatchWallpaperImpl) field.get(engine);
	}

	/** Opens the wallpaper's settings activity as the wallpaper picker's Settings button would. */
	public static Activity openSettings() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first wallpaper service that matches; WallpaperInfo parses its metadata to get
		// the name of the settings activity.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, service);
		Intent intent = new Intent().setComponent(new ComponentName(info.getPackageName(), info.getSettingsActivity()))
				.putExtra(WallpaperSettingsActivity.EXTRA_PREVIEW_MODE, true);
		// The activity class is loaded by the name the metadata gives, and setup carries it
		// through create, start and resume until it is visible.
		Activity activity = Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class),
				intent).setup().get();
		// Finishes any posted work, such as the first layout, before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Draws a window as the screen shows it. */
	static Bitmap screen(Window window)
	{
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		View root = window.getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void write(Bitmap bitmap, String path) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(path))
		{
			// PNG ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void run() throws Exception
	{
		WatchWallpaperImpl watch = watch(start(HinnoyaImpl.class));
		// At one frame per 40 ms, one second of looper time draws about 25 frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		write(BitmapSurface.frame, "target/wallpaper.png");
		// Printed so that the wall-clock time can be compared with the hand positions printed
		// below it.
		System.out.println("time " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		System.out.println("seconds hand at " + watch.getSecondsHand().getCurrentPosition());
		System.out.println("minutes hand at " + watch.getMinutesHand().getCurrentPosition());
		System.out.println("hours hand at " + watch.getHoursHand().getCurrentPosition());
		System.out.println("extra hand at " + watch.getExtraHand().getCurrentPosition());
		System.out.println("date hand at " + watch.getDateHand().getCurrentPosition());
		System.out.println(BitmapSurface.frames + " frames; the last one is in target/wallpaper.png");
		write(screen(openSettings().getWindow()), "target/settings.png");
		System.out.println("the settings screen is in target/settings.png");
	}
}
