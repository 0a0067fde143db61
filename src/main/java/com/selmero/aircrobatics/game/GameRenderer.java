/*
 * A GLSurfaceView that acts as its own Renderer and draws a frame only on request. Each frame
 * reads the shared Game state and draws, in order, the 2D background, the 3D scene, the player
 * aircraft, and a 2D overlay with scores, time, lives, level, countdown, fade and pause menu. The
 * 3D scene is ground, walls and obstacles for the parcour stage, or fogged ground, balloons and
 * other aircraft for the sky stage. Drawing also moves balloons and aircraft and runs obstacle
 * mechanics, so they advance once per drawn frame. onSurfaceCreated sets fixed GL state before any
 * frame, and onDrawFrame draws only while isRenderingEnabled is true.
 */
package com.selmero.aircrobatics.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.selmero.aircrobatics.objects.GLBalloon;
import com.selmero.aircrobatics.objects.GLConfig;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer extends GLSurfaceView implements Renderer, GameConstants {

	/**
	 * Loads the GL setup per stage and supplies the ground texture; other textures are taken from
	 * game.glc.
	 */
	private GLConfig glc;
	private Game game;
	
	/**
	 * Gates onDrawFrame: when it is false, a requested frame draws nothing and leaves the buffer
	 * uncleared.
	 */
	boolean isRenderingEnabled;
	/**
	 * Cleared at the end of every frame that is drawn.
	 */
	boolean isRendering;
	boolean isWaitingForOrientation;
	/**
	 * Volatile so the write made on the GL thread in onSurfaceCreated is seen by other threads
	 * that read it.
	 */
	volatile boolean isSurfaceCreated;
	/**
	 * Set by onSurfaceChanged; the viewport uses getWidth() and getHeight() instead.
	 */
	int width;
	int height;
	/**
	 * Set when a touch pauses the game or asks to quit; while it is true, touches on the pause
	 * menu are ignored.
	 */
	boolean isLocked;
	
	/**
	 * Running total of the z translations applied after gluLookAt, so one later translation can
	 * cancel them all and place the aircraft relative to the camera.
	 */
	float zOffset;
	

	/**
	 * The parcour stage asks for an RGB 5-6-5 surface with no alpha, depth or stencil bits.
	 * GLSurfaceView needs the config chooser set before setRenderer.
	 */
	public GameRenderer(Context context, Game g, GLConfig c) {
		super(context);
		
		game = g;
		glc = c;

		if (game.stage == STAGE_PARCOUR) {
			setEGLConfigChooser(5,6,5,0,0,0);
		}
		setRenderer(this);
		// Frames are drawn only when a render is requested, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Loads identity into the modelview only, which also removes any perspective that
	 * setPerspective3D multiplied into it.
	 */
	public void setPerspective2D(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}


	/**
	 * gluPerspective multiplies into the current matrix, which is the modelview here. The light
	 * position is set while that matrix is identity, so it stays fixed relative to the eye.
	 */
	public void setPerspective3D(GL10 gl) {
		gl.glViewport(0, 0, getWidth(), getHeight());
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, game.lightPosition, 0);    //set the light position
		GLU.gluPerspective(gl, FOVY, game.ratio, 1.0f, 1000.0f);	  //set the camera perspective
	}
	
	
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (isRenderingEnabled) {
	
			
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// Reset every frame, because it must total only this frame's translations.
			zOffset = 0;
				
			setPerspective2D(gl);
				
			// draw background
			gl.glBindTexture(GL10.GL_TEXTURE_2D, game.glc.texNames[TEXTURE_BACKGROUND_ID]);
			// Drawn with an identity modelview, so the background ignores the camera.
			game.background.draw(gl, false, game.isCollided);
				
				
				
			setPerspective3D(gl);
				
			// The camera sits at game.z and looks 16 units further down the negative z axis, with
			// y as up.
			GLU.gluLookAt(gl, 0.0f, CENTER_Y, game.z, 0.0f, CENTER_Y, game.z + -16f, 0.0f, 1.0f, 0.0f);
			
			
	
			gl.glTranslatef(0, 0, game.offset);							
			zOffset += game.offset;
				
			// draw ground and walls
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glc.texNames[TEXTURE_GROUND_ID]);
			gl.glTranslatef(0, 0, -game.groundAppearanceOffset);
			zOffset -= game.groundAppearanceOffset;
			
			if ( game.stage == STAGE_PARCOUR ) {
				
				game.ground.draw(gl);
				game.wallL.draw(gl);
				game.wallR.draw(gl);
	

	
				// Cancels the two earlier z translations, so the next step starts from the camera
				// origin.
				gl.glTranslatef(0, 0, game.groundAppearanceOffset-game.offset);				
				zOffset += game.groundAppearanceOffset-game.offset;
				
				
				// Example: with index 5, this moves to -9 units of (extension + appearance
				// offset). The loop then steps +1 three times, so obstacles 7, 6 and 5 land at -8,
				// -7 and -6 units; obstacle k sits at -(k+1).
				gl.glTranslatef(0, 0, -(game.index+4)*(GROUND_EXTENSION_Z[game.stage]+game.groundAppearanceOffset));	
				zOffset -= (game.index+4)*(GROUND_EXTENSION_Z[game.stage]+game.groundAppearanceOffset);
	
	
	   
	
			    gl.glTranslatef(0, CENTER_Y, 0);
	
				
				// Draws three obstacle slots, farthest first: index+2, then index+1, then index.
				for(int i = 0; i < 3; i++) {
					
					int index = game.index + 2 - i;
					
					gl.glTranslatef(0, 0, GROUND_EXTENSION_Z[game.stage]+game.groundAppearanceOffset);	
					zOffset += GROUND_EXTENSION_Z[game.stage]+game.groundAppearanceOffset;
					
					// Past the end of the sequence, obstacle 0 fills the slot. Hidden obstacles
					// draw obstacle 7 instead of their own model.
					if (index < game.sequenceO.length) {
						game.obstacle[game.sequenceO[index]].action(game.obstacleParameter[index], Game.level);				 // update obstacle mechanics
						if ( game.obstacleParameter[index].isHidden ) {											   // ... render obstacle
							game.obstacle[7].draw(gl);
						} else {
							game.obstacle[game.sequenceO[index]].draw(gl);
						}
					} else {
						game.obstacle[0].draw(gl);    
					}
					
				}

			} else if ( game.stage == STAGE_SKY ) {
				// Fog is on only for the three ground tiles, drawn at 0, -E and -2E. The last
				// translation brings the matrix back to its start.
				gl.glEnable(GL10.GL_FOG);
				game.ground.draw(gl);
				gl.glTranslatef(0, 0, -GROUND_EXTENSION_Z[game.stage]);	
				game.ground.draw(gl);
				gl.glTranslatef(0, 0, -GROUND_EXTENSION_Z[game.stage]);	
				game.ground.draw(gl);
				gl.glTranslatef(0, 0, GROUND_EXTENSION_Z[game.stage]*2);	
				
				gl.glDisable(GL10.GL_FOG);
				
				gl.glTranslatef(0, CENTER_Y, 0);
			}
			

			// Leaves a net z of -AIRCRAFT_Z_OFFSET in both stages. Parcour totals -(index+1)
			// units, which zOffset also holds. Sky totals offset minus groundAppearanceOffset,
			// since the tile steps net to zero.
			gl.glTranslatef(0, 0, -AIRCRAFT_Z_OFFSET-zOffset); 
			

			
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);

			//---------------------------------------------------
			gl.glShadeModel(GL10.GL_SMOOTH);

			// When the shadow flag is set, the shadow colours replace the normal ambient and
			// diffuse light for this frame.
			if ( game.isShadow ) {
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, game.shadowAmbient, 0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, game.shadowDiffuse, 0);
			} else {
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, game.lightAmbient, 0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, game.lightDiffuse, 0);
			}
			//----------------------------------------------------
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (game.stage == STAGE_SKY) {
				gl.glEnable(GL10.GL_DEPTH_TEST); 
				// A z of 0 means nothing has moved yet, so balloons are only drawn in place and
				// nothing advances.
				if (game.z != 0) {
					for (int i = 0; i < game.balloonParameter.length; i++ ) {

						
						// update spatial coordinates 
						if (!game.isCollided) {
							game.balloonParameter[i].z += game.balloonParameter[i].v;
						}
						// Only balloons between the aircraft and DISTANCE_BALLOON_FAR ahead of the
						// camera are updated and drawn.
						if (game.balloonParameter[i].z < game.z + AIRCRAFT_Z_OFFSET && game.z - game.balloonParameter[i].z < DISTANCE_BALLOON_FAR) {
							
							// Balloons with a defined angle circle on a radius-16 path. The others
							// drift sideways only once within DISTANCE_BALLOON_MOVE.
							if (game.balloonParameter[i].angle != UNDEFINED_VALUE) {
								
								game.balloonParameter[i].angle += game.balloonParameter[i].angleSpeed;
								Tools.setBalloonAngle(game.balloonParameter[i].angle, game.balloonParameter[i]);
							} else {
								if (game.z - game.balloonParameter[i].z <= DISTANCE_BALLOON_MOVE) {
									game.balloonParameter[i].x += game.balloonParameter[i].v_horizontal;
									game.balloonParameter[i].y += game.balloonParameter[i].v_vertical;
								} 
							}
							// render
							gl.glTranslatef(game.balloonParameter[i].x, game.balloonParameter[i].y, game.balloonParameter[i].z);
							
							// The colour is a static field shared by every balloon, so it must be
							// set before each draw.
							GLBalloon.color = game.balloonParameter[i].color; //render position and color
							// An active balloon switches blending to plain replacement of the
							// destination.
							if ( game.balloonParameter[i].isActive ) {
								gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
							}
							game.balloon.draw(gl);
							// Undoes the balloon's translation directly instead of using push and
							// pop, which keeps the matrix at the shared origin.
							gl.glTranslatef(-game.balloonParameter[i].x, -game.balloonParameter[i].y, -game.balloonParameter[i].z);

						}
					}
					
					for ( int i = 0; i < game.aircraftParameter.length; i++ ) {
						
						
						// update spatial coordinates 
						game.aircraftParameter[i].z += game.aircraftParameter[i].v;

						// Other aircraft use a fixed visibility depth of 700.
						if (game.aircraftParameter[i].z < game.z + AIRCRAFT_Z_OFFSET && game.z - game.aircraftParameter[i].z < 700) {
							
							gl.glTranslatef(game.aircraftParameter[i].x, game.aircraftParameter[i].y, game.aircraftParameter[i].z);
							
							game.aircraftRed.action(game.aircraftParameter[i], game.remainTime);
							
							// Turns the model half a revolution about y for drawing, then turns it
							// back.
							gl.glRotatef(180, 0, 1, 0);
							game.aircraftRed.draw(gl);
							gl.glRotatef(-180, 0, 1, 0);
							gl.glTranslatef(-game.aircraftParameter[i].x, -game.aircraftParameter[i].y, -game.aircraftParameter[i].z);
			
						}
					}
				} else {  // initial rendering of released objects
					for (int i = 0; i < game.balloonParameter.length; i++ ) {
						gl.glTranslatef(game.balloonParameter[i].x, game.balloonParameter[i].y, game.balloonParameter[i].z);
						
						GLBalloon.color = game.balloonParameter[i].color; //render position and color
						if ( game.balloonParameter[i].isActive ) {
							gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
						}
						game.balloon.draw(gl);
						gl.glTranslatef(-game.balloonParameter[i].x, -game.balloonParameter[i].y, -game.balloonParameter[i].z);

					}
				}
			}

			// Puts the player aircraft at game.z - AIRCRAFT_Z_OFFSET, a fixed distance ahead of
			// the camera.
			gl.glTranslatef(0, 0, game.z);

			game.aircraft.draw(gl);
			
			// reset initial rendering setting
			gl.glShadeModel(GL10.GL_FLAT);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			

			
			setPerspective2D(gl);

			

			// draw display frame
			gl.glBindTexture(GL10.GL_TEXTURE_2D, game.glc.texNames[TEXTURE_DISPLAY_ID]);
			// Scaling x by the inverse screen ratio keeps the overlay glyphs from stretching.
			gl.glScalef(DISPLAY_SCALE_FACTOR/game.ratio, DISPLAY_SCALE_FACTOR, 0);
			gl.glTranslatef(-1/(DISPLAY_SCALE_FACTOR/game.ratio)+9.0f+0.9f, 11.5f, 0);
			
			
			// The offset to display[14] is undone right after, so the following layout does not
			// depend on the game state.
			gl.glTranslatef(-8.5f, -22.5f, 0);
			if (game.game_state == GAME_STATE_RUNNING) {
				game.display[14].draw(gl);
			}
			gl.glTranslatef(8.5f, 22.5f, 0);
			
			
			//---------------------------------------------------
			// display numbers digit by digit in decimal

			int number = Game.highscore; 
			
			
			// Draws digits from least significant, moving left. With 6 digits, 1234 shows as
			// 001234; higher digits beyond SCORE_DIGITS are dropped.
			for( int i = 0; i < SCORE_DIGITS; i++ ) {
				game.display[number%10].draw(gl);
				number /= 10;
				gl.glTranslatef(-LINE_PITCH_NUMBERS, 0, 0);
			}
			// Returns to the rightmost column, one line lower, for the current score.
			gl.glTranslatef(SCORE_DIGITS*LINE_PITCH_NUMBERS, -LINE_PITCH_NUMBERS, 0);
			
			number = game.score; 
			for( int i = 0; i < SCORE_DIGITS; i++ ) {
				game.display[number%10].draw(gl);
				number /= 10;
				gl.glTranslatef(-LINE_PITCH_NUMBERS, 0, 0);
			}
			gl.glTranslatef(2.0f / (DISPLAY_SCALE_FACTOR/game.ratio) - 7.2f, LINE_PITCH_NUMBERS, 0);
			
			
			// Time reads as 0, timeDigits[2], separator glyph 10, timeDigits[1], timeDigits[0],
			// from left to right.
			game.display[0].draw(gl);
			gl.glTranslatef(LINE_PITCH_NUMBERS, 0, 0);
			game.display[game.timeDigits[2]].draw(gl);
			gl.glTranslatef(LINE_PITCH_NUMBERS, 0, 0);
			game.display[10].draw(gl);
			gl.glTranslatef(LINE_PITCH_NUMBERS, 0, 0);
			game.display[game.timeDigits[1]].draw(gl);
			gl.glTranslatef(LINE_PITCH_NUMBERS, 0, 0);
			game.display[game.timeDigits[0]].draw(gl);
			
			

			gl.glTranslatef(-0.4f, -LINE_PITCH_AIRCRAFT, 0);
			// One glyph per life, stepping 2.0 units left each time.
			for( int i = 0; i < game.lives; i++ ) {
				game.display[12].draw(gl);
				gl.glTranslatef(-2.0f, 0, 0);
			}
			// Undoes the lives shift and moves to the level row. The level shows as two digits of
			// level+1, units first; level 11 draws 2, then 1.
			gl.glTranslatef(0.4f+2.0f*game.lives - 3*LINE_PITCH_NUMBERS, LINE_PITCH_AIRCRAFT-LINE_PITCH_NUMBERS, 0);
			game.display[((Game.level+1)%10)].draw(gl);
			gl.glTranslatef(-LINE_PITCH_NUMBERS, 0, 0);
			game.display[((Game.level+1)/10)].draw(gl);
			
			
			gl.glTranslatef(-1.5f*LINE_PITCH_NUMBERS, LINE_PITCH_NUMBERS, 0);
			// Widens x by squeeze and narrows y by its inverse, keeping the glyph's area constant.
			gl.glScalef(1.2f*game.squeeze, 1.2f*(1/game.squeeze), 0);
			game.display[11].draw(gl);
			

			
			// The countdown and the pause menu each reload identity, so they do not depend on the
			// HUD translations.
			if (game.countdown != UNDEFINED_VALUE) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, game.glc.texNames[TEXTURE_COUNTDOWN_ID]);
				
				gl.glLoadIdentity(); 
				gl.glScalef(COUNTDOWN_SCALE_FACTOR, COUNTDOWN_SCALE_FACTOR * game.ratio, 0);
				gl.glTranslatef(0.0f, 0.6f / (COUNTDOWN_SCALE_FACTOR * game.ratio), 0);
				game.countdownDisplay[game.countdown].draw(gl);
			}
			
			// The fade overlay is drawn without texturing, and texturing is switched back on
			// afterwards.
			if ( game.background.alphaBlendFactor > 0 ) {
				setPerspective2D(gl);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				game.background.draw(gl, true, game.isCollided);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glShadeModel(GL10.GL_FLAT);
			}	
			
			if ( game.game_state == GAME_STATE_PAUSED_BY_GAME ) {
				// draw pause menu
				gl.glBindTexture(GL10.GL_TEXTURE_2D, game.glc.texNames[TEXTURE_DISPLAY_ID]);
				gl.glLoadIdentity(); 
				gl.glScalef(0.2f / game.ratio, 0.2f, 0);
				gl.glTranslatef(-1.8f , 0, 0);
	
				game.display[13].draw(gl);
				gl.glTranslatef(3.6f, 0, 0);
				game.display[15].draw(gl);
			}



			gl.glDisable(GL10.GL_BLEND); 
			

			isRendering = false;
			
		}
	}
	
		
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Only stored here; the projection is rebuilt every frame in setPerspective3D.
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig conf) {

		
		// Runs on the GL thread whenever a context is created, so textures and setup are loaded
		// again for a new context.
		glc.loadGLSetup(gl, game.stage);		
		
		// Vertex, normal and texture arrays stay enabled for every draw call made later.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		
		
		
		// set up ambient and diffuse light
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, game.lightAmbient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, game.lightDiffuse, 0);

		// set up fog
		gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		gl.glFogfv(GL10.GL_FOG_COLOR, FloatBuffer.wrap(FOG_COLOR));
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
		gl.glFogf(GL10.GL_FOG_START, 0.0f);
		gl.glFogf(GL10.GL_FOG_END, 80.0f);
		

		isSurfaceCreated = true;
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {

		// While running, a touch in the 128-pixel bottom-left square pauses the game. On the pause
		// menu, a 256x256 box just right of centre continues and one just left of centre sends the
		// quit message. At 800x480, continue covers x 400 to 656 and y 112 to 368.
		if ( game.game_state == GAME_STATE_RUNNING ) {
			if ( event.getX() < 128 && event.getY() > AircrobaticsActivity.screenHeight-128 ) {
				isLocked = true;
				game.setPause(true, true);
			}
		} else if ( game.game_state == GAME_STATE_PAUSED_BY_GAME ) {	
			if ( !isLocked ) { 
				if ( event.getX() > (AircrobaticsActivity.screenWidth>>1) && event.getX() < (AircrobaticsActivity.screenWidth>>1)+256
						&& event.getY() > (AircrobaticsActivity.screenHeight>>1)-128 && event.getY() < (AircrobaticsActivity.screenHeight>>1)+128 ) { 
					game.setPause(false, true);
				} else if ( event.getX() < (AircrobaticsActivity.screenWidth>>1) && event.getX() > (AircrobaticsActivity.screenWidth>>1)-256
						&& event.getY() > (AircrobaticsActivity.screenHeight>>1)-128 && event.getY() < (AircrobaticsActivity.screenHeight>>1)+128 && !isLocked) {
					isLocked = true;
					game.sendMessage(MESSAGE_KILL_THREAD);
				}
			}
		}

		// Every touch event is consumed.
		return true;
	};
	
}
