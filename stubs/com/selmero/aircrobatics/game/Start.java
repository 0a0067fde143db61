package com.selmero.aircrobatics.game;

import android.content.Context;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * THE START: runs AircrobaticsActivity under Robolectric on the stand-in device of stubs/ and
 * reads the user's actions from standard input, one a line: tap X Y, key BACK|MENU|VOLUME_UP|
 * VOLUME_DOWN, option EXIT|CONTINUE|QUIT|NONE, tilt DEGREES, wait MS, leave, return, quit, and
 * saved LEVELS: the app closed, its saved progress set to that many levels done (as a restored
 * backup would) and the app started again. After each it prints one line of what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device device = new Device();
		System.out.println(device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] word = line.trim().split("\\s+");
			switch (word[0]) {
			case "tap": device.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2])); break;
			case "key": device.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1]), 0); break;
			case "option": device.option(optionId(word[1])); break;
			case "tilt": device.tilt(Double.parseDouble(word[1])); break;
			case "wait": device.waitMs(Long.parseLong(word[1])); break;
			case "leave": device.leave(); break;
			case "return": device.comeBack(); break;
			case "quit": device.quit(); return;
			case "saved":
				device.quit();
				RuntimeEnvironment.getApplication().getSharedPreferences("AIRCROBATICS_SAVE", Context.MODE_PRIVATE)
						.edit().putInt("sLevel", Integer.parseInt(word[1])).commit();
				device = new Device();
				break;
			default: System.out.println("unknown action: " + line); continue;
			}
			System.out.println(device.screen());
		}
		device.quit();
	}

	/** The options menu's item ids, as AircrobaticsActivity gives them. */
	private static int optionId(String name) {
		switch (name) {
		case "EXIT": return 1;
		case "CONTINUE": return 2;
		case "QUIT": return 4;
		default: return 0;
		}
	}
}
