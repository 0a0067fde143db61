package com.selmero.aircrobatics.game;

import android.content.Context;
import android.media.MediaPlayer;

// Audio class - Initializes audio data and provides methods for playback control  
// All members are static.
//   - Audio resource configuration (button, music, collision sound, countdown)
//   - Sound playback control
 
public final class Audio implements GameConstants {

	// Audio data
	public static MediaPlayer MP_button = null;
	public static MediaPlayer MP_crash = null;
	public static MediaPlayer MP_music = null;
	public static MediaPlayer MP_countdown = null;

	// Audio features
	// - Initialization state (0 = released, 1 = button only, 2 = all sounds ready)
	public static int initializationState;
	public static boolean isAudioOn;
	public static boolean isMusicPaused; 
	public static float volume;  
	
	// Method that initialize audio data based on controlling variable 'ID'
	static public void init(final Context context, final int ID) {
	
		// Depending on ID value, initialize button/music/collision audio data/etc....
		switch(ID) {
		// Loads only the button sound. State 1 lets playAudio(1) play, but all other sounds need
		// state 2.
		case UNDEFINED_VALUE:
			// SOUND: Button press		 
			MP_button = MediaPlayer.create(context, R.raw.sound_button);
			initializationState = 1;
			break;
		// Cases 0 and 1 differ only in the music track. Existing players are released before being
		// replaced so none are left unreleased.
		case STAGE_PARCOUR:
			// SOUND: Music			
			if (MP_music != null) MP_music.release();
			MP_music = MediaPlayer.create(context, R.raw.music_01);
			
			// SOUND: Collision
			if (MP_crash != null) MP_crash.release();
			MP_crash = MediaPlayer.create(context, R.raw.sound_boing);	
			
			// SOUND: Countdown timer
			if (MP_countdown != null) MP_countdown.release(); 
			MP_countdown = MediaPlayer.create(context, R.raw.sound_countdown);
			initializationState = 2;
			break;
		case STAGE_SKY:  
			// SOUND: Music			
			if (MP_music != null) MP_music.release();
			MP_music = MediaPlayer.create(context, R.raw.music_02);
			
			// SOUND: Collision
			if (MP_crash != null) MP_crash.release();
			MP_crash = MediaPlayer.create(context, R.raw.sound_boing);	
			
			// SOUND: Countdown timer
			if (MP_countdown != null) MP_countdown.release(); 
			MP_countdown = MediaPlayer.create(context, R.raw.sound_countdown);
			initializationState = 2;
			break;
		default:
			break; 
		}

		// Re-applies the stored volume so newly created players match it rather than the player
		// default.
		adjustVolume(false, volume); // false: ignored when a volume value is given
	}
	
	
	
	// Method for handling audio playback
    // value: 0 = music, 1 = button, 2 = collision, 3 = countdown;
	static public void playAudio(final int value) {		
		// Every sound is skipped while audio is off, even if the players are loaded.
		if (!isAudioOn) return;
		
		switch(value) {
			case SOUND_BUTTONCLICK: 
				if (MP_button != null && initializationState > 0) { 
					// If button is not already playing, start playback				
					if( !MP_button.isPlaying() ) MP_button.start();  
				}
				break;				
			case SOUND_MUSIC: 
				if ( MP_music != null && initializationState == 2) {
					// If music is not already playing, start playback
					if (!MP_music.isPlaying()) {
						MP_music.start();
						isMusicPaused = false;
					}
				}
				break;
			case SOUND_CRASH:		
				// Play collision sound if it is not already playing					
				if (MP_crash != null && initializationState == 2) {
					if (!MP_crash.isPlaying()) {
						// Pause music and play collision sound
						if (MP_music.isPlaying()) MP_music.pause();
						MP_crash.start();
					} 
				}
				break;		
			case SOUND_COUNTDOWN:		
				// Play countdown sound if it is not already playing
				if (MP_countdown != null && initializationState == 2) {
					if (!MP_countdown.isPlaying()) {
						// Play countdown sound
						MP_countdown.start(); // Even if music was paused, allow countdown but do not resume music
					} 
				}
				break;
			default: break;
		}
	}
	
	
	
	// Method for pausing all playing sounds
	static public void pauseAudio() {
		// isMusicPaused records that the music was stopped here rather than finished.
		if (isAudioOn) {
			if ( MP_music != null && MP_music.isPlaying() ) {
				MP_music.pause();
				isMusicPaused = true;
			}
			if (MP_crash != null && MP_crash.isPlaying())
				MP_crash.pause();
			if (MP_countdown != null && MP_countdown.isPlaying())
				MP_countdown.pause();
		}	 
	}
	

	/**
	 * With fVolume_ equal to -9999, the volume steps by 0.1 in the direction given by the key
	 * flag. Any other value is stored as is, and the flag is ignored.
	 */
	static public void adjustVolume(final boolean isVolumeUpKey, final float fVolume_) {
		if (fVolume_ == UNDEFINED_VALUE)
		{
			if(isVolumeUpKey) volume = Math.min(1.0f, volume+0.1f); // Volume increase

			else volume = Math.max(0f, volume-0.1f); // Volume decrease

			// Make sure volume reaches value zero and accept 'very small' volume values as zero
			if (volume < 0.01) volume = 0.0f;
		}
		else volume =  fVolume_;
		
		if (MP_button != null) MP_button.setVolume(volume, volume);
		if (MP_music != null) MP_music.setVolume(volume, volume);
		if (MP_crash != null) MP_crash.setVolume(volume, volume);
		if (MP_countdown != null) MP_countdown.setVolume(volume, volume);
	}
	
	// Method that releases audio resources and data based on controlling variable ID
	static public void releaseAudio(final int ID) {				
		// Any release drops the state to at most 1. After that, music, collision and countdown
		// stay silent until init(0) or init(1) runs again. ID 1 drops it to 0, which also blocks
		// the button sound.
		initializationState = 1;
		switch(ID) {
		case SOUND_MUSIC:
			if (MP_music != null) {
				if (MP_music.isPlaying()) MP_music.stop();
				MP_music.release();
				MP_music  = null; } 
			break;		
		case SOUND_CRASH:
			if (MP_crash != null) {
				if (MP_crash.isPlaying()) MP_crash.stop();
				MP_crash.release();
				MP_crash = null; } 
			break;	
		case SOUND_COUNTDOWN:
			if (MP_countdown != null) {
				if (MP_countdown.isPlaying()) MP_countdown.stop();
				MP_countdown.release();
				MP_countdown = null; } 
			break;
		case SOUND_BUTTONCLICK:
			initializationState = 0;
			if (MP_button != null) {
				if (MP_button.isPlaying()) MP_button.stop();
				MP_button.release();
				MP_button = null; } 
					break;
		default:
			break;
		}
	}
	
}
