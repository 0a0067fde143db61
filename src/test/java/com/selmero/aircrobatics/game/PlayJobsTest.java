/*
 * These tests start a level with play and end its flight early by cutting the time left to half a
 * second. They follow where the activity goes next through Game.level, the menu's dialog (5 game
 * over, 6 all completed, 7 level completed) and the game's state (0 flying, 1 paused overlay, 2
 * options menu open). Game.threadLifeCount shows whether the game loop is running, and the tests
 * wait for it before tapping boxes that only react once the loop has stopped.
 */
package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** In play: level completion, pause, options menu, keys, leaving and coming back. */
public class PlayJobsTest extends AppTest {

	/** Flies out the level's time: the flight starts now and ends in half a second. */
	static void surviveTheLevel() {
		skipLeadIn(500);
	}

	@Test
	public void aCompletedLevelStartsTheNextInPlaceKeepingTheScore() {
		// The score is set directly, so seeing 70 on level 2 shows the score carries over.
		// assertSame shows that the same Game object goes on.
		Game game = play(0);
		game.score = 70;
		surviveTheLevel();
		waitFor(() -> Game.level == 1);
		assertSame(game, device.activity.game);
		assertTrue(device.screen().startsWith("game: level 2 time 30 score 70"));
	}

	@Test
	public void theEndOfABlockOfTenShowsTheMedalOnlyTheFirstTimeAndNextKeepsTheScore() {
		Game game = play(9);
		game.score = 90;
		surviveTheLevel();
		// For dialog 7, Device prints Game.level without adding one, so the index has already
		// moved to 10, and maxLevel matches it.
		waitFor(() -> device.screen().equals("menu: level 10 completed"));
		assertEquals(10, Menu.maxLevel);
		device.tap(580, 350);
		waitFor(() -> device.screen().startsWith("game: level 11 time 30"));
		assertTrue(device.screen().startsWith("game: level 11 time 30 score 90"));
		device.quit();

		// Played again, level 10 goes on in place.
		play(9);
		surviveTheLevel();
		waitFor(() -> Game.level == 10);
		assertTrue(device.screen().startsWith("game: level 11"));
	}

	@Test
	public void theMedalScreensPlayButtonGoesToTheMainMenu() {
		play(19);
		surviveTheLevel();
		waitFor(() -> device.activity.menu.menuDialog == 7);
		device.tap(450, 350);
		assertEquals(1, device.activity.menu.menuDialog);
		assertEquals(null, device.activity.game);
		// The first tap opens the overview and two more reach page 3; level 21 being open means
		// maxLevel is 20.
		device.tap(950, 300);
		device.tap(950, 300);
		device.tap(950, 300);
		assertEquals("menu: levels page 3, open up to level 21", device.screen());
	}

	@Test
	public void level30LeadsToTheSkyStage() {
		play(29);
		surviveTheLevel();
		waitFor(() -> device.activity.menu.menuDialog == 7);
		// The next button after index 29 loads stage 1, building three objects just as play(30)
		// does.
		device.tap(580, 350);
		waitFor(() -> device.activity.game != null && device.activity.game.isActive);
		assertEquals(1, device.activity.game.stage);
		assertEquals(3, device.activity.glc.constructed);
		device.quit();

		// Played again, it loads the sky at once, with no tap.
		play(29);
		surviveTheLevel();
		waitFor(() -> device.activity.game != null && device.activity.game.stage == 1 && device.activity.game.isActive);
		assertEquals(30, Game.level);
	}

	@Test
	public void level60EndsOnTheAllCompletedScreenWhoseOkReturnsToTheMainMenu() {
		play(59);
		surviveTheLevel();
		waitFor(() -> device.screen().equals("menu: all completed"));
		assertEquals(60, Menu.maxLevel);
		device.tap(512, 370);
		assertEquals(1, device.activity.menu.menuDialog);
	}

	@Test
	public void theCornerPausesAndTheBoxesWaitForTheLoopToStopThenResumeOrQuit() {
		Game game = play(0);
		skipLeadIn(30000);
		// The bottom-left corner pauses the game (state 1) and dims the background to at least
		// half.
		device.tap(50, 550);
		assertEquals(1, game.game_state);
		assertTrue(game.background.alphaBlendFactor >= 0.5f);
		// Locked until the loop has stopped: the quit box does nothing yet.
		device.tap(400, 300);
		assertSame(game, device.activity.game);
		waitFor(() -> Game.threadLifeCount == 0);
		// Once the loop has stopped the renderer unlocks, and in this state a volume key is
		// consumed without changing the volume.
		assertFalse(game.gameRenderer.isLocked);
		assertTrue(device.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(0.5f, Audio.volume, 0f);

		// The right box resumes, and the loop thread starts again.
		device.tap(600, 300);
		assertEquals(0, game.game_state);
		waitFor(() -> Game.threadLifeCount == 1);

		device.tap(50, 550);
		waitFor(() -> Game.threadLifeCount == 0);
		// After another pause the left box quits to the main menu.
		device.tap(400, 300);
		assertEquals("menu: main, sound on at volume 0.5", device.screen());
	}

	@Test
	public void theOptionsMenuPausesPlayAndContinuesQuitsOrResumesWhenClosed() {
		Game game = play(0);
		// There is no item with id 0, so the menu is only opened and closed, and closing it leaves
		// the game running again.
		device.option(0);
		assertEquals(0, game.game_state);
		waitFor(() -> Game.threadLifeCount == 1 && game.isRunning);
		device.option(2);
		assertEquals(0, game.game_state);
		waitFor(() -> Game.threadLifeCount == 1 && game.isRunning);
		device.option(4);
		assertEquals("menu: main, sound on at volume 0.5", device.screen());
	}

	@Test
	public void leavingDuringPlayOrWithTheOptionsMenuOpenComesBackToThePauseOverlay() {
		// Level 4 was saved, so index 2 is open, and the stop after leaving keeps 4 rather than
		// writing the current level.
		save(4, 0.5f, 0);
		Game game = play(2);
		skipLeadIn(30000);
		device.leave();
		// Leaving removes the activity's sensor listener and pauses play.
		assertFalse(shadowOf(sensors()).hasListener(device.activity));
		assertEquals(1, game.game_state);
		waitFor(() -> Game.threadLifeCount == 0);
		assertEquals(4, saved().getInt("sLevel", -1));
		comeBackPausedAndResume(game);

		// Left with the options menu open: its pause (state 2) comes back as state 1.
		android.view.Menu options = new RoboMenu(device.activity);
		// Preparing the options menu alone puts the game into state 2.
		device.activity.onPrepareOptionsMenu(options);
		assertEquals(2, game.game_state);
		device.leave();
		// Closing the menu while the app is away keeps state 2 instead of resuming play.
		device.activity.onOptionsMenuClosed(options);
		assertEquals(2, game.game_state);
		waitFor(() -> Game.threadLifeCount == 0);
		comeBackPausedAndResume(game);
	}

	private SensorManager sensors() {
		return (SensorManager) device.activity.getSystemService(Context.SENSOR_SERVICE);
	}

	private void comeBackPausedAndResume(Game game) {
		// Coming back registers the sensors again and shows the paused overlay (state 1); the
		// right box then resumes the loop.
		device.comeBack();
		assertTrue(shadowOf(sensors()).hasListener(device.activity));
		assertEquals(1, game.game_state);
		assertTrue(game.background.alphaBlendFactor >= 0.5f);
		assertTrue(device.screen().endsWith(" paused"));
		device.tap(600, 300);
		assertEquals(0, game.game_state);
		waitFor(() -> Game.threadLifeCount == 1 && game.isActive);
	}
}
