/*
 * Holds dial drawing settings: a radius, a rim percentage, two scale-number flags, and a tick
 * count with the angle between ticks. The constructor fills in defaults, and each plain setter
 * then changes one field on its own, so a caller that changes totalNicks must also call
 * setDegreesPerNick to keep the two matched.
 */
package lt.lanvedex.watch.utils;

import android.content.Context;
import android.util.Log;

public class AppConfiguration {

	private float maxRadius;
	private float rimPercent;
	private boolean showScaleNumbs;
	private float degreesPerNick;
	private int totalNicks;
	private boolean scaleNumbsBelow;

	public AppConfiguration(Context context) {
		Log.i("WATCHAPP", "ruosiama nustatymus");
		setMaxRadius(50);
		setRimPercent(10);
		setShowScaleNumbs(true);
		setScaleNumbsBelow(true);
		setTotalNicks(300);
		// Runs after setTotalNicks so that totalNicks is already set; 360f / 300 gives 1.2 degrees
		// per nick, and float division keeps the fraction.
		setDegreesPerNick(360f / totalNicks);
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
	}

	public float getMaxRadius() {
		return maxRadius;
	}

	public void setRimPercent(float rimPercent) {
		this.rimPercent = rimPercent;
	}

	public float getRimPercent() {
		return rimPercent;
	}

	public void setShowScaleNumbs(boolean showScaleNumbs) {
		this.showScaleNumbs = showScaleNumbs;
	}

	public boolean isShowScaleNumbs() {
		return showScaleNumbs;
	}

	public void setDegreesPerNick(float degreesPerNick) {
		this.degreesPerNick = degreesPerNick;
	}

	public float getDegreesPerNick() {
		return degreesPerNick;
	}

	public void setTotalNicks(int totalNicks) {
		this.totalNicks = totalNicks;
	}

	public int getTotalNicks() {
		return totalNicks;
	}

	public void setScaleNumbsBelow(boolean scaleNumbsBelow) {
		this.scaleNumbsBelow = scaleNumbsBelow;
	}

	public boolean isScaleNumbsBelow() {
		return scaleNumbsBelow;
	}

}
