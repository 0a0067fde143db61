/*
 * Each test drives the real activity through Device as a user would, with taps, keys, options-menu
 * picks, leave and comeBack. It then checks the menu's dialog and page, the Audio fields and the
 * saved preferences. AppTest resets the static fields before each test. Most tests call save
 * first, because the activity reads those preferences while it starts up.
 */
package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Launch, info, sound, exit, level overview, menu keys and the save at stop, through the real activity. */
public class MenuJobsTest extends AppTest {

	@Test
	public void launchShowsSplashThenMainMenuAndRestoresSettings() {
		// Saved before the Device is built, so the activity starts up with level 12, volume 0.3
		// and highscore 450.
		save(12, 0.3f, 450);
		device = new Device();
		// Read straight after setup, before any waiting, while dialog 0, the splash, is still
		// shown.
		assertEquals("menu: splash", device.screen());
		waitFor(() -> device.activity.menu.menuDialog == 1);
		assertEquals(1, device.activity.glc.constructed);
		assertEquals(12, Menu.maxLevel);
		assertEquals(0.3f, Audio.volume, 0f);
		assertTrue(Audio.isAudioOn);
		assertEquals(450, Game.highscore);
	}

	@Test
	public void infoButtonOpensAndClosesThePanel() {
		Menu menu = launch();
		// The bottom-left button opens the info panel (dialog 3), and the same spot closes it
		// again.
		device.tap(60, 420);
		assertEquals(3, menu.menuDialog);
		assertTrue(Audio.MP_button.isPlaying());
		device.tap(60, 420);
		assertEquals(1, menu.menuDialog);
	}

	@Test
	public void soundButtonFlipsAudioAndRaisesAZeroVolume() {
		launch();
		device.tap(950, 420);
		assertFalse(Audio.isAudioOn);
		device.tap(950, 420);
		assertTrue(Audio.isAudioOn);
		device.quit();

		// With volume 0 saved, audio starts off, and switching it on sets the volume to 0.5 rather
		// than leaving it silent.
		save(0, 0f, 0);
		launch();
		assertFalse(Audio.isAudioOn);
		device.tap(950, 420);
		assertTrue(Audio.isAudioOn);
		assertEquals(0.5f, Audio.volume, 0f);
	}

	@Test
	public void exitButtonFinishes() {
		launch();
		device.tap(60, 300);
		assertTrue(device.activity.isFinishing());
		// A second tap before the window closes sends the message again.
		device.tap(60, 300);
	}

	@Test
	public void exitInTheOptionsMenuFinishes() {
		launch();
		device.option(1);
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void levelOverviewPagesAndPicksOnlyUnlockedLevels() {
		save(12, 0.5f, 0);
		Menu menu = launch();
		device.tap(950, 300);
		// Device adds one to Menu.maxLevel, so a saved 12 reads as open up to level 13.
		assertEquals("menu: levels page 1, open up to level 13", device.screen());
		// Six right taps from page 0 end on page 5, so paging stops there; four left taps then
		// bring it back to 1.
		for (int i = 0; i < 6; i++) device.tap(950, 300);
		assertEquals(5, menu.page);
		for (int i = 0; i < 4; i++) device.tap(60, 300);
		assertEquals(1, menu.page);
		// Page 2, second row: level 14 (index 13) is locked, level 13 (index 12) is the current one.
		device.tap(160 + 3 * 144 + 64, 164 + 144 + 64);
		// Tapping a locked cell leaves the overview (dialog 2) open.
		assertEquals(2, menu.menuDialog);
		device.tap(160 + 2 * 144 + 64, 164 + 64);
		// The unlocked cell moves on to loading (dialog 4) with the zero-based index 12 as
		// desiredLevel.
		assertEquals(4, menu.menuDialog);
		assertEquals(12, menu.desiredLevel);
	}

	@Test
	public void leavingRightAfterAPickLoadsTheLevelOnReturn() {
		launch();
		device.tap(950, 300);
		device.tap(224, 228);
		device.leave();
		device.waitMs(500);
		// After half a second away there is still no game, so loading waits until the app comes
		// back; the return then builds the same two objects as play(0).
		assertNull(device.activity.game);
		device.comeBack();
		waitFor(() -> device.activity.game != null && device.activity.game.isActive);
		assertEquals(2, device.activity.glc.constructed);
	}

	@Test
	public void leftArrowOnFirstPageAndBackReturnToTheMainMenu() {
		Menu menu = launch();
		device.tap(950, 300);
		// The left arrow on page 0 leaves the overview for the main menu.
		device.tap(60, 300);
		assertEquals(1, menu.menuDialog);
		device.tap(950, 300);
		device.tap(950, 300);
		// Back is consumed on page 1, returns to the main menu and resets the page to 0.
		assertTrue(device.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, menu.menuDialog);
		assertEquals(0, menu.page);
	}

	@Test
	public void volumeKeysStepTheVolumeAndMuteAtZero() {
		save(0, 0.2f, 0);
		launch();
		// A fresh press steps from 0.2 to 0.3, but a held key (repeat 1) does not step.
		device.key(KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(0.3f, Audio.volume, 1e-6f);
		device.key(KeyEvent.KEYCODE_VOLUME_UP, 1);
		assertEquals(0.3f, Audio.volume, 1e-6f);
		// Three steps down go 0.3, 0.2, 0.1, 0, and reaching 0 turns audio off; the next step up
		// turns it on at 0.1.
		for (int i = 0; i < 3; i++) device.key(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(0f, Audio.volume, 0f);
		assertFalse(Audio.isAudioOn);
		device.key(KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertTrue(Audio.isAudioOn);
		assertEquals(0.1f, Audio.volume, 1e-6f);
	}

	@Test
	public void splashAndLoadingConsumeEveryKey() {
		device = new Device();
		// During the splash, back is consumed.
		assertTrue(device.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor(() -> device.activity.menu.menuDialog == 1);
		// Forcing dialog 4 shows that loading swallows the volume key too, and that loading by
		// itself goes on to start a game.
		device.activity.menu.menuDialog = 4;
		float volume = Audio.volume;
		assertTrue(device.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume, Audio.volume, 0f);
		waitFor(() -> device.activity.game != null && device.activity.game.isActive);
	}

	@Test
	public void stopSavesLevelHighscoreAndVolume() {
		save(7, 0.5f, 0);
		launch();
		Game.highscore = 320;
		// With the sound switched off, the stop saves volume 0 alongside the level and the
		// highscore that was set directly. Switching it back on restores 0.5, which the next stop
		// saves.
		device.tap(950, 420);
		device.leave();
		assertEquals(7, saved().getInt("sLevel", -1));
		assertEquals(320, saved().getInt("sHighscore", -1));
		assertEquals(0f, saved().getFloat("sVolume", -1f), 0f);
		device.comeBack();
		device.tap(950, 420);
		device.leave();
		assertEquals(0.5f, saved().getFloat("sVolume", -1f), 0f);
	}
}
