package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the real activity on the stand-in device and acts as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Device device;

	@Before
	public void freshStart() {
		Menu.maxLevel = 0;
		Game.level = 0;
		Game.highscore = 0;
		AircrobaticsActivity.orientation = new float[3];
	}

	@After
	public void close() {
		if (device != null) device.quit();
	}

	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AIRCROBATICS_SAVE", Context.MODE_PRIVATE);
	}

	static void save(int level, float volume, int highscore) {
		saved().edit().putInt("sLevel", level).putFloat("sVolume", volume).putInt("sHighscore", highscore).commit();
	}

	/** Starts the app and waits for the main menu. */
	Menu launch() {
		device = new Device();
		waitFor(() -> device.activity.menu.menuDialog == 1);
		return device.activity.menu;
	}

	void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) device.waitMs(25);
		assertTrue("waited 20 s in vain; screen: " + device.screen(), condition.getAsBoolean());
	}

	/** Picks level index (0-59) in the overview, unlocked by saved progress, and waits for the flight's lead-in. */
	Game play(int level) {
		save(Math.max(level, saved().getInt("sLevel", 0)), saved().getFloat("sVolume", 0.5f), saved().getInt("sHighscore", 0));
		launch();
		device.tap(950, 300);
		for (int page = 0; page < level / 10; page++) device.tap(950, 300);
		int slot = level % 10;
		device.tap(224 + 144 * (slot % 5), 228 + 144 * (slot / 5));
		waitFor(() -> device.activity.game != null && device.activity.game.isActive);
		return device.activity.game;
	}

	/** Skips the lead-in: the flight starts now, with ms of it left. */
	static void skipLeadIn(long left) {
		Tools.setTime(0, left);
	}
}
