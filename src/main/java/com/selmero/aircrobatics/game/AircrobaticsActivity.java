package com.selmero.aircrobatics.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.selmero.aircrobatics.objects.GLConfig;

/**
 * MAIN ACTIVITY CLASS 
 *    - When the activity is paused (onPause()), 'externalPauseEvent' is set to true
 *      so that closing the options menu does not automatically resume the game.
 *  - Only one thread is active at a time: either Menu or Game.
 */
public class AircrobaticsActivity extends Activity implements SensorEventListener, GameConstants {

	// Options menu item IDs
	private static final int MENU_OPTION_EXIT = 1;	
	private static final int MENU_OPTION_CONTINUE = 2;
	private static final int MENU_OPTION_QUIT = 4;

	// Project specific settings  
	static int  screenWidth, screenHeight;				// Device screen dimensions
	static boolean externalPauseEvent;					// Set while the activity is paused
	public static float[] orientation = new float[3];	// Device orientation (Tilt angles of the device)
	private Sensor gameSensor;
	private SensorManager gameSensorManager;  
	private Sensor gravitySensor, geomagneticSensor;

	// Game specific settings
	Menu menu = null;							// Menu instance
	Game game = null;							// Game instance
	Thread activeThread = null;					// Active thread: (Menu or Game)
	GLConfig glc;								// Graphical engine configuration class
	boolean isRestarted;						// Flag used for checking for application restore event
	private float [] gravity=new float[3];	
	private float [] geomagnetic=new float[3]; 
	private float [] MRotation=new float[9];
	private float [] MInclination=new float[9];
	int keepScore = 0, keepLives = 0, menuSelection = 0;
	
	//
	//                                   ACTIVITY 
	// - Operations specific to activity life-cycle states (OnCreate(),  OnResume(), OnPause ... )
	// - Operations specific to mobile platform (Audio, sensors, menu, etc.)
	//

	
	//	
	//							'MENU' RELATED METHODS 
	//
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		menu.add(0, MENU_OPTION_EXIT, 0, R.string.MENU_OPTION_EXIT).
		setIcon(R.drawable.menubutton_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu){
		// The menu is rebuilt on every opening because its items depend on which thread is active.
		menu.clear();
		if (activeThread != null && activeThread.getName().equals("Menu")) {
			menu.add(0, MENU_OPTION_EXIT, 0, R.string.MENU_OPTION_EXIT).
			setIcon(R.drawable.menubutton_exit);
		}
		else if (activeThread != null && activeThread.getName().equals("Game")){
			// Opening the options menu during play pauses the game. onOptionsMenuClosed resumes it
			// or quits.
			game.setPause(true, false);
			menu.add(0, MENU_OPTION_QUIT, 0, R.string.MENU_OPTION_QUIT).
			setIcon(R.drawable.menubutton_exit);
			menu.add(0, MENU_OPTION_CONTINUE, 0, R.string.MENU_OPTION_CONTINUE).
			setIcon(R.drawable.menubutton_continue);
		}			
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_OPTION_EXIT:
			finish();
			handled = true;		
			break;
		case MENU_OPTION_CONTINUE:
			// The choice is only recorded here and acted on when the menu closes.
			menuSelection = 1;
			handled = true;					
			break;
		case MENU_OPTION_QUIT:
			menuSelection = 2;
			handled = true;					
			break;
		}
		return handled;
	}

	@Override
	public void onOptionsMenuClosed(android.view.Menu menu){
		if (activeThread.getName().equals("Game")){
			if (menuSelection == 2) game.sendMessage(MESSAGE_KILL_THREAD); // Pause menu quit
			else if (menuSelection == 1)  game.setPause(false, false); // Pause menu continue
			else if (!externalPauseEvent) game.setPause(false, false); // Menu closed without a selection
		}
		// Cleared so the next opening starts with no selection.
		menuSelection = 0; 
	}

	public void createMenu(int menuID){
		// Only menuID 1 keeps the screen-on flag. Every other menu lets the screen turn off.
		if (menuID != MENU_ID_TRANSITION) getWindow().clearFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		

		// If menu 'instance' was not created before
		if (menu == null) {
			// Create menu instance
			menu = new Menu(this, glc, new Handler() {				
				@Override
				public void handleMessage(Message msg) {	
					int ID = msg.getData().getInt("menu");
					// Menu messages: 1 starts the menu thread, 2 starts a game, 1024 keeps the
					// screen on, 256 tears down game resources, and 512 closes the activity.
					if (ID == START_MENU_THREAD_MESSAGE_ID) startThread("Menu");
					else if (ID == START_GAME_THREAD_MESSAGE_ID) createGame();						
					else if (ID == SET_KEEP_SCREEN_ON_ID) {
						Window win = getWindow();
						win.setFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else if (ID == QUIT_MESSAGE_ID) {
						if (game != null) {
							game.clean(0);
							game = null;
						}
						keepScore = 0;
						glc.clean(GLC_STAGE_PARCOUR);	
						glc.clean(GLC_STAGE_SKY); 
						glc.constructed = GLC_BASIC;
						// A volume of zero turns audio off so later playback calls stay silent.
						if (Audio.volume == 0) Audio.isAudioOn = false;
	 					Audio.releaseAudio(SOUND_COUNTDOWN);
						Audio.releaseAudio(SOUND_CRASH);
						Audio.releaseAudio(SOUND_MUSIC);
					}
					else if (ID == EXIT_MESSAGE_ID) finish();							
				}
			});
		}
		else {
			// If menu 'instance' was created before, reset all related variable to default values
			game.gameRenderer = null;
			menu.page = 0;
			if (menuID == MENU_ID_TRANSITION){
				menu.desiredLevel = LEVELS_PER_STAGE;
				if (game != null) {
					game.clean(0);
					game = null;
				}
				// Dialog 7 is shown when the level just reached is above the best unlocked level;
				// otherwise dialog 4.
				if (Menu.maxLevel < Game.level) menu.menuDialog = MENU_DIALOG_MEDAL;
				else  menu.menuDialog = MENU_DIALOG_LOAD;
			}	
			else if (menuID == MENU_ID_MEDAL)  menu.menuDialog = MENU_DIALOG_MEDAL;	
			else if (menuID == MENU_ID_GAMEOVER) menu.menuDialog = MENU_DIALOG_CONTINUE;
			else {
				if (menuID == MENU_ID_COMPLETED) menu.menuDialog = MENU_DIALOG_COMPLETED;
				else menu.menuDialog = MENU_DIALOG_SPLASH; 
				// For these IDs the game is dropped entirely and no thread is active until the
				// menu starts one.
				activeThread = null;
				if (game != null) {
					game.clean(0);
					game = null;
				}
			}
		}
		// maxLevel only grows, so finishing a lower level never reduces it.
		Menu.maxLevel = Math.max(Game.level, Menu.maxLevel);	// Update 'MaxLevel' parameter
		setContentView(menu);									// Display menu screen
	}

	
	
	//	'GAME' RELATED METHODS 	
	public void createGame(){
		
		// Keep screen 'ON' during game
		Window win = getWindow();
		win.setFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		// If game 'instance' was not created before, create it
		if (game == null) {
			game = new Game(this,  menu.desiredLevel,  glc, new Handler() { 
				@Override 
				public void handleMessage(Message msg) {
					int ID = msg.getData().getInt("game");
					switch(ID) {
					// IDs 4, 16 and 64 all release level graphics and game sounds before returning
					// to the menu. Only 16 keeps score and lives; the others reset the score.
					case MESSAGE_KILL_THREAD:
					case GAME_MESSAGE_STAGE_TRANSITION:
					case GAME_MESSAGE_COMPLETED:	
						glc.clean(GLC_STAGE_PARCOUR);
						glc.clean(GLC_STAGE_SKY);
						glc.constructed = GLC_BASIC;
						if (Audio.volume == 0) Audio.isAudioOn = false;
						Audio.releaseAudio(SOUND_MUSIC);
						Audio.releaseAudio(SOUND_CRASH);
						Audio.releaseAudio(SOUND_COUNTDOWN);
						if (ID == GAME_MESSAGE_STAGE_TRANSITION) {
							// Score and lives must be read before createMenu(1), because that call
							// cleans the game and sets it to null.
							keepScore = game.score;
							keepLives = game.lives;
							createMenu(MENU_ID_TRANSITION);
							break;
						}
						else if (ID == GAME_MESSAGE_COMPLETED) {
							keepScore = 0;
							createMenu(MENU_ID_COMPLETED);  
							break;
						}	
						keepScore = 0;
						createMenu(UNDEFINED_VALUE);  
						break;						
					case GAME_MESSAGE_EXIT_PAUSE: 		
						startThread("Game");												
						break;
					case GAME_MESSAGE_MEDAL: 						
						// createMenu(8) does not dispose the game; the score is kept for the menu
						// that follows.
						keepScore = game.score;
						createMenu(MENU_ID_MEDAL);						
						break;
					case GAME_MESSAGE_GAMEOVER:
						keepScore = 0;
						createMenu(MENU_ID_GAMEOVER);						
						break;
					}					
				}
			});
		}
		// If game 'instance' was created before, reset all related settings
		else {
			// Reuse path: a new renderer is built and the existing game is reset to the current
			// Game.level.
			game.createGLRenderer();
			game.reset(0);			
			game.initLevel(Game.level, false);		
		}

		// Initialize game settings/values based on data saved in previous game state (if any)
		game.score = keepScore;							// Saved score value
		if (keepLives > 0) game.lives = keepLives;		// Saved remaining lives
		keepLives = 0;
		
		// Start game thread ...  Update current display
		startThread("Game");		
		setContentView(game.gameRenderer);
	}

	/**
	 * Always returns false.
	 */
	public boolean checkThread(final String name) {	
		return false;
	}

	/**
	 * Other methods tell the two states apart by the thread name, so it must be exactly "Menu" or
	 * "Game".
	 */
	public void startThread(final String name){
		
		// Create the appropriate thread based on 'name' string value (Menu or Game) 
		if (name.equals("Menu")) activeThread = new Thread(menu, name);
		else if (name.equals("Game")) activeThread = new Thread(game, name);
		activeThread.start();				
	}


	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event) {

		// Each event updates one array only; the rotation uses the latest values of both. The
		// orientation angles are in radians.
		if (event.sensor.equals(gravitySensor)) gravity = event.values;
		if (event.sensor.equals(geomagneticSensor)) geomagnetic = event.values;
		SensorManager.getRotationMatrix(MRotation, MInclination,gravity,geomagnetic);
		SensorManager.getOrientation(MRotation, orientation);
		
	//	orientation[0] = azimuth angle
	//  orientation[1] = tilt angle
    //	orientation[2] = roll angle							
	}
	
	//	 	OnCreate(savedInstanceState):
	//		- Read screen size, create graphics configuration, audio and menu
	//		- Register sensor listeners and load saved settings
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	
		Window win = getWindow();
		// Read once here. onResume compares the renderer width with this to detect an orientation
		// change.
		screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
		externalPauseEvent = false;
	
		glc = new GLConfig(this);
		// Only the button sound is loaded at start; the game sounds are loaded later.
		Audio.init(this, UNDEFINED_VALUE);	
		Menu.threadLifeCount = 0;
		Game.threadLifeCount = 0;
		// The menu is built before the saved settings are read, so the saved maxLevel below
		// replaces its value.
		createMenu(UNDEFINED_VALUE);
		
		// get sensor manager
		gameSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);  
		gravitySensor = gameSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
		geomagneticSensor = gameSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); 
		// register this class as a listener for the accelerometer and magnetic field sensors
		gameSensorManager.registerListener(this, gravitySensor,
				SensorManager.SENSOR_DELAY_GAME);
		gameSensorManager.registerListener(this, geomagneticSensor,
				SensorManager.SENSOR_DELAY_GAME);
		
		// If reading fails, the field defaults stay in place.
		try {
			// Restore 'unlocked level index', volume setting and highscore
			SharedPreferences settings = getSharedPreferences("AIRCROBATICS_SAVE",  MODE_PRIVATE);
			Menu.maxLevel  =  settings.getInt("sLevel", 0); 
			Audio.volume   =  settings.getFloat("sVolume", 0.5f);
			// A saved volume of 0 means the game starts with audio off.
			Audio.isAudioOn = (Audio.volume > 0);
			Audio.adjustVolume(false, Audio.volume); // false value is obsolete parameter
			Game.highscore = settings.getInt("sHighscore", 0);
		} catch(Exception e) {
					
		}
	} 
		

	// ----- Key events and MobileOS/Android/Activity specific manipulation methods -----
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean bHandledEvent = false;
		
		if (event.getRepeatCount() == 0)  {	  
			if (activeThread != null && activeThread.getName().equals("Menu")){
				// Dialogs 0 and 4 consume every key, including Back.
				if (menu.menuDialog == MENU_DIALOG_START || menu.menuDialog == MENU_DIALOG_LOAD)
					return true;
				else if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (menu.menuDialog == MENU_DIALOG_SELECT){
						menu.menuDialog = MENU_DIALOG_SPLASH;
						menu.page = 0;
						menu.render(UNDEFINED_VALUE);
						bHandledEvent = true;
					}
				}			
				else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){ // Volume UP 							
					// Volume up turns muted audio back on before stepping. The click plays as
					// feedback.
					if (Audio.volume == 0 || Audio.isAudioOn == false) {
						Audio.isAudioOn = true;
						menu.render(UNDEFINED_VALUE);
					}
					Audio.adjustVolume(true, UNDEFINED_VALUE);  
					Audio.playAudio(SOUND_BUTTONCLICK);
					bHandledEvent = true;
				} 
				else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){ // Volume DOWN 
					// Reaching zero switches audio off and redraws the menu. Otherwise the click
					// confirms the new level.
					Audio.adjustVolume(false, UNDEFINED_VALUE);
					if (Audio.volume == 0) {
						Audio.isAudioOn = false;
						menu.render(UNDEFINED_VALUE);
					}
					else Audio.playAudio(SOUND_BUTTONCLICK);
					bHandledEvent = true;
				}			
			}
			else if (activeThread != null && activeThread.getName().equals("Game")){									
				// In game state 1 all keys are consumed, otherwise volume keys are allowed
				if (game.game_state != GAME_STATE_PAUSED_BY_GAME) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						Audio.adjustVolume(true, UNDEFINED_VALUE);
						bHandledEvent = true;
					}
					else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {	
						Audio.adjustVolume(false, UNDEFINED_VALUE);
						bHandledEvent = true;
					}
				}
				else bHandledEvent = true;
			}
		}
		else bHandledEvent = true; // Repeated key events are consumed
		return bHandledEvent;
	}

	
	@Override
	protected void onPause() { 
				 
		externalPauseEvent = true; // Prevent automatic direct closing of dialog when the options menu closes  	
		gameSensorManager.unregisterListener(this); // Sensors stay off until onResume
		
		// if menu thread is performing 'Graphical engine properties loading
		if (menu.isLoading) glc.isStopped = true;	
		
		// Game paused
		if (activeThread != null && game != null && activeThread.getName().equals("Game")) {
			game.setPause(true, true);
		}
		
		super.onPause();
	}
	
	/** Called when the activity is resumed. */
	@Override
	protected void onResume() { 
		super.onResume();		 
		externalPauseEvent = false; // Activity resumed - reset external pause flag
		gameSensorManager.registerListener(this, gravitySensor,
				SensorManager.SENSOR_DELAY_GAME);
		gameSensorManager.registerListener(this, geomagneticSensor,
				SensorManager.SENSOR_DELAY_GAME);
		
		if (glc != null && glc.isStopped) glc.isStopped = false; // Allow resource loading to continue	
								
		// A game in state 2 comes back in state 1, where every key is consumed. The background
		// blend is saved and raised to at least 0.5; for example, 0.2 becomes 0.5 and 0.8 is
		// unchanged.
		if (game != null && game.game_state == GAME_STATE_PAUSED_BY_MENU) {
			if (game.background != null) {
				game.freezeAlphaBlendFactor = game.background.alphaBlendFactor; // Store background blend factor 
				game.background.alphaBlendFactor = Math.max(ALPHA_PAUSE, game.background.alphaBlendFactor);
			}
			
			game.game_state = GAME_STATE_PAUSED_BY_GAME;
		}		
	 
		// Restore renderer only if activity is not returning from 'onRestart'	
		if (!isRestarted && game != null && game.gameRenderer != null) {
			
			// Keep screen 'ON' during game
			Window win = getWindow();
			win.setFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			game.createGLRenderer(); 
			setContentView(game.gameRenderer);
			// If the width differs from the width read at creation, the renderer waits for the
			// orientation and the game thread is started again.
			if (game.gameRenderer.width != screenWidth) {
				game.gameRenderer.isWaitingForOrientation = true;
				startThread("Game");
			}
		} 
		
		isRestarted = false;
	}	
	
	/** Called when the activity is no longer visible to user. */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (menu.isLoading) glc.isStopped = true; // if menu thread is performing 'Graphical engine properties loading	
		menu.isRunning    = false;		
						
		// Save current level reached, highscore and volume setting
		SharedPreferences settings = getSharedPreferences("AIRCROBATICS_SAVE",  MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saving the larger value means saved progress never goes down.
		editor.putInt("sLevel",   Math.max(Game.level, Menu.maxLevel));		
		editor.putInt("sHighscore",  Game.highscore);	
		// Volume is saved as 0 whenever audio is off, so the next launch also starts muted.
		if(Audio.isAudioOn && Audio.volume > 0f) editor.putFloat("sVolume", Audio.volume);
		else editor.putFloat("sVolume", 0.0f);
		// commit() writes synchronously before onStop returns.
		editor.commit();		
	}
	
	@Override
	protected void onRestart() { 
		super.onRestart();	
		isRestarted = true;
		
		if (game != null && game.gameRenderer != null) game.gameRenderer.requestRender();
		if (glc != null && glc.isStopped) glc.isStopped = false;	
	}
	
	@Override
	protected void onStart() { 		
		super.onStart();
	}

	@Override
		protected void onDestroy() {
			// Unregister sensor listeners
			gameSensorManager.unregisterListener(this, gravitySensor);
			gameSensorManager.unregisterListener(this, geomagneticSensor);

			// Clean up objects
			if (menu != null)  { menu.isRunning = false; menu.clean(); menu = null; }
			if (game != null)  { game.isRunning = false; game.clean(0); game = null; }			
			// Graphics are cleaned in the order 3, 2, 1, and the button sound is released last.
			glc.clean(GLC_STAGE_SKY);
			glc.clean(GLC_STAGE_PARCOUR);
			glc.clean(GLC_BASIC);
			glc = null;
	
			// Forcing release of the audio resources....
			Audio.releaseAudio(SOUND_MUSIC);	
			Audio.releaseAudio(SOUND_CRASH);
			Audio.releaseAudio(SOUND_COUNTDOWN);
			Audio.releaseAudio(SOUND_BUTTONCLICK);

			System.gc();
						
			super.onDestroy();
		}
	
}
