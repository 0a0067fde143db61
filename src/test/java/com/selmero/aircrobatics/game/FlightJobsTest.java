package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;

/** Picking a level, flying both stages, crashes, sound and the highscore, through the real activity. */
public class FlightJobsTest extends AppTest {

	@Test
	public void loadingLoadsTheTexturesOfTheLevelsBlock() {
		Game game = play(0);
		assertEquals(2, device.activity.glc.constructed);
		assertEquals(0, game.stage);
		assertEquals("game: level 1 time 30 score 0 highscore 0 lives 2", device.screen());
		device.quit();

		game = play(30);
		assertEquals(3, device.activity.glc.constructed);
		assertEquals(1, game.stage);
		assertEquals(30, Game.level);
	}

	@Test
	public void obstacleCourseCountsDownTiltsAndScoresAPass() {
		Game game = play(0);
		waitFor(() -> game.countdown == 3);
		assertTrue(Audio.MP_countdown.isPlaying());
		waitFor(() -> game.countdown == 2);
		device.tilt(10);
		skipLeadIn(30000);
		waitFor(() -> Audio.MP_music.isPlaying());
		// Level 1 opens with a horizontal slot: an aircraft within 20 degrees passes it.
		waitFor(() -> game.score == 10);
		// The int angle stops short of the target by less than the last whole step.
		assertTrue(game.aircraft.angle <= -7 && game.aircraft.angle >= -10);
	}

	@Test
	public void crashKnocksBackFlashesAndTakesALifeAtTheRetry() {
		Game game = play(0);
		skipLeadIn(30000);
		// The second obstacle of level 1 is a vertical slot, hit by a level aircraft.
		waitFor(() -> game.speed < 0);
		assertTrue(game.isCollided);
		assertTrue(Audio.MP_crash.isPlaying());
		assertFalse(Audio.MP_music.isPlaying());
		waitFor(() -> game.background.alphaBlendFactor == 0.5f);
		assertEquals(2, game.lives);
		waitFor(() -> game.lives == 1);
		assertEquals(0f, game.z, 0f);
		assertEquals(0, game.score - 10);
	}

	@Test
	public void theLastLifeEndsOnGameOverWhosePlayButtonGoesToTheMainMenu() {
		Game game = play(0);
		game.lives = 0;
		skipLeadIn(30000);
		waitFor(() -> device.activity.menu.menuDialog == 5 && device.screen().equals("menu: game over"));
		device.tap(450, 350);
		assertEquals(1, device.activity.menu.menuDialog);
		assertEquals(null, device.activity.game);
		assertEquals(1, device.activity.glc.constructed);
	}

	@Test
	public void gameOverReplayButtonReplaysTheLevel() {
		Game game = play(3);
		game.lives = 0;
		game.sequenceO[0] = 2;
		skipLeadIn(30000);
		waitFor(() -> device.screen().equals("menu: game over"));
		device.tap(580, 350);
		waitFor(() -> device.screen().startsWith("game: level 4 time 30"));
		assertEquals("game: level 4 time 30 score 0 highscore 0 lives 2", device.screen());
	}

	@Test
	public void skyScoresABalloonAndARedAircraft() {
		Game game = play(30);
		// Aircraft at 67 degrees: clear of the balloons at 0, 45 and 90 degrees.
		device.tilt(-67);
		skipLeadIn(30000);
		waitFor(() -> game.score >= 10);
		assertTrue(game.aircraft.angle >= 64 && game.aircraft.angle <= 67);
		assertFalse(game.isCollided);
		device.quit();

		AircrobaticsActivity.orientation = new float[3];
		Game redAircraftLevel = play(40);
		// A level aircraft is parallel to the first red one, which flies level above it.
		skipLeadIn(30000);
		waitFor(() -> redAircraftLevel.score == 10);
		assertEquals(0, redAircraftLevel.aircraftParameter[0].angle);
	}

	@Test
	public void volumeReachesEveryPlayerInPlay() {
		play(0);
		device.key(KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(0.6f, Audio.volume, 1e-6f);
		for (MediaPlayer player : new MediaPlayer[] {Audio.MP_button, Audio.MP_music, Audio.MP_crash, Audio.MP_countdown}) {
			assertEquals(0.6f, shadowOf(player).getLeftVolume(), 1e-6f);
		}
	}

	@Test
	public void highscoreFollowsTheScoreAndSurvivesARestart() {
		save(0, 0.5f, 5);
		Game game = play(0);
		skipLeadIn(30000);
		waitFor(() -> game.score == 10);
		assertEquals(10, Game.highscore);
		assertTrue(device.screen().contains("highscore 10"));
		device.leave();
		device.quit();
		Game.highscore = 0;
		launch();
		assertEquals(10, Game.highscore);
	}
}
