/*
 * Runs a level-based flight game on its own thread, rebuilding the level data, advancing it tick
 * by tick, and asking GameRenderer to draw each tick. run() waits for the renderer's surface,
 * creates the GL objects once, then starts the level clock. initLevel decodes the level's integer
 * sequences into obstacle, balloon and red-aircraft parameter objects. On each refresh tick,
 * action() advances z, speed and the parameters, tests them against the player aircraft's angle
 * for collisions and scoring, and decides what follows the level. GameRenderer is built with a
 * reference to this Game and is handed a tick only when its isRendering flag is clear. When the
 * loop stops, run() reports the final game_state through the Handler.
 */
package com.selmero.aircrobatics.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selmero.aircrobatics.objects.GLAircraft;
import com.selmero.aircrobatics.objects.GLAircraftRed;
import com.selmero.aircrobatics.objects.GLBackground;
import com.selmero.aircrobatics.objects.GLBalloon;
import com.selmero.aircrobatics.objects.GLConfig;
import com.selmero.aircrobatics.objects.GLCountdown;
import com.selmero.aircrobatics.objects.GLDisplay;
import com.selmero.aircrobatics.objects.GLGround;
import com.selmero.aircrobatics.objects.GLObject;
import com.selmero.aircrobatics.objects.GLObstacle;
import com.selmero.aircrobatics.objects.GLWall;

public class Game extends GLSurfaceView implements Runnable, GameConstants {
	
	GameRenderer gameRenderer;
	
	/**
	 * Static, so it outlives this instance; action() may advance it past the level just played
	 * before stopping, so the receiver of the end message reads the next level here.
	 */
	public static int level;
	/**
	 * Raised only by setScore, whenever the running score passes it.
	 */
	public static int highscore;
	public int[] textureList = new int[2];
	public int[] colorList = new int[2];
	
	boolean isActive;
	volatile boolean isRunning;
	boolean isObjectsCreated;
	boolean isInitialized;
	boolean isCrashed;
	boolean isCollided;
	boolean isLevelCompleted;
	int game_state;
	
	public static int threadLifeCount;
	
	/**
	 * Taken away in initLevel only when a crash is pending, and put back to 2 by reset().
	 */
	public int lives = 2;
	public int score;
	public int obstacleScore;
	public int stage;
	public int prevLevel;
	
	/**
	 * Per-kind scoring states: 0 is idle, a positive value counts objects scored this tick, -1
	 * means a pass is waiting to be awarded, and 128 means the group was already scored and is
	 * still inside its window.
	 */
	int OScoreState;
	int AScoreState;
	int BScoreState;
	
	/**
	 * UNDEFINED_VALUE when idle; handleCollision sets it to 6 and counts it down one step per
	 * tick.
	 */
	int collisionCountdown;
	/**
	 * [1] holds the tens and [0] the units of the remaining seconds, taken from remainTime in
	 * milliseconds; [2] is only ever set to 0 here.
	 */
	public int[] timeDigits = new int[3];
	float[] lightPosition;
	float[] lightAmbient = {2f, 2f, 2f, 1.0f};
	float[] lightDiffuse = {0.5f, 0.5f, 0.5f, 1.0f};
	float[] shadowAmbient = {1.0f, 1.0f, 1.0f, 1.0f};
	float[] shadowDiffuse = {0.0f, 0.0f, 0.0f, 1.0f};
	
	Context context;
	GLConfig glc;
	/**
	 * Distance flown, reduced by speed each tick; a value of 0 marks a level that has not started
	 * moving yet.
	 */
	float z = 0f;
	GLObject aircraft;
	GLObject aircraftRed;
	GLBackground background;
	GLObject wallL;
	GLObject wallR;
	GLObject[] obstacle;
	GLObject balloon;
	GLGround ground;
	GLDisplay[] display;
	GLCountdown[] countdownDisplay;
	
	/**
	 * Oscillates between 0.8 and 1.2 by SQUEEZE_SPEED while flying forward, with squeezeDirection
	 * choosing whether it grows or shrinks.
	 */
	float squeeze = 1f;
	byte squeezeDirection = 1;
	
	float drag;
	float speed;
	float ratio;
	/**
	 * Ground repeat offset, moved in steps of GROUND_EXTENSION_Z[stage] + groundAppearanceOffset
	 * as z advances or drifts back.
	 */
	float offset;
	
	int[] sequenceO;
	int[] sequenceA;
	int[] sequenceB; 
	
	/**
	 * Index of the obstacle the player is currently at, derived from z in action().
	 */
	int index;
	float disappearanceOffset;
	float groundAppearanceOffset;
	float wallAppearanceOffset;
	int countdown;
	boolean isShadow;
	/**
	 * Background alpha saved by setPause at an in-game pause and restored on resume.
	 */
	float freezeAlphaBlendFactor;
	/**
	 * Number of extra ticks run() still renders after an in-game pause before the loop ends.
	 */
	int exitDelayTicks;
	
	ObstacleParameter[] obstacleParameter;
	AircraftParameter[] aircraftParameter;
	BalloonParameter[] balloonParameter;
	
	/**
	 * Speed bounds chosen from the level band in initLevel; action() ramps speed from the lower to
	 * the upper bound over the level time.
	 */
	float SPEED_MAX;
	float SPEED_MIN;
	
	/**
	 * remainTime is in milliseconds; refreshTime is the wall-clock time of the last processed
	 * tick, and systemTime is the current poll.
	 */
	long remainTime;
	long systemTime;
	long refreshTime;
	
	Handler handler;
	
	/**
	 * Order matters: initLevel runs while gameRenderer is still null, so its rendering-flag
	 * updates are skipped. The GL objects are not built here; run() creates them once the renderer
	 * reports a surface.
	 */
	public Game(Context context, int l, GLConfig glc, Handler handler) {
		super(context);
		
		this.context = context;
		this.handler = handler;
		this.glc = glc;
		
		display = new GLDisplay[16];
		countdownDisplay = new GLCountdown[4];
		
		// Width-to-height ratio of the screen, read from the activity's static size.
		ratio = (float)AircrobaticsActivity.screenWidth / (float)AircrobaticsActivity.screenHeight;
		
		Tools.init();
		initLevel(l, true);
		createGLRenderer();
	}
	
	public void createGLRenderer() {
		gameRenderer = new GameRenderer(context, this, glc);
	}
	
	/**
	 * Reads stage as set by initLevel. In the parcour stage it fills the obstacle array that
	 * initLevel(…, true) allocated, so initLevel must run first. Setting isObjectsCreated at the
	 * end lets run() arm the level clock and go active.
	 */
	public void createGLObjects() {
		
		aircraft = new GLAircraft(AIRCRAFT_ID, glc);
		ground = new GLGround(stage);
		background = new GLBackground();

		switch (stage) {
			case STAGE_SKY:
				balloon = new GLBalloon(BALLOON_ID, glc);
				aircraftRed = new GLAircraftRed(AIRCRAFT_ID, glc);
				break;
			case STAGE_PARCOUR:
				wallL = new GLWall(WALLL_ID, glc);
				wallR = new GLWall(WALLR_ID, glc);
				for (int i = 0; i < obstacle.length; i++) obstacle[i] = new GLObstacle(i + OBSTACLE_ID_OFFSET, glc);
				break;
		}
		
		for (int i = 0; i < display.length; i++) display[i] = new GLDisplay(i);
		for (int i = 0; i < countdownDisplay.length; i++) countdownDisplay[i] = new GLCountdown(i);
		
		isObjectsCreated = true;
	}
	
	/**
	 * Rebuilds all per-level state for level l. Calls from action() pass newGame false, which
	 * keeps the obstacle array and the stage offsets from the first call, so those calls assume
	 * the stage has not changed.
	 */
	public void initLevel(int l, boolean newGame) {
		
		level = l;
		
		// Integer division maps each block of LEVELS_PER_STAGE levels to one stage.
		stage = level / LEVELS_PER_STAGE;
		
		obstacleScore = 0;
		// Rendering stays off while the parameter arrays are replaced, and is switched back on at
		// the end of this method.
		if (gameRenderer != null) gameRenderer.isRenderingEnabled = false;
		
		if (newGame) {
			switch (stage) {
				case STAGE_SKY: 
					groundAppearanceOffset = 0f;
					lightPosition = LIGHT_POSITION_SKY;
					break;
				case STAGE_PARCOUR:
					obstacle = new GLObstacle[10];
					// Works out to about 9.53 (5.5 / 0.577). The ground offset below works out to
					// about 4.65.
					disappearanceOffset = (float)(5.5/Math.tan(Math.toRadians(30)));
					groundAppearanceOffset = (float)(2.6875/Math.tan(Math.toRadians(30)));
					lightPosition = LIGHT_POSITION_PARCOUR;
					break;
			}
		}
		
		remainTime = TIME[GAME_TIME_INDEX];
		countdown = UNDEFINED_VALUE;
		collisionCountdown = UNDEFINED_VALUE;
		squeeze = 1f;
		
		// A crash costs its life here, when the level is restarted, rather than at the moment of
		// impact.
		if (isCrashed) {
			lives--;
			isCrashed = false;
		}
		
		// Background is null until createGLObjects has run, hence the guard; full alpha hides the
		// scene until the countdown fades it in.
		if (isObjectsCreated) background.alphaBlendFactor = 1f;
		
		// -----------------------levels -------------------------------------------
		
		z = 0f;

		// Speed bands: levels below 20 ramp from 0.4 to 0.6, levels 20–29 from 0.6 to 0.8, and
		// from 30 on speed is held at 0.8.
		if (level < 20) {
			SPEED_MIN = 0.4f;
			SPEED_MAX = 0.6f;
		} else if (level < 30) {
			SPEED_MIN = 0.6f;
			SPEED_MAX = 0.8f;
		} else {
			SPEED_MIN = 0.8f;
			SPEED_MAX = 0.8f;
		}
		
		speed = SPEED_MIN;
		
		offset = 0;
		
		if (stage == STAGE_PARCOUR) {
			
			// The entries are cloned because decoding rewrites them; the shared OBSTACLE_SEQUENCE
			// table stays intact for replays.
			sequenceO = OBSTACLE_SEQUENCE[level].clone();
	
			obstacleParameter = new ObstacleParameter[sequenceO.length];
			
			for (int i = 0; i < sequenceO.length; i++) {
				
				obstacleParameter[i] = new ObstacleParameter();
				
				// Five-digit entries, traced for 81235: the type is 81235/10000 = 8; the thousands
				// digit is 1, so no stop; angle = 1235/10 % 360 = 123; direction is true. The last
				// digit 5 is above 4 and the type is 8, so it swings between 78 and 168 from a
				// random start, with angularRate (81235-4)%10 = 1.
				if (Math.abs(sequenceO[i]) > 99) {
					
					// A thousands digit of 4 marks an obstacle that stops rotating near the
					// player; the digit is subtracted out so it does not leak into the angle. For
					// a negative entry, subtracting -4000 removes it in the same way.
					obstacleParameter[i].type = Math.abs(sequenceO[i]/10000);
					if (Math.abs(sequenceO[i]/1000%10) == 4) {
						obstacleParameter[i].stop = true;
						sequenceO[i] -= sequenceO[i]/1000%10*1000;
					}
					obstacleParameter[i].angle = Math.abs(sequenceO[i]%10000/10%360);
					obstacleParameter[i].direction = sequenceO[i] > 0;
					
					// For a negative entry, sequenceO[i]%10 is negative, so this branch is skipped
					// and angularRate takes that negative last digit.
					if (obstacleParameter[i].type == 8 && sequenceO[i]%10 > 4) {
						obstacleParameter[i].angleR = obstacleParameter[i].angle - 45;
						obstacleParameter[i].angleL = obstacleParameter[i].angle + 45;
						obstacleParameter[i].angle = Tools.getRandomNumber(obstacleParameter[i].angleR, obstacleParameter[i].angleL);
						obstacleParameter[i].angularRate = ((sequenceO[i] - 4)%10);
					} else {
						
						obstacleParameter[i].angularRate = sequenceO[i]%10;
						
						if (obstacleParameter[i].angularRate != 0) {
							
							obstacleParameter[i].angle = Tools.getRandomNumber(0, 359);
							// Snaps the random start down to a multiple of the rate, so stepping
							// by angularRate hits exact values such as the 90 and 270 that the
							// type 9 checks need. For example, with rate 3 a random 100 becomes
							// 99.
							obstacleParameter[i].angle -= obstacleParameter[i].angle%obstacleParameter[i].angularRate;
							
						} else if (obstacleParameter[i].angle == 0) obstacleParameter[i].angle = Tools.getRandomNumber(0, 359);
							
					}
					// From here on sequenceO holds only the positive type, which the collision
					// switch in action() reads.
					sequenceO[i] = Math.abs(obstacleParameter[i].type);
					
				} else if (Math.abs(sequenceO[i]) > 9) {
					// two-digit entry: type is randomly one of both digits (88 - type 8 with random angle), a negative entry starts hidden
					if (Math.abs(sequenceO[i]) == 88) {
						obstacleParameter[i].type = 8;
						obstacleParameter[i].angle = Tools.getRandomNumber(0, 359);
					} else if (Tools.getRandomNumber(0, 1) == 0) obstacleParameter[i].type = sequenceO[i]/10;
					else obstacleParameter[i].type = sequenceO[i]%10;
					if (sequenceO[i] < 0) obstacleParameter[i].isHidden = true;
					sequenceO[i] = Math.abs(obstacleParameter[i].type);
				} else {
					// Single-digit entries are a plain type with angle 0 and no rotation.
					obstacleParameter[i].type = Math.abs(sequenceO[i]);	
				}
			}
		} else if (stage == STAGE_SKY) {
			
			// Sky tables are indexed from the first level of this stage, so level LEVELS_PER_STAGE
			// reads entry 0.
			sequenceA = AIRCRAFT_RED_SEQUENCE[level - LEVELS_PER_STAGE].clone();
			aircraftParameter = new AircraftParameter[sequenceA.length];
			sequenceB = BALLOON_SEQUENCE[level - LEVELS_PER_STAGE].clone();
			balloonParameter = new BalloonParameter[sequenceB.length];	
			
			for (int i = 0; i < sequenceB.length; i++) {
				
				balloonParameter[i] = new BalloonParameter();
				// The last two digits are the depth group: every balloon with the same group
				// shares z = -100 - group * BALLOON_TO_BALLOON and is activated together.
				balloonParameter[i].z = -100 - Math.abs(sequenceB[i])%100*BALLOON_TO_BALLOON;
				balloonParameter[i].zIndex = Math.abs(sequenceB[i]%100);
				balloonParameter[i].v = 1;
				balloonParameter[i].v_vertical = 0; 
				balloonParameter[i].v_horizontal = 0;
				balloonParameter[i].angle = UNDEFINED_VALUE;
				
				// Only group 0 starts active; action() activates later groups one at a time as
				// each is passed.
				if (balloonParameter[i].zIndex == 0) balloonParameter[i].isActive = true;
				else balloonParameter[i].isActive = false;
				
				// After the group digits are dropped, the value picks the kind: 1000 or more is a
				// rotating balloon, 100–999 moves in from the edge, and below 100 is a fixed
				// position, with 9 meaning random.
				sequenceB[i] /= 100;

				if (Math.abs(sequenceB[i]) >= 1000) {
					
					// For example, a remaining value of 1234 gives a start angle of 123, turning
					// in the positive direction; a negative value turns the other way.
					balloonParameter[i].angle = Math.abs(sequenceB[i]/10);				
					if (sequenceB[i] > 0) balloonParameter[i].angleSpeed = BALLOON_ANGLE_SPEED;
					else balloonParameter[i].angleSpeed = -BALLOON_ANGLE_SPEED;
					Tools.setBalloonAngle(balloonParameter[i].angle, balloonParameter[i]);
					balloonParameter[i].color = 0;
					
				} else if (Math.abs(sequenceB[i]) >= 100) {

					// The hundreds digit picks the start point 32 units out, and the last two
					// digits give the coordinate it heads toward.
					balloonParameter[i].color = Tools.getRandomNumber(1, 4);
					if (Math.abs(sequenceB[i]/100) == 1){
						balloonParameter[i].x =	32; 
						balloonParameter[i].y =	-(float)Math.sqrt(Math.pow(16,2)/2);
						// Traced for a remaining value of 110: the balloon starts at (32, -11.31),
						// and v_horizontal = -((32 - 10)/120) * (speed + 1). At speed 0.4 that is
						// about -0.257 per tick. Because speed is SPEED_MIN here, the drift
						// depends on the level band.
						balloonParameter[i].v_horizontal = -((balloonParameter[i].x - sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 2) {
						balloonParameter[i].x =	32; 
						balloonParameter[i].y =	(float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].v_horizontal = -((balloonParameter[i].x - sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 3) {
						balloonParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2); 
						balloonParameter[i].y = 32;
						balloonParameter[i].v_vertical = -((balloonParameter[i].y - sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 4) {
						balloonParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].y = 32;
						balloonParameter[i].v_vertical = -((balloonParameter[i].y - sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 5) {
						balloonParameter[i].x = -32;
						balloonParameter[i].y = (float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].v_horizontal = -((balloonParameter[i].x + sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 6) {
						balloonParameter[i].x = -32;
						balloonParameter[i].y = -(float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].v_horizontal = -((balloonParameter[i].x + sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 7) {
						balloonParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].y = -32;
						balloonParameter[i].v_vertical = -((balloonParameter[i].y + sequenceB[i]%100)/120)*(speed+1);
					} else if (Math.abs(sequenceB[i]/100) == 8) {
						balloonParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
						balloonParameter[i].y = -32;
						balloonParameter[i].v_vertical = -((balloonParameter[i].y + sequenceB[i]%100)/120)*(speed+1);
					} 	

				} else {

					balloonParameter[i].color = Tools.getRandomNumber(1, 4);
					
					// A random position is rerolled until it differs from the previous entry's
					// when both share a depth. Only the entry just before is compared.
					if (sequenceB[i] == 9 && i > 0 && balloonParameter[i].z == balloonParameter[i-1].z) {
						do {
							sequenceB[i] = Tools.getRandomNumber(1, 8);
						} while (sequenceB[i] == sequenceB[i-1]);
					} else if (sequenceB[i] == 9) sequenceB[i] = Tools.getRandomNumber(1, 8);
					
					// Positions 1–8 step 45° counter-clockwise around a circle of radius 16,
					// starting at (16, 0); sqrt(16²/2) ≈ 11.31 is the diagonal coordinate.
					switch (sequenceB[i]) {
						case 1: 
							balloonParameter[i].x = 16; 
							balloonParameter[i].y = 0;
							break;
						case 2:
							balloonParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2);
							balloonParameter[i].y = balloonParameter[i].x;
							break;
						case 3:
							balloonParameter[i].x = 0;
							balloonParameter[i].y = 16;
							break;
						case 4:
							balloonParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
							balloonParameter[i].y = -balloonParameter[i].x;
							break;
						case 5:
							balloonParameter[i].x = -16;
							balloonParameter[i].y = 0;
							break;
						case 6:
							balloonParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
							balloonParameter[i].y = balloonParameter[i].x;
							break;
						case 7:
							balloonParameter[i].x = 0;
							balloonParameter[i].y = -16;
							break;
						case 8:
							balloonParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2);
							balloonParameter[i].y = -balloonParameter[i].x;
							break;
					}
				}
			}
			
			for (int i = 0; i < sequenceA.length; i++) {
				
				aircraftParameter[i] = new AircraftParameter();
				aircraftParameter[i].v = AIRCRAFT_PERSPECTIVE_SPEED;
				// Same depth-group scheme as the balloons, starting from -500 and spaced by
				// AIRCRAFT_TO_AIRCRAFT.
				aircraftParameter[i].z = -500 - Math.abs(sequenceA[i])%100*AIRCRAFT_TO_AIRCRAFT;
				aircraftParameter[i].angularRate = 0;
				
				sequenceA[i] /= 100;
				// Rotating red aircraft: the units digit sets the rate. Digits 1–4 give +1 to +4,
				// digits 6–9 give -1 to -4, and 0 or 5 give no rotation. For example, 3456 gives
				// 3456%5 = 1; the units digit 6 is above 5, so the rate is -1.
				if (Math.abs(sequenceA[i]) >= 1000) { 
					
					aircraftParameter[i].angularRate = Math.abs(sequenceA[i]%5);
					if (Math.abs(sequenceA[i]%10) > 5) aircraftParameter[i].angularRate *= -1;
					sequenceA[i] /= 10;
					// Adds to the encoded two-digit angle the rate times (z +
					// AIRCRAFT_COLLISION_OFFSET) / (AIRCRAFT_PERSPECTIVE_SPEED + speed). With z
					// negative, this moves the start angle against the rotation. The remaining
					// hundreds digit becomes the position.
					aircraftParameter[i].angle = (int)(sequenceA[i]%100 + (aircraftParameter[i].z + AIRCRAFT_COLLISION_OFFSET) / (AIRCRAFT_PERSPECTIVE_SPEED + speed) * aircraftParameter[i].angularRate);
					sequenceA[i] = Math.abs(sequenceA[i]/100);
				}
				// Position 9 is replaced by a random position 1–8. A fixed angle is set per
				// position only when angularRate is 0, so rotating aircraft keep their computed
				// angle.
				if (sequenceA[i] == 9) sequenceA[i] = Tools.getRandomNumber(1, 8);
					
					switch (sequenceA[i]) {
					case 1:
						aircraftParameter[i].x = 16;
						aircraftParameter[i].y = 0;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = -90;
						break;
					case 2:
						aircraftParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2);
						aircraftParameter[i].y = aircraftParameter[i].x;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = -45;
						break;
					case 3:
						aircraftParameter[i].x = 0;
						aircraftParameter[i].y = 16;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = 0;
						break;
					case 4:
						aircraftParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
						aircraftParameter[i].y = -aircraftParameter[i].x;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = 45;
						break;
					case 5:
						aircraftParameter[i].x = -16;
						aircraftParameter[i].y = 0;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = 90;
						break;
					case 6:
						aircraftParameter[i].x = -(float)Math.sqrt(Math.pow(16,2)/2);
						aircraftParameter[i].y = aircraftParameter[i].x;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = -45;
						break;
					case 7:
						aircraftParameter[i].x = 0;
						aircraftParameter[i].y = -16;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = 0;
						break;
					case 8:
						aircraftParameter[i].x = (float)Math.sqrt(Math.pow(16,2)/2);
						aircraftParameter[i].y = -aircraftParameter[i].x;
						if (aircraftParameter[i].angularRate == 0) aircraftParameter[i].angle = 45;
						break;
					}
			}	
		}
		
		Audio.isMusicPaused = false;
		if (Audio.isAudioOn) Audio.init(context, stage);
		// Rendering switched back on now that every parameter array is rebuilt.
		if (gameRenderer != null) gameRenderer.isRenderingEnabled = true;
	}
		
	/**
	 * Drops every GL object reference and the display arrays. After this call, display and
	 * countdownDisplay are null.
	 */
	public void clean(int state) {
		
		aircraft = null;
		aircraftRed = null;
		balloon = null;
		ground = null;
		background = null;
		wallR = null;
		wallL = null;
		
		if (obstacle != null) for (int i = 0; i < obstacle.length; i++) obstacle[i] = null;
		obstacle = null;

		for (int i = 0; i < display.length; i++) display[i] = null;
		display = null;
		
		for (int i = 0; i < countdownDisplay.length; i++) countdownDisplay[i] = null;
		countdownDisplay = null;
	}

	/**
	 * Clears the run flags and lives and marks the game running; score and the static level are
	 * left as they are.
	 */
	public void reset(int level) {
		
		isActive = false;
		isRunning = false;
		isLevelCompleted = false;
		isCrashed = false;
		isCollided = false;
		isShadow = false;
		lives = 2;
		game_state = GAME_STATE_RUNNING;
	}
	
	/**
	 * Wraps the code in a Bundle under the key "game" and posts it to the Handler given at
	 * construction.
	 */
	public void sendMessage(int message) {
		Message message_ = new Message();
		Bundle data_ = new Bundle();
		data_.putInt("game", message);
		message_.setData(data_);
		handler.sendMessage(message_);
	}
	
	/**
	 * Pausing acts only from RUNNING, and resuming acts from any other state.
	 */
	public void setPause(boolean doPause, boolean userSelect) {
		if (doPause && game_state == GAME_STATE_RUNNING) {
			// With userSelect set, the loop keeps rendering a dimmed frame and ends itself through
			// exitDelayTicks. Without it, the loop stops at once through isRunning.
			if (userSelect) {
				game_state = GAME_STATE_PAUSED_BY_GAME;
				if (background != null) {
					freezeAlphaBlendFactor = background.alphaBlendFactor;
					background.alphaBlendFactor = Math.max(ALPHA_PAUSE, background.alphaBlendFactor);
				}
				exitDelayTicks = 1;
			} else {
				game_state = GAME_STATE_PAUSED_BY_MENU;
				isRunning = false;
			}
			Audio.pauseAudio();
			Tools.freezeTime();
		} else if (!doPause && game_state != GAME_STATE_RUNNING) {
			sendMessage(GAME_MESSAGE_EXIT_PAUSE);
			// Only the PAUSED_BY_GAME path saved an alpha, so only that path restores it.
			if (game_state == GAME_STATE_PAUSED_BY_GAME) background.alphaBlendFactor = freezeAlphaBlendFactor; 
			game_state = GAME_STATE_RUNNING;
			if (Audio.isMusicPaused) Audio.playAudio(SOUND_MUSIC);
			Tools.unfreezeTime();
		}
	}

	public void setScore(int scoreIncrement) {
		score += scoreIncrement;
		if (score > highscore) {
			highscore = score;
		}
	}
	
	/**
	 * Called on every tick while isCollided is set. The first call, while still moving forward,
	 * throws the aircraft back at -0.2 and freezes the sky objects. The countdown holds the
	 * background at 0.5 alpha for six calls (6 falls to 0 on the sixth), then marks the crash. The
	 * score states are cleared so a half-passed object is never awarded.
	 */
	public void handleCollision() {
		
		if (speed > 0f) {
			Audio.playAudio(SOUND_CRASH);
			speed = -0.2f;
			collisionCountdown = 6;
			
			if (stage == STAGE_SKY) {
				for (int j = 0; j < balloonParameter.length; j++) {
					balloonParameter[j].v = 0f;
				}
				for (int k = 0; k < aircraftParameter.length; k++) {
					aircraftParameter[k].v = 0;
				}
			}
		}
		
		if (collisionCountdown > 0) {
			background.alphaBlendFactor = 0.5f;
			collisionCountdown--;
			if (collisionCountdown == 0) {
				collisionCountdown = UNDEFINED_VALUE;
				background.alphaBlendFactor = 0f;
				isCrashed = true;
			}				
		}
		AScoreState = 0;
		BScoreState = 0;
		OScoreState = 0;
		
	}
	
	/**
	 * Advances one game tick. It checks the level end, runs the countdown lead-in, applies the
	 * speed ramp or backward drift, moves z, then runs the stage-specific collision and scoring.
	 * An in-game pause skips all of it, so only rendering continues.
	 */
	public void action() {
		
		gameRenderer.isRenderingEnabled = true;
		
		if (game_state != GAME_STATE_PAUSED_BY_GAME) {
		
			// The clock is read only while moving forward or before the start, so during the drift
			// back after a crash remainTime stays frozen.
			if (speed > 0f || z == 0f) remainTime = Tools.getRemainingTime(GAME_TIME_INDEX, systemTime);
				
			// End of level: the background fades in by 0.04 per tick (25 ticks from 0 to 1), and
			// only at full alpha is the outcome decided.
			if (z != 0f && remainTime <= 0) {
				
				remainTime = 0;
				
				if (background.alphaBlendFactor < 1) {
					background.alphaBlendFactor = Math.min(1f, background.alphaBlendFactor + 0.04f);
				} else {
					
					background.alphaBlendFactor = 0f;
					// A crash with lives left replays the same level; with none left, the loop
					// stops in GAMEOVER.
					if (isCrashed) {
						if (lives > 0) {
							initLevel(level, false);
						} else {
							game_state = GAME_STATE_GAMEOVER;
							isRunning = false;
							background.alphaBlendFactor = 1;
							return;
						}
					} else {
						// A level ending in 9 that is at or beyond Menu.maxLevel ends with an end
						// state, and level is moved to the next one. For example, level 19 gives
						// MEDAL and 20, level 29 gives TRANSITION, and level 59 gives COMPLETED.
						if (level %10 == 9 && Menu.maxLevel <= level) {
							if (level == 59) game_state = GAME_STATE_COMPLETED;
							else if (level == 29) game_state = GAME_STATE_TRANSITION;
							else  game_state = GAME_STATE_MEDAL;
							isRunning = false;
							background.alphaBlendFactor = 1;
							level++;
							return;
						} else if (level == 59) {
							// Level 59 replayed below maxLevel stops with game_state still
							// RUNNING, so run() sends MESSAGE_KILL_THREAD.
							isRunning = false;
							background.alphaBlendFactor = 1;
							return;
						} else if (level == 29) {
							game_state = GAME_STATE_TRANSITION;
							background.alphaBlendFactor = 1;
							isRunning = false;
							level = 30;	
							return;
						} else {
							initLevel(level + 1, false);
						}
					}
					// Re-arms the clock with the same lead-in that run() uses for the first level.
					Tools.setTime(GAME_TIME_INDEX, TIME[GAME_TIME_INDEX]+ TIME[COUNTDOWN_TIME_INDEX]+ TIME[PREPARE_DELAY_TIME_INDEX]);
				}
			}
			
			// Truncated division of the distance flown by the spacing of one obstacle slot (tile
			// length + groundAppearanceOffset + 0.4).
			index = (int)(-z/(GROUND_EXTENSION_Z[stage]+groundAppearanceOffset+0.4f));
			
			// While remainTime is still above the level time, the clock is in its lead-in, and the
			// display is held with tens digit 3 and units digit 0.
			if (remainTime >= TIME[GAME_TIME_INDEX] && game_state != GAME_STATE_PAUSED_BY_GAME) {
				
				timeDigits[2] = 0;
				timeDigits[1] = 3;
				timeDigits[0] = 0;
				
				// The last four seconds of the lead-in go: one second of fade-out at 0.04 per
				// tick, then 3, 2, 1. Each sound plays only when countdown still holds the
				// previous step's value, so each number sounds once.
				if (remainTime <= TIME[GAME_TIME_INDEX] + 4000 && remainTime > TIME[GAME_TIME_INDEX] + 3000) {
					
					background.alphaBlendFactor = Math.max(0f, background.alphaBlendFactor -0.04f);
					
				} else if (remainTime <= TIME[GAME_TIME_INDEX] + 3000 && remainTime > TIME[GAME_TIME_INDEX] + 2000) {
					
					if (countdown == UNDEFINED_VALUE) Audio.playAudio(SOUND_COUNTDOWN);
					background.alphaBlendFactor = 0;
					countdown = 3;
	
				} else if (remainTime <= TIME[GAME_TIME_INDEX] + 2000 && remainTime > TIME[GAME_TIME_INDEX] + 1000) {
					
					if (countdown == 3) Audio.playAudio(SOUND_COUNTDOWN);
					countdown = 2;
	
				} else if (remainTime <= TIME[GAME_TIME_INDEX] + 1000 && remainTime > TIME[GAME_TIME_INDEX]) {
	
					if (countdown == 2) Audio.playAudio(SOUND_COUNTDOWN);
					countdown = 1;
	
				}
			} else {
				
				countdown = UNDEFINED_VALUE;
				
				timeDigits[2] = 0;
				// For example, remainTime 27450 gives tens 2 and units 7.
				timeDigits[1] = (int)(remainTime / 10000);
				timeDigits[0] = (int)(((remainTime - timeDigits[1] * 10000)) / 1000);
	
				// Music starts on the first moving tick, while z is still exactly 0.
				if (z == 0f) Audio.playAudio(SOUND_MUSIC);
				// A linear ramp on elapsed time. For example, with 0.4 to 0.6 and half the time
				// gone, speed is 0.5.
				if (speed > 0 && level < 30) speed = SPEED_MIN + (SPEED_MAX - SPEED_MIN) * (TIME[GAME_TIME_INDEX] - remainTime) / TIME[GAME_TIME_INDEX];
				else if (speed < 0f) {
					// Drifting back, speed rises by 0.005 per tick, so from -0.2 it takes 40
					// ticks, and Math.min pins it to exactly 0.
					speed = (float) Math.min(0f, speed + 0.005);
					offset += GROUND_EXTENSION_Z[stage]+groundAppearanceOffset;
					// Zeroing remainTime sends the next tick into the end-of-level fade, where the
					// isCrashed flag set by handleCollision picks the replay or game over.
					if (speed == 0f) {
						remainTime = 0;
						isCollided = false;
					}
				}				
				
				z -= speed;
			}
			
			// Once z - offset passes the threshold, offset steps back one spacing so the ground
			// keeps repeating ahead.
			if (z-offset < (disappearanceOffset - GROUND_EXTENSION_Z[stage] - groundAppearanceOffset)) offset -= GROUND_EXTENSION_Z[stage]+groundAppearanceOffset;
			
			aircraft.action(remainTime);
			
			if (z < 0f && speed > 0f) {
				// Ping-pong: the direction flips on the tick after a bound is crossed, so the
				// value can pass 0.8 or 1.2 by at most one step.
				if (squeezeDirection == 1 && squeeze < 1.2f) {
					squeeze += SQUEEZE_SPEED;
				} else if (squeezeDirection == 1 ) {
					squeezeDirection = -1;
				} else if (squeezeDirection == -1 && squeeze > 0.8f) {
					squeeze -= SQUEEZE_SPEED;
				} else if (squeezeDirection == -1) {
					squeezeDirection = 1;
				} 
			}
	
			switch(stage) {
				case STAGE_SKY:
					
					int i;
					// Balloons are checked only while the level has some and time remains.
					if (BALLOON_SEQUENCE[level - LEVELS_PER_STAGE].length > 0  && remainTime > 0) { 
						
						// A positive state from the last tick becomes -1. A balloon still in its
						// window turns it into 128, and otherwise the pass is awarded below.
						if (BScoreState > 0) BScoreState = -1;
						
						for (i = 0; i < balloonParameter.length; i++) {
							
							// A balloon is being passed when the player's z lies within speed + 1
							// of the balloon's z.
							if (Math.abs(z - balloonParameter[i].z) <= speed + 1) {
								
								if (BScoreState < 0 || BScoreState == 128) BScoreState = 128 ;
								else {
									BScoreState++;
									obstacleScore += 10;
									if (balloonParameter[i].angle != UNDEFINED_VALUE)	obstacleScore += 50;
									else if (balloonParameter[i].v_horizontal != 0 || balloonParameter[i].v_vertical != 0) obstacleScore += 10;
								}
								
								//collision calculation
								// alpha - angle of the line from O(0;0) to the balloon center s;
								// betta - angle where collision can possible happen from both side of Os line;
								// d - distance from Os to O(0;0) 
								double alpha;
								if (balloonParameter[i].x != 0) alpha = Math.toDegrees(Math.atan(balloonParameter[i].y / balloonParameter[i].x));
								else alpha = 90;
								double d = Math.sqrt(Math.pow(balloonParameter[i].x, 2) + Math.pow(balloonParameter[i].y, 2)); 
								double betta = Math.toDegrees(Math.atan(5.0/d)); // 5 - balloon radius
								// The second test covers angles wrapping near ±180. For example, a
								// balloon at (16, 0) has alpha 0 and betta = atan(5/16) ≈ 17.35°,
								// so it hits when |angle| < 17.35 or |angle| > 162.65. Because
								// atan(y/x) folds x < 0 onto the same alpha, (-16, 0) gives the
								// same range.
								if ((Math.abs(aircraft.angle - alpha) < betta) || ((Math.abs(aircraft.angle) + Math.abs(alpha)) > 180.0 - betta)) {
									isCollided = true;
									break;
								}
							}
						}
						
						// The first loop clears the active group and takes the zIndex of the next
						// balloon in array order; the second activates every balloon sharing it.
						// If the active group is last in the array, its own zIndex is kept and it
						// is reactivated.
						if (BScoreState == -1 && !isCollided) {
							setScore(obstacleScore);
							BScoreState = 0;
							obstacleScore = 0;
							
							int tempZIndex = UNDEFINED_VALUE; 
							for (i = 0; i < balloonParameter.length; i++) {
								if (balloonParameter[i].isActive) {
									tempZIndex = balloonParameter[i].zIndex;
									balloonParameter[i].isActive = false;
								} else if (tempZIndex != UNDEFINED_VALUE) {
									tempZIndex = balloonParameter[i].zIndex;
									break;
								}
							}
							for (i = 0; i < balloonParameter.length; i++) {
								if (balloonParameter[i].zIndex == tempZIndex) balloonParameter[i].isActive = true;
							}
						}
					}
						
					if (AIRCRAFT_RED_SEQUENCE[level - LEVELS_PER_STAGE].length > 0) {		
							
						if (AScoreState > 0) AScoreState = -1;
						
						for (i = 0; i < aircraftParameter.length; i++) {
							
							// The window widens by the red aircraft's own speed v, and is tested
							// only while time remains.
							if (Math.abs(z - AIRCRAFT_COLLISION_OFFSET - aircraftParameter[i].z) <= speed + aircraftParameter[i].v && remainTime > 0) {
								
								if (AScoreState < 0|| AScoreState == 128) AScoreState = 128;
								else {
									AScoreState++;
									// Rotating aircraft are worth more: 10 plus 10 for each unit
									// of |angularRate|.
									obstacleScore += Math.abs(aircraftParameter[i].angularRate)*10 + 10; 
								}
								
								if (aircraftParameter[i].angle != aircraft.angle) { // parallel directions never cross
									//direction equation obj1 : y = aircraft.tan*x + 5.5
									//direction equation obj2 : y = aircraftParameter[i].tan*x + (aircraftParameter[i].y + 5.5f - aircraftParameter[i].x*aircraftParameter[i].tan)
									// where (aircraftParameter[i].y + 5.5f - aircraftParameter[i].x*aircraftParameter[i].tan) - free coef for direction equation for this aircraft(red) 
									double tanCross = Math.tan(Math.toRadians(aircraft.angle)); 
									double a1 = CENTER_Y;
									double tanCrossed = Math.tan(Math.toRadians(aircraftParameter[i].angle));
									double a2 = (aircraftParameter[i].y + CENTER_Y - aircraftParameter[i].x*tanCrossed);
									// (x;y) - point of crossing two directions
									double x = (a2 - a1) / (tanCross - tanCrossed);
									double y = tanCross*x + a1;
									//d - distance from point (0;a1) to point of crossing direction lines (x;y)
									double d = Math.sqrt(Math.pow(x, 2) + Math.pow(y-a1, 2));
									// For example, the player level at angle 0 and a red aircraft
									// at position 1 (16, 0) at -90° cross at x ≈ 16, y = CENTER_Y.
									// That gives d ≈ 16, below 24, so they collide.
									if (d < 24) {
										isCollided = true;
										break;
									}
								}
							}
							
							// Rotation continues every tick once flight has started, whether or
							// not the aircraft is in its window.
							if (z != 0f) aircraftParameter[i].angle += aircraftParameter[i].angularRate;
						}
						
						// Unlike balloons, the award also needs forward speed, so nothing is
						// scored while drifting back.
						if (AScoreState == -1 && !isCollided && speed > 0) {
							setScore(obstacleScore);
							AScoreState = 0;
							obstacleScore = 0;
						}
					}
					
					if (isCollided) handleCollision();
					
					break;
					
				case STAGE_PARCOUR:
					
					float offset_Z;
					// Only the obstacles at index, index+1 and index+2 rotate; the rest keep their
					// angles until reached.
					for (int k = 0; k < 3; k++) {
						if (index + 2 - k < obstacleParameter.length) {
							
							// Swinging obstacles reverse at their bounds. For example, the 78–168
							// swing with rate 1 turns back once the angle reaches 168. The %360
							// keeps angles inside (-360, 360).
							if (obstacleParameter[index + 2 - k].angleR != 0) {
								if (obstacleParameter[index + 2 - k].angularRate > 0 && obstacleParameter[index + 2 - k].angle >= obstacleParameter[index + 2 - k].angleL) obstacleParameter[index + 2 - k].angularRate *= -1;
								else if (obstacleParameter[index + 2 - k].angularRate < 0 && obstacleParameter[index + 2 - k].angle <= obstacleParameter[index + 2 - k].angleR) obstacleParameter[index + 2 - k].angularRate *= -1;
							} 
							obstacleParameter[index + 2 - k].angle = (obstacleParameter[index + 2 - k].angle + obstacleParameter[index + 2 - k].angularRate)%360;
						}
					}
					
					// For every obstacle, offset_Z places it relative to the player from its slot
					// i. The unhide and stop distances grow by speed * GROUND_EXTENSION_Z[stage],
					// so faster flight triggers them earlier.
					for (i = 0; i < obstacleParameter.length; i++) {
						if (obstacleParameter[i].isHidden) {
							offset_Z = z + (GROUND_EXTENSION_Z[stage] + i * (GROUND_EXTENSION_Z[stage] + groundAppearanceOffset));
							if (offset_Z < UNHIDE_DISTANCE + speed*GROUND_EXTENSION_Z[stage]) {
								obstacleParameter[i].isHidden = false;
							}
						}
						
						if (obstacleParameter[i].stop) {
							offset_Z = z + (GROUND_EXTENSION_Z[stage] + i * (GROUND_EXTENSION_Z[stage] + groundAppearanceOffset));
							if (offset_Z < ROTATION_STOP_DISTANCE + speed*GROUND_EXTENSION_Z[stage]) {
								obstacleParameter[i].stop = false;
								obstacleParameter[i].angularRate = 0;
							}
						}
	
						// A slider stops once close and only when it sits exactly on 90 or 270,
						// which is why its start angle was snapped to a multiple of its rate.
						if (obstacleParameter[i].type == 9) {
							offset_Z = z + (GROUND_EXTENSION_Z[stage] + i * (GROUND_EXTENSION_Z[stage] + groundAppearanceOffset));
							if (offset_Z < SLIDER_STOP_DISTANCE && (obstacleParameter[i].angle == 90 || obstacleParameter[i].angle == 270)) obstacleParameter[i].angularRate = 0;
						}
					}
					
					if (index < obstacleParameter.length && remainTime > 0) {
						
						// The collision window is as wide as SPEED_MAX, the largest forward step
						// the ramp allows. Each tick inside it re-evaluates isCollided for the
						// current obstacle.
						if (speed > 0 && z - offset <= OBSTACLE_COLLISION_OFFSET && z - offset >= OBSTACLE_COLLISION_OFFSET - SPEED_MAX) {
							
							// OScoreState 1 marks a pending pass; the first later tick outside the
							// window with no collision awards obstacleScore.
							OScoreState = 1;
							isCollided = false;
							obstacleScore = OBSTACLE_MIN_SCORE;
							
							// collision when the aircraft angle lies outside the obstacle's gap
							switch (sequenceO[index]) {
								case 1:
									if (Math.abs(aircraft.angle) > 20) {
										isCollided = true;
									}
									break;
								case 2:
									if (Math.abs(aircraft.angle) < 70) {
										isCollided = true;
									}
									break;
								case 3:
									if ((Math.abs(aircraft.angle) > 20 && Math.abs(aircraft.angle) < 70)) {
										isCollided = true;
									}
									break;
								case 4:
									if (Math.abs(aircraft.angle) > 60 || Math.abs(aircraft.angle) < 30) {
										isCollided = true;
									}
									break;
								case 5:
									if (Math.abs(aircraft.angle) < 78) {
										isCollided = true;
									}
									break;
								case 6:
									if (Math.abs(aircraft.angle) > 12) {
										isCollided = true;
									}
									break;
								case 8:
									// Folds the obstacle into a 180° line and builds a ±20° gap
									// around it. For example, obstacle angle 90 gives langle 110
									// and rangle 70, so an aircraft at 95 passes and one at 120
									// hits. The +360 relies on angles staying above -360.
									int langle = ((obstacleParameter[index].angle + 360)%180 + 180 - 160)%180;
									int rangle = ((obstacleParameter[index].angle + 360)%180 + 180 - 20)%180;
									int t_aircraft_angle;
									if (aircraft.angle < 0) t_aircraft_angle = aircraft.angle + 180;
									else t_aircraft_angle = aircraft.angle;
									
									// When the gap straddles 0/180, one bound is shifted by 180.
									// For example, obstacle angle 0 gives 20 and 160, so rangle
									// becomes -20 for a positive aircraft angle and 10 passes.
									if (langle < rangle) {
										if (aircraft.angle < 0) langle +=180;
										else rangle -= 180;
									}
									
									if (t_aircraft_angle > langle || t_aircraft_angle < rangle) {
										isCollided = true;
									}
									obstacleScore = Math.abs(obstacleParameter[index].angularRate) * 10 + 10;
									break;
								case 9:
									// Only the two resting slider angles are checked; at any other
									// angle no collision is raised.
									if (obstacleParameter[index].angle == 270) {
										if (aircraft.angle < -70 || aircraft.angle > -50) {
											isCollided = true;
										}
									} else if (obstacleParameter[index].angle == 90) {
										if (aircraft.angle > 70 || aircraft.angle < 50) {
											isCollided = true;
										}
									}
								break;
							}
						} else if (OScoreState == 1 && !isCollided) {
							// Awards the pass once the window is left without a collision.
							OScoreState = 0;
							setScore(obstacleScore);
						}
						if (isCollided) handleCollision();
						// The shadow flag is on only while z - offset lies strictly between 5 and
						// 7.
						if (z - offset < 7 && z - offset > 5) {
							isShadow = true;
						} else {
							isShadow = false;
						}
					}
					
					break;
			}
		}
	}
	
	/**
	 * Loop thread body; threadLifeCount tracks how many of these loops are alive.
	 */
	public void run() {
		
		threadLifeCount++;
		isRunning = true;
		
		while (isRunning) {

			// Until the renderer's width matches the screen width, it renders without running
			// action(). refreshTime is not advanced in this branch.
			if (gameRenderer.isWaitingForOrientation) {
				
				systemTime = System.currentTimeMillis();
				
				if ((systemTime - refreshTime) >= REFRESH_TIME_GAME) {
					if (gameRenderer.width == AircrobaticsActivity.screenWidth) gameRenderer.isWaitingForOrientation = false;
					gameRenderer.requestRender(); 
					continue;
				}
				
			} else if (isActive) {
				
				systemTime = System.currentTimeMillis();
				
				
				// A tick needs both the refresh interval and an existing surface.
				if ((systemTime - refreshTime) >= REFRESH_TIME_GAME && gameRenderer.isSurfaceCreated) {

					refreshTime = systemTime;
					
					// During an in-game pause, action() returns at once, so these extra ticks only
					// render the dimmed scene.
					if (game_state == GAME_STATE_PAUSED_BY_GAME) {
						if (exitDelayTicks == 0) isRunning = false;
						else exitDelayTicks--; // exit after 2 renders
					}
						
					// action() runs only after the renderer clears isRendering, so game state is
					// never advanced while a frame is being drawn. Otherwise the tick is skipped
					// and rendering re-enabled.
					if (!gameRenderer.isRendering && !AircrobaticsActivity.externalPauseEvent) {
						
						action();
						gameRenderer.isRendering = true;
						gameRenderer.requestRender(); 
					
					} else {
						
						gameRenderer.isRenderingEnabled = true;
					}
					continue;
				}
				
			} else if (!isInitialized && gameRenderer.isSurfaceCreated){
				
				// Runs once, on the first pass after the surface exists.
				isInitialized = true;
				createGLObjects();
				continue;
				
			} else if (isObjectsCreated){
				
				gameRenderer.isRenderingEnabled = true;
				// Arms the clock with game time plus countdown plus prepare delay; that surplus
				// drives the lead-in in action().
				Tools.setTime(GAME_TIME_INDEX, TIME[GAME_TIME_INDEX]+ TIME[COUNTDOWN_TIME_INDEX]+ TIME[PREPARE_DELAY_TIME_INDEX]);
				isActive = true;
			}
		} 
		
		while (gameRenderer.isRendering);
		// The renderer is unlocked only after the last requested frame finishes. PAUSED_BY_GAME
		// and PAUSED_BY_MENU then send no message.
		gameRenderer.isLocked = false;
		
		if (game_state == GAME_STATE_RUNNING) sendMessage(MESSAGE_KILL_THREAD);
		else if (game_state == GAME_STATE_GAMEOVER) sendMessage(GAME_MESSAGE_GAMEOVER);
		else if (game_state == GAME_STATE_COMPLETED) sendMessage(GAME_MESSAGE_COMPLETED);
		else if (game_state == GAME_STATE_MEDAL) sendMessage(GAME_MESSAGE_MEDAL);
		else if (game_state == GAME_STATE_TRANSITION) sendMessage(GAME_MESSAGE_STAGE_TRANSITION);
		
		threadLifeCount--;
	}
	
}
