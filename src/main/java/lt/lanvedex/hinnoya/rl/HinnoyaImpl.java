/*
 * Builds the wallpaper engine by passing the inherited onCreateEngine the resources, the face
 * drawable and five hands, the last two without images.
 */
package lt.lanvedex.hinnoya.rl;

import android.service.wallpaper.WallpaperService;

import lt.lanvedex.hinnoya.Hinnoya;
import lt.lanvedex.hinnoya.watch.ClockHand;

public class HinnoyaImpl extends Hinnoya
{
	@Override
	public WallpaperService.Engine onCreateEngine()
	{
		ClockHand sec = new ClockHand(0.83976f, 0.24f, R.drawable.sec);
		// Moves the seconds hand's pivot down by 0.4 of the width passed to drawOnCanvas.
		sec.setAxisOffsetY(0.4f);
		return super.onCreateEngine(
				getResources(),
				R.drawable.face,
				sec,
				new ClockHand(0.9f, 0.7f, R.drawable.min),
				new ClockHand(0.88f, 0.56f, R.drawable.hrs),
				new ClockHand(),
				new ClockHand());
	}
}
