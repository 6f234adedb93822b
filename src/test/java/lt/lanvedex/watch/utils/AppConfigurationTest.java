/*
 * Checks the defaults AppConfiguration reads from the application context: 300 nicks of 1.2
 * degrees, which together make 360, a maximum radius of 50, a rim of 10, and scale numbers shown
 * below.
 */
package lt.lanvedex.watch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest
{
	@Test
	public void defaultsAre300NicksOf1point2Degrees()
	{
		AppConfiguration config = new AppConfiguration(RuntimeEnvironment.getApplication());
		assertEquals(300, config.getTotalNicks());
		assertEquals(1.2f, config.getDegreesPerNick(), 1e-6);
		assertEquals(50, config.getMaxRadius(), 0);
		assertEquals(10, config.getRimPercent(), 0);
		assertTrue(config.isShowScaleNumbs() && config.isScaleNumbsBelow());
	}
}
