package com.selmero.aircrobatics.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * STAND-IN for the rest of a device around AircrobaticsActivity under Robolectric: the touch
 * screen, the keys, the options menu, home and back to the app, an accelerometer and a magnetic
 * field sensor, and audio players for every sound. The window and the GPU are the shadows in
 * com.selmero.aircrobatics.stubs. The start and the tests act through it as a user does.
 */
public class Device {

	private static final String[] DIALOGS = {"splash", "main", "levels", "info", "loading", "game over",
			"all completed", "level completed"};

	public final ActivityController<AircrobaticsActivity> controller;
	public final AircrobaticsActivity activity;
	private final SensorManager sensors;

	public Device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		controller = Robolectric.buildActivity(AircrobaticsActivity.class).setup();
		activity = controller.get();
	}

	public void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A key pressed and let go; a repeat count above 0 is a key held down. */
	public void key(int keyCode, int repeat) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, repeat));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		idle();
	}

	/** Opens the options menu, looks at it for a moment, picks the item (none for 0) and closes it. */
	public void option(int itemId) {
		android.view.Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		waitMs(300);
		if (menu.findItem(itemId) != null) activity.onOptionsItemSelected(menu.findItem(itemId));
		activity.onOptionsMenuClosed(menu);
		idle();
	}

	/** The device turned like a steering wheel: its pitch is the angle given. */
	public void tilt(double degrees) {
		double a = Math.toRadians(degrees);
		send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
		send(Sensor.TYPE_ACCELEROMETER, 0f, (float) (-9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)));
	}

	private void send(int type, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Home: the activity pauses, its window is hidden, it stops. */
	public void leave() {
		controller.pause();
		window(View.GONE);
		controller.stop();
		idle();
	}

	/** Back to the app: it restarts, resumes and its window shows again. */
	public void comeBack() {
		controller.restart().start().resume();
		window(View.VISIBLE);
		idle();
	}

	private void window(int visibility) {
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(visibility);
	}

	/** Closes the app as leave does, lets the menu thread end, destroys it and waits until its threads have ended. */
	public void quit() {
		if (!activity.isFinishing()) leave();
		for (int i = 0; i < 200 && Menu.threadLifeCount > 0; i++) waitMs(10);
		controller.destroy();
		for (int i = 0; i < 200 && (Menu.threadLifeCount > 0 || Game.threadLifeCount > 0); i++) waitMs(10);
	}

	/** Lets ms of real time pass while the main thread handles what the threads send it. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One line of what the screen shows. */
	public String screen() {
		if (activity.isFinishing()) return "finished";
		View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Menu menu = activity.menu;
		if (shown == menu) {
			String line = "menu: " + DIALOGS[menu.menuDialog];
			if (menu.menuDialog == 2) line += " page " + (menu.page + 1) + ", open up to level " + (Menu.maxLevel + 1);
			if (menu.menuDialog == 7) line = "menu: level " + Game.level + " completed";
			if (menu.menuDialog == 1 || menu.menuDialog == 3) {
				line += ", sound " + (Audio.isAudioOn ? "on" : "off") + " at volume " + Math.round(Audio.volume * 10) / 10f;
			}
			return line;
		}
		Game game = activity.game;
		if (game == null) return "game: none";
		return "game: level " + (Game.level + 1) + " time " + game.timeDigits[1] + game.timeDigits[0]
				+ " score " + game.score + " highscore " + Game.highscore + " lives " + game.lives
				+ (game.game_state == 1 ? " paused" : "");
	}
}
