/*
 * Models one watch hand as a bitmap rotated about a pivot. Callers set a target in steps, moveHand
 * copies it into the current position, and drawOnCanvas turns that position into degrees through
 * degreeToAngle and draws the rotated bitmap. The bitmap comes from setImage or, while none is
 * held, is decoded from imageResource; scaleImage replaces it with a resized copy. A hand is drawn
 * only after setTargetPosition has marked it initialized.
 */
package lt.lanvedex.hinnoya.watch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ClockHand
{

	private static final String TAG = ClockHand.class.getSimpleName();
	private Resources resource;

	private float axisX;
	private float axisY;
	/**
	 * Fractions of the width passed to drawOnCanvas; 0.4 with width 400 moves the pivot 160
	 * pixels.
	 */
	private float axisOffsetX;
	private float axisOffsetY;

	private int imageResource;
	/**
	 * WatchWallpaperImpl adds this to each target it computes; this class only stores it.
	 */
	private float stepOffset;
	private float scaleRatio;
	/** Fraction of the image height that lies above the axis point. */
	private float positionOffset;

	/**
	 * Measured in steps, not degrees; currentPosition is what is drawn, and moveHand moves it to
	 * targetPosition.
	 */
	private float currentPosition;
	private float targetPosition;
	/**
	 * Multiplier that setTargetPosition applies to every new target; 1 leaves targets unchanged.
	 */
	private float movementDirection;
	/** Step value subtracted before converting a step to an angle. */
	private float centerDegree;
	/** Degrees of rotation per step; 6 by default. */
	private float nicksPerStep;
	private float velocity;
	private float acceleration;
	private long lastMoveTime;
	/** Whether this hand should cause a smooth movement. */
	private boolean smoothMove;
	/**
	 * Set by setTargetPosition; drawOnCanvas skips the hand while it is false.
	 */
	private boolean initialized;
	private Bitmap image;
	private final Paint handPaint;

	/**
	 * Ends with imageResource 0 and image null, so getImage returns null and this hand neither
	 * scales nor draws until an image or resource is given.
	 */
	public ClockHand()
	{
		positionOffset = 1;
		movementDirection = 1;
		stepOffset = 0;
		scaleRatio = 1;
		smoothMove = true;
		image = null;
		centerDegree = 0;
		nicksPerStep = 6;
		velocity = 0;
		initialized = false;
		handPaint = new Paint();
		axisOffsetX = 0;
		axisOffsetY = 0;
		positionOffset = 0;
		scaleRatio = 0;
		initialize();
	}

	public ClockHand(float posOffset, float scRat, float stepOff,
			int nImageResource)
	{
		positionOffset = posOffset;
		movementDirection = 1;
		stepOffset = stepOff;
		scaleRatio = scRat;
		smoothMove = true;
		image = null;
		imageResource = nImageResource;
		centerDegree = 0;
		nicksPerStep = 6;
		velocity = 0;
		initialized = false;
		handPaint = new Paint();
		axisOffsetX = 0;
		axisOffsetY = 0;
		initialize();
	}

	/**
	 * Same as the four-argument constructor with a step offset of 0.
	 */
	public ClockHand(float posOffset, float scRat, int nImageResource)
	{
		positionOffset = posOffset;
		movementDirection = 1;
		stepOffset = 0;
		scaleRatio = scRat;
		smoothMove = true;
		image = null;
		imageResource = nImageResource;
		centerDegree = 0;
		nicksPerStep = 6;
		velocity = 0;
		initialized = false;
		handPaint = new Paint();
		axisOffsetX = 0;
		axisOffsetY = 0;
		initialize();
	}

	public Resources getResource()
	{
		return resource;
	}

	public void setResource(Resources nResource)
	{
		this.resource = nResource;
	}

	public void setImageResource(int nImageResource)
	{
		this.imageResource = nImageResource;
	}

	public int getImageResource()
	{
		return imageResource;
	}

	public void setStepOffset(float stepOff)
	{
		this.stepOffset = stepOff;
	}

	public float getStepOffset()
	{
		return stepOffset;
	}

	public void setScaleRatio(float scRat)
	{
		this.scaleRatio = scRat;
	}

	public float getScaleRatio()
	{
		return scaleRatio;
	}

	public float getCenterDegree()
	{
		return centerDegree;
	}

	public void setCenterDegree(float cDg)
	{
		this.centerDegree = cDg;
	}

	public float getPositionOffset()
	{
		return positionOffset;
	}

	public void setPositionOffset(float posOffset)
	{
		this.positionOffset = posOffset;
	}

	public boolean isSmoothMove()
	{
		return smoothMove;
	}

	public void setSmoothMove(boolean smoothMove)
	{
		this.smoothMove = smoothMove;
	}

	public float getNicksPerStep()
	{
		return nicksPerStep;
	}

	public void setNicksPerStep(float nicksPerStep)
	{
		this.nicksPerStep = nicksPerStep;
	}

	public float getCurrentPosition()
	{
		return currentPosition;
	}

	public void setCurrentPosition(float currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	public float getTargetPosition()
	{
		return targetPosition;
	}

	public void setTargetPosition(float targetPosition)
	{
		// The stored target already includes movementDirection, so with direction -1 a target of
		// 15 is stored and returned as -15.
		this.targetPosition = movementDirection * targetPosition;
		initialized = true;
	}

	public long getLastMoveTime()
	{
		return lastMoveTime;
	}

	public void setLastMoveTime(long lastMoveTime)
	{
		this.lastMoveTime = lastMoveTime;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void setInitialized(boolean isInitialized)
	{
		initialized = isInitialized;
	}

	public void setAcceleration(float acceleration)
	{
		this.acceleration = acceleration;
	}

	public float getAcceleration()
	{
		return acceleration;
	}

	/**
	 * Moves the hand to its target position. Returns whether the hand needed
	 * to move.
	 **/
	public boolean moveHand()
	{
		boolean moved = true;

		if (!needsToMove())
		{
			moved = false;
		} else
		{
			if (targetPosition == 0 && currentPosition >= 59)
			{
				currentPosition = -1;
			}

			// Either branch jumps straight to the target and resets velocity, acceleration and
			// lastMoveTime to 0, 0 and -1.
			if (smoothMove)
			{
				currentPosition = targetPosition;
				velocity = 0;
				acceleration = 0;
				lastMoveTime = -1;
			} else
			{
				currentPosition = targetPosition;
				velocity = 0f;
				acceleration = 0f;
				lastMoveTime = -1;
			}
		}

		return moved;
	}

	private boolean needsToMove()
	{
		// A difference of 0.01 step or less counts as already in place.
		return Math.abs(currentPosition - targetPosition) > 0.01f;
	}

	public float degreeToAngle(float step)
	{
		// With centerDegree 0 and the default 6 per step, step 15 gives 90 degrees; a hand set to
		// 30 per step reaches 90 at step 3.
		return (step - centerDegree) * nicksPerStep;
	}

	private void initialize()
	{
		initializePaint();
		initializePath();
	}

	private void initializePaint()
	{
		handPaint.setFilterBitmap(true);
		handPaint.setAntiAlias(true);
		handPaint.setDither(true);
	}

	private void initializePath()
	{
	}

	public void setImage(Bitmap nImage)
	{
		// The replaced bitmap is recycled, so a reference to it obtained earlier from getImage
		// must not be drawn afterwards.
		if (image != null)
		{
			// Recycle the old image.
			image.recycle();
			image = null;
		}
		image = nImage;
	}

	public Bitmap getImage()
	{
		// While no bitmap is held, each call decodes a fresh one from imageResource with the
		// Resources given to setResource.
		return image != null ? image : getImageResource() != 0 ? BitmapFactory
				.decodeResource(resource, getImageResource())
				: null;
	}

	/**
	 * This method scales the image for this hand, keeping its aspect ratio,
	 * so that its height is 70% of half of scaleRatio*scaleUnit, being
	 * scaleUnit the parameter of this method.
	 * 
	 * @param scaleUnit
	 *            The unit for scaling.
	 * 
	 */
	public void scaleImage(float scaleUnit)
	{
		if (getImage() != null)
		{
			// Example: scaleUnit 1000 and scaleRatio 0.9 give wid 450 and newSize 315, so a
			// 630-pixel-tall image gets scale 0.5 on both axes.
			float wid = (scaleUnit * scaleRatio) / 2;

			int width = getImage().getWidth();
			int height = getImage().getHeight();
			float newSize = wid - wid * 0.3f;
			float scale = newSize / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// The copy goes through setImage, which recycles the bitmap it replaces and caches the
			// copy for later getImage calls.
			setImage(Bitmap.createBitmap(getImage(), 0, 0, width, height,
					matrix, true));
		}
	}

	/**
	 * Draws this hand on the canvas passed as a parameter. Before drawing, the
	 * axisX and axisY coordinates will be set to the arguments passed to this
	 * method.
	 * 
	 */
	public void drawOnCanvas(Canvas c, float axX, float axY, float viewLeg)
	{
		setAxisX(axX);
		setAxisY(axY);
		drawOnCanvas(c, viewLeg / 2);
	}

	public void drawOnCanvas(Canvas c, float width)
	{
		if (isInitialized() && getImage() != null)
		{
			float axX = getAxisX() + getAxisOffsetX() * width;
			float axY = getAxisY() + getAxisOffsetY() * width;

			float angle = degreeToAngle(getCurrentPosition());

			// Saving before the rotation and restoring after it keeps the rotation from affecting
			// anything drawn later on the canvas.
			c.save(Canvas.MATRIX_SAVE_FLAG);
			c.rotate(angle, axX, axY);
			// Centred horizontally on the pivot; a positionOffset of 0.9 on a 300-pixel-tall image
			// puts 270 pixels above the pivot.
			c.drawBitmap(getImage(), axX - getImage().getWidth() / 2, axY
					- getImage().getHeight() * getPositionOffset(), handPaint);
			c.restore();
		}
	}

	public void setMovementDirection(float movementDirection)
	{
		this.movementDirection = movementDirection;
	}

	public float getMovementDirection()
	{
		return movementDirection;
	}

	public void setAxisX(float axisX)
	{
		this.axisX = axisX;
	}

	public float getAxisX()
	{
		return axisX;
	}

	public void setAxisY(float axisY)
	{
		this.axisY = axisY;
	}

	public float getAxisY()
	{
		return axisY;
	}

	public void setAxisOffsetX(float axisOffsetX)
	{
		this.axisOffsetX = axisOffsetX;
	}

	public float getAxisOffsetX()
	{
		return axisOffsetX;
	}

	public void setAxisOffsetY(float axisOffsetY)
	{
		this.axisOffsetY = axisOffsetY;
	}

	public float getAxisOffsetY()
	{
		return axisOffsetY;
	}

}
