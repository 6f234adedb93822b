/*
 * Drives the wallpaper's settings screen under Robolectric as a user would. Each test starts the
 * Hinnoya engine on the bitmap surface, opens the settings activity, taps a preference to open its
 * dialog and picks a choice. It then checks both the stored preference and the frame the engine
 * drew. Between the clicks and the asserts, idle runs the main looper so that the preference
 * change and the redraw have happened before anything is read.
 */
package lt.lanvedex.hinnoya;

import static lt.lanvedex.hinnoya.WallpaperStart.start;
import static lt.lanvedex.hinnoya.WatchEngineTest.assertFace;
import static lt.lanvedex.hinnoya.WatchEngineTest.idle;
import static lt.lanvedex.hinnoya.WatchEngineTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import lt.lanvedex.hinnoya.WallpaperStart.BitmapSurface;
import lt.lanvedex.hinnoya.rl.HinnoyaImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurface.class)
public class HinnoyaSettingsTest
{
	/** Taps the setting with this key on the settings screen and returns the dialog it opens. */
	static AlertDialog tap(PreferenceActivity settings, String key)
	{
		// Clicks every row whose preference key matches. With no match, nothing is clicked and the
		// returned dialog is simply whichever dialog was opened last.
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
		// Running the looper lets the click open its dialog before the latest dialog is read.
		idle(0);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void choosingPositionAndSizeMovesTheWatch() throws Exception
	{
		start(HinnoyaImpl.class);
		PreferenceActivity settings = (PreferenceActivity) WallpaperStart.openSettings();
		// Row 4 of the position list and row 1 of the size list; the asserts below expect these
		// rows to store br and 2.
		tap(settings, "pos").getListView().performItemClick(null, 4, 4);
		tap(settings, "nor").getListView().performItemClick(null, 1, 1);
		idle(0);

		assertEquals("br", prefs().getString("pos", null));
		assertEquals("2", prefs().getString("nor", null));
		// The size choice halves the shorter side. For a 400 by 600 frame, leg is 200, left is
		// min(400-200-20, 200) = 180 and top is min(600-200-120, 400) = 280.
		float w = BitmapSurface.frame.getWidth(), h = BitmapSurface.frame.getHeight(), leg = Math.min(w, h) / 2;
		assertFace(Math.min(w - leg - w * 0.05f, w - leg), Math.min(h - leg - h * 0.2f, h - leg), leg);
	}

	static void touch(View view, float x, float y)
	{
		// A press and a release at one point, both with zero event times.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aPickedColourBecomesTheBackground() throws Exception
	{
		start(HinnoyaImpl.class);
		AlertDialog picker = tap((PreferenceActivity) WallpaperStart.openSettings(), "bg_color");
		View hue = picker.findViewById(R.id.ambilwarna_viewHue), square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// One touch on the hue bar and one on the top right of the saturation-brightness square;
		// the test only needs the result to differ from black.
		touch(hue, hue.getWidth() / 2f, hue.getHeight() / 3f);
		touch(square, square.getWidth() - 1, 0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);

		int colour = prefs().getInt("bg_color", Color.BLACK);
		assertNotEquals(Color.BLACK, colour);
		// Pixel (1, 1) is the corner that the other tests also read as background.
		assertEquals(colour, BitmapSurface.frame.getPixel(1, 1));
	}
}
