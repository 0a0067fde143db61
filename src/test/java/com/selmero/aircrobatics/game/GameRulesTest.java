package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the flying jobs rest on, on a game that the activity built, ticked by hand. */
public class GameRulesTest extends AppTest {

	/** The level's game, its thread stopped, in flight with 20 s left. */
	Game stopped(int level) {
		Game game = play(level);
		game.setPause(true, false);
		waitFor(() -> Game.threadLifeCount == 0);
		game.game_state = 0;
		Tools.setTime(0, 20000);
		game.z = -0.1f;
		return game;
	}

	static void tick(Game game) {
		game.systemTime = System.currentTimeMillis();
		game.action();
	}

	/** Holds the aircraft at the angle: the device's pitch is the one that steers it there. */
	static void steer(Game game, int angle) {
		game.aircraft.angle = angle;
		AircrobaticsActivity.orientation[1] = (float) Math.toRadians(-angle);
	}

	static void fresh(Game game) {
		game.speed = 0.4f;
		game.isCollided = false;
		game.OScoreState = 0;
		game.BScoreState = 0;
		game.AScoreState = 0;
		game.collisionCountdown = -9999;
		game.obstacleScore = 0;
	}

	/** Flies the aircraft at aircraftAngle through the first obstacle, made of the type and angle given. */
	static boolean hits(Game game, int type, int obstacleAngle, int aircraftAngle) {
		fresh(game);
		game.sequenceO[0] = type;
		ObstacleParameter obstacle = game.obstacleParameter[0];
		obstacle.angle = obstacleAngle;
		obstacle.angularRate = 0;
		obstacle.angleR = 0;
		steer(game, aircraftAngle);
		game.z = -0.1f;
		game.offset = game.z - 7.9f;
		tick(game);
		return game.isCollided;
	}

	@Test
	public void eachObstacleTypeHitsOutsideItsAngleWindow() {
		Game game = stopped(0);
		// type, obstacle angle, aircraft angles that pass, aircraft angles that hit
		int[][][] cases = {
			{{1, 0}, {20, -20, 0}, {21, -45}},
			{{2, 0}, {70, -90}, {69, 0}},
			{{3, 0}, {20, 70, -90}, {21, -69}},
			{{4, 0}, {30, -60, 45}, {29, 61}},
			{{5, 0}, {78}, {77, 0}},
			{{6, 0}, {12, -12}, {13}},
			{{8, 0}, {10, -10, 20}, {25, -25, 90}},
			{{8, 90}, {80, -80, 70}, {60, 0}},
			{{9, 270}, {-50, -70}, {-49, -71, 60}},
			{{9, 90}, {50, 70}, {49, 71, -60}},
			{{9, 0}, {0, 45, -90}, {}},
		};
		for (int[][] c : cases) {
			for (int angle : c[1]) assertFalse("type " + c[0][0] + " at " + c[0][1] + ", aircraft " + angle, hits(game, c[0][0], c[0][1], angle));
			for (int angle : c[2]) assertTrue("type " + c[0][0] + " at " + c[0][1] + ", aircraft " + angle, hits(game, c[0][0], c[0][1], angle));
		}
	}

	@Test
	public void aPassPaysOnTheNextTickAndAHitPaysNothingButKnocksBack() {
		Game game = stopped(0);
		int score = game.score;
		assertFalse(hits(game, 1, 0, 0));
		assertEquals(score, game.score);
		tick(game);
		assertEquals(score + 10, game.score);

		assertTrue(hits(game, 1, 0, 45));
		assertEquals(-0.2f, game.speed, 0f);
		assertEquals(0.5f, game.background.alphaBlendFactor, 0f);
		tick(game);
		assertEquals(score + 10, game.score);

		// A turning bar pays 10 a unit of its turning rate on top.
		fresh(game);
		game.sequenceO[0] = 8;
		ObstacleParameter bar = game.obstacleParameter[0];
		bar.angle = 0;
		bar.angularRate = 3;
		bar.angleR = 0;
		steer(game, 0);
		game.z = -0.1f;
		game.offset = game.z - 7.9f;
		tick(game);
		tick(game);
		assertEquals(score + 10 + 40, game.score);
	}

	@Test
	public void turningBarSwingsBetweenItsBoundsAndSlidersAndStopObstaclesHalt() {
		Game game = stopped(0);
		fresh(game);
		game.z = -0.1f;
		game.offset = 0;
		ObstacleParameter bar = game.obstacleParameter[1];
		bar.type = 8;
		bar.angleL = 45;
		bar.angleR = -45;
		bar.angle = 44;
		bar.angularRate = 1;
		tick(game);
		assertEquals(45, bar.angle);
		tick(game);
		assertEquals(-1, bar.angularRate);
		assertEquals(44, bar.angle);

		// A slider within 20 ahead stops on 90 or 270; a stop obstacle stops within 2 + speed * 20.
		ObstacleParameter slider = game.obstacleParameter[0];
		slider.type = 9;
		slider.angle = 87;
		slider.angularRate = 3;
		slider.angleR = 0;
		ObstacleParameter stop = game.obstacleParameter[2];
		stop.stop = true;
		stop.angularRate = 5;
		stop.angleR = 0;
		stop.isHidden = true;
		game.z = -0.1f;
		tick(game);
		assertEquals(90, slider.angle);
		assertEquals(0, slider.angularRate);
		assertTrue(stop.stop);
		assertTrue(stop.isHidden);
		game.z = -60f;
		tick(game);
		assertFalse(stop.stop);
		assertEquals(0, stop.angularRate);
		assertFalse(stop.isHidden);
	}

	/** Puts every balloon and red aircraft far away but the one that is tested. */
	static void clearSky(Game game) {
		for (BalloonParameter balloon : game.balloonParameter) balloon.z = -10000;
		for (AircraftParameter aircraft : game.aircraftParameter) aircraft.z = -10000;
		fresh(game);
		game.speed = 0.8f;
		game.z = -0.1f;
	}

	static boolean hitsBalloon(Game game, float x, float y, int aircraftAngle) {
		clearSky(game);
		BalloonParameter balloon = game.balloonParameter[0];
		balloon.x = x;
		balloon.y = y;
		balloon.z = game.z - 0.8f;
		steer(game, aircraftAngle);
		tick(game);
		return game.isCollided;
	}

	static boolean hitsRedAircraft(Game game, float x, float y, int angle, int aircraftAngle) {
		clearSky(game);
		AircraftParameter red = game.aircraftParameter[0];
		red.x = x;
		red.y = y;
		red.angle = angle;
		red.z = game.z - 0.8f - 8;
		steer(game, aircraftAngle);
		tick(game);
		return game.isCollided;
	}

	@Test
	public void balloonsAndRedAircraftHitByAngleAndPayByKind() {
		// Level 36 has both balloons and a red aircraft.
		Game game = stopped(35);
		assertTrue(hitsBalloon(game, 16, 0, 0));
		assertTrue(hitsBalloon(game, 16, 0, 17));
		assertFalse(hitsBalloon(game, 16, 0, 18));
		assertTrue(hitsBalloon(game, 0, 16, -80));
		assertFalse(hitsBalloon(game, 11.31f, 11.31f, 0));
		assertTrue(hitsBalloon(game, -11.31f, 11.31f, -45));

		// A still balloon pays 10 once its window is left, a drifting one 20, a circling one 60.
		int[] pays = {10, 20, 60};
		for (int kind = 0; kind < 3; kind++) {
			int score = game.score;
			clearSky(game);
			BalloonParameter balloon = game.balloonParameter[0];
			balloon.x = 0;
			balloon.y = 16;
			balloon.z = game.z - 0.8f;
			balloon.v_horizontal = kind == 1 ? 0.2f : 0;
			balloon.angle = kind == 2 ? 90 : -9999;
			steer(game, 0);
			tick(game);
			balloon.z = -10000;
			tick(game);
			assertEquals(pays[kind], game.score - score);
		}

		// A red aircraft hits where its course crosses the aircraft's within 24; parallel ones never do.
		assertFalse(hitsRedAircraft(game, 0, 16, 0, 0));
		assertTrue(hitsRedAircraft(game, 0, 16, 0, 67));
		assertFalse(hitsRedAircraft(game, 0, 16, 0, 5));
		// A turning one pays 10 a unit of its rate on top, once its window is left.
		int score = game.score;
		clearSky(game);
		AircraftParameter red = game.aircraftParameter[0];
		red.x = 0;
		red.y = 16;
		red.angle = 0;
		red.angularRate = 2;
		red.z = game.z - 0.8f - 8;
		steer(game, 0);
		tick(game);
		red.z = -10000;
		tick(game);
		assertEquals(score + 30, game.score);
	}
}
