/*
 * Tests ClockHand and WatchWallpaperImpl directly, without an engine. It covers how hand positions
 * map to angles, how a direction and a target make a hand ready to draw, the tolerance and the
 * wrap in moveHand, how a hand image is scaled, and how the face image and offsets follow the
 * view's side.
 */
package lt.lanvedex.hinnoya.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchRulesTest
{
	static Bitmap image(int width, int height)
	{
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void anglesFollowStepsAndCentre()
	{
		WatchWallpaperImpl watch = new WatchWallpaperImpl(null, new ClockHand(), new ClockHand(), new ClockHand(),
				new ClockHand(), new ClockHand());
		// 15 seconds and 3 hours both give 90 degrees; the date hand puts day 1 at 0 and day 16
		// near 174.19.
		assertEquals(90, watch.getSecondsHand().degreeToAngle(15), 1e-4);
		assertEquals(90, watch.getHoursHand().degreeToAngle(3), 1e-4);
		assertEquals(0, watch.getDateHand().degreeToAngle(1), 1e-4);
		assertEquals(174.19, watch.getDateHand().degreeToAngle(16), 0.01);
	}

	@Test
	public void directionScalesTheTargetAndEnablesDrawing()
	{
		ClockHand hand = new ClockHand();
		assertFalse(hand.isInitialized());
		hand.setMovementDirection(-1);
		hand.setTargetPosition(15);
		assertEquals(-15, hand.getTargetPosition(), 0);
		assertTrue(hand.isInitialized());
	}

	@Test
	public void movesPastTheToleranceOnlyAndWrapsFrom59To0()
	{
		ClockHand hand = new ClockHand();
		// A gap of 0.005 is within tolerance, so the hand doesn't move; a gap of 0.02 moves it all
		// the way to the target in one call.
		hand.setTargetPosition(0.005f);
		assertFalse(hand.moveHand());
		assertEquals(0, hand.getCurrentPosition(), 0);
		hand.setTargetPosition(0.02f);
		assertTrue(hand.moveHand());
		assertEquals(0.02f, hand.getCurrentPosition(), 0);

		// Going from 59 to 0, the hand ends exactly at 0.
		hand.setCurrentPosition(59);
		hand.setTargetPosition(0);
		assertTrue(hand.moveHand());
		assertEquals(0, hand.getCurrentPosition(), 0);
	}

	@Test
	public void scalesAHandToSeventyPercentOfItsHalf()
	{
		ClockHand hand = new ClockHand(0.9f, 0.9f, 0);
		hand.setImage(image(30, 300));
		// With a view side of 480, the 30 by 300 image becomes 15 wide and 151 high.
		hand.scaleImage(480);
		assertEquals(151, hand.getImage().getHeight());
		assertEquals(15, hand.getImage().getWidth());
	}

	@Test
	public void faceCoversTheViewAndOffsetsPlaceItsCentre()
	{
		WatchWallpaperImpl watch = new WatchWallpaperImpl(image(200, 100), new ClockHand(), new ClockHand(),
				new ClockHand(), new ClockHand(), new ClockHand());
		// Side 400 scales the 200 by 100 face to 800 by 400, and the offsets are added to a centre
		// of (200, 200).
		watch.setViewLeg(400);
		assertEquals(800, watch.getFaceImg().getWidth());
		assertEquals(400, watch.getFaceImg().getHeight());
		watch.setXOffset(10);
		watch.setYOffset(20);
		assertEquals(210, watch.getXPos(), 0);
		assertEquals(220, watch.getYPos(), 0);
	}
}
