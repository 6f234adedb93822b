package lt.lanvedex.hinnoya.watch;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.FloatMath;

import java.util.Calendar;

/**
 * Holds the face image and the hands of the watch and sets the hands'
 * target positions from the current time.
 */
public class WatchWallpaperImpl
{

	private Bitmap faceImg;
	private ClockHand secondsHand;
	private ClockHand minutesHand;
	private ClockHand hoursHand;
	private ClockHand extraHand;
	private ClockHand dateHand;
	
	private float xOffset;
	private float yOffset;
	private float xPos;
	private float yPos;
	private float viewLeg;
	
	public void setXOffset(float xOffset)
	{
		this.xOffset = xOffset;
		// Uses the current viewLeg, so call this after setViewLeg to centre correctly.
		this.xPos = viewLeg/2 + xOffset;
	}
	public float getXOffset()
	{
		return xOffset;
	}
	public void setYOffset(float yOffset)
	{
		this.yOffset = yOffset;
		this.yPos = viewLeg/2 + yOffset;
	}
	public float getYOffset()
	{
		return yOffset;
	}
	public void setXPos(float xPos)
	{
		this.xPos = xPos;
	}
	public float getXPos()
	{
		return xPos;
	}
	public void setYPos(float yPos)
	{
		this.yPos = yPos;
	}
	public float getYPos()
	{
		return yPos;
	}
	public Bitmap getFaceImg()
	{
		return faceImg;
	}
	public void setFaceImg(Bitmap faceImg)
	{
		this.faceImg = faceImg;
	}
	public ClockHand getSecondsHand()
	{
		return secondsHand;
	}
	public void setSecondsHand(ClockHand secondsHand)
	{
		this.secondsHand = secondsHand;
	}
	public ClockHand getMinutesHand()
	{
		return minutesHand;
	}
	public void setMinutesHand(ClockHand minutesHand)
	{
		this.minutesHand = minutesHand;
	}
	public ClockHand getHoursHand()
	{
		return hoursHand;
	}
	public void setHoursHand(ClockHand hoursHand)
	{
		this.hoursHand = hoursHand;
	}
	public ClockHand getDateHand()
	{
		return dateHand;
	}
	public void setDateHand(ClockHand dateHand)
	{
		this.dateHand = dateHand;
	}
	public void setExtraHand(ClockHand extraHand)
	{
		this.extraHand = extraHand;
	}
	public ClockHand getExtraHand()
	{
		return extraHand;
	}
	public float getViewLeg()
	{
		return viewLeg;
	}
	public void setViewLeg(float viewLeg)
	{
		this.viewLeg = viewLeg;
		// Each call rescales the face from its current bitmap.
		scaleFaceImg();
	}
	
	
	public WatchWallpaperImpl(Bitmap mFaceImg, ClockHand mSecondsHand, ClockHand mMinutesHand, ClockHand mHoursHand,
	ClockHand mExtraHand, ClockHand dHand)
	{
		initialize(mFaceImg, mSecondsHand, mMinutesHand, mHoursHand,
				mExtraHand, dHand);
	}
	
	/**
	 * Initialization of the ClockHands is done by this method.
	 */
	private void initialize(Bitmap mFaceImg, ClockHand mSecondsHand, ClockHand mMinutesHand,
			ClockHand mHoursHand, ClockHand mExtraHand, ClockHand dHand)
	{
		faceImg = mFaceImg;
		secondsHand = mSecondsHand;
		minutesHand = mMinutesHand;
		hoursHand = mHoursHand;
		extraHand = mExtraHand;
		dateHand = dHand;

		// Worked numbers: hours turn 30 degrees per step, so hour 3 gives 90 degrees. With centre
		// 1, day 1 sits at 0 degrees and day 16 at about 174.2.
		hoursHand.setNicksPerStep(30);
        dateHand.setNicksPerStep(11.612904f);
		dateHand.setCenterDegree(1);
	}
	
	public void adjustBitmaps(int width, int height)
	{
		// Scale the face image to the size of the view, then the hands
		// relative to it.
		faceImg = scaleImg(faceImg, viewLeg, viewLeg);
		// faceImg must be non-null here, because the hands scale from its width.
		secondsHand.scaleImage(faceImg.getWidth());
		minutesHand.scaleImage(faceImg.getWidth());
		hoursHand.scaleImage(faceImg.getWidth());
		extraHand.scaleImage(faceImg.getWidth());
		// The date hand is scaled to a square of viewLeg*(1-ks): viewLeg 480 with ks 0.25 gives
		// 360.
		float ks = dateHand.getScaleRatio();
		dateHand.setImage(scaleImg(dateHand.getImage(), viewLeg - viewLeg
				* ks, viewLeg - viewLeg * ks));
	}
	
	/**
	 * Scales the image holding this watch face to the size of the view.
	 */
	public void scaleFaceImg()
	{
		faceImg = scaleImg(faceImg, viewLeg, viewLeg);
	}
	
	/**
	 * Scales the image given as a parameter uniformly so that it covers the
	 * given width and height, and returns the scaled image.
	 */
	private Bitmap scaleImg(Bitmap image, float scaleWidth, float scaleHeight)
	{
		if (image != null)
		{
			int width = image.getWidth();
			int height = image.getHeight();
			float scaleWidthRatio = scaleWidth / image.getWidth();
			float scaleHeightRatio = scaleHeight / image.getHeight();
			Matrix matrix = new Matrix();
			// Taking the larger ratio covers both sides: 200x100 fitted into 400x400 uses 4 and
			// becomes 800x400.
			float ratio = Math.max(scaleWidthRatio, scaleHeightRatio);
			matrix.postScale(ratio, ratio);
	
			image = Bitmap.createBitmap(image, 0, 0, width, height, matrix,
					true);
		}
		return image;
	}
	
	/**
	 * Sets the positions to which the hands must be moved, built up from the
	 * current time.
	 */
	public void setTargetPositions()
	{
		Calendar cal = Calendar.getInstance();
		float sec = cal.get(Calendar.SECOND);
		if (secondsHand.isSmoothMove())
		{
			// Smooth seconds include milliseconds, so 12 s 345 ms becomes 12.345.
			sec += (float) cal.get(Calendar.MILLISECOND) / 1000;
		}
		float min = cal.get(Calendar.MINUTE);
		if (minutesHand.isSmoothMove())
		{
			// Smooth minutes add the seconds fraction: 30.5 s adds about 0.508.
			min += sec * 1 / 60;
		}
		secondsHand.setTargetPosition(sec + secondsHand.getStepOffset());
		minutesHand.setTargetPosition(min + minutesHand.getStepOffset());
		// Reads the minutes target just set, which already includes direction and step offset. For
		// example, 3 + 30/60 = 3.5 steps.
		hoursHand.setTargetPosition(cal.get(Calendar.HOUR) + minutesHand.getTargetPosition() * 1/60
				+ hoursHand.getStepOffset());

		// Compares the floor of the stored minutes target, so its step offset and direction affect
		// the match. The hours target runs 0-11, so the hour is read on the 24-hour clock.
		if (FloatMath.floor(minutesHand.getTargetPosition()) == 59
				&& cal.get(Calendar.HOUR_OF_DAY) == 23)
		{
			// Only in this window does the date hand creep by the seconds target / 60 of a step.
			dateHand.setTargetPosition(cal.get(Calendar.DAY_OF_MONTH)
                    + (secondsHand.getTargetPosition()  * 1  / 60) + dateHand.getStepOffset());
		} else
		{
			dateHand.setTargetPosition(cal.get(Calendar.DAY_OF_MONTH)
					+ dateHand.getStepOffset());
		}
	}

	
}
