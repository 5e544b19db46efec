/*
 * Checks a start from the splash: StartGame.launchFromSplash follows the splash's hand-over, and
 * the screen it lands on must be the home screen with New Game and Settings showing.
 */
package com.torreza.snakenladders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torreza.snakenladders.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theSplashHandsOverToTheHomeScreen() throws Exception {
		Activity screen = StartGame.launchFromSplash();
		assertEquals(HomeActivity.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.new_game).isShown());
		assertTrue(screen.findViewById(R.id.settings).isShown());
	}
}
