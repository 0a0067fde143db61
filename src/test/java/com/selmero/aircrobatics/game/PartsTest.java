/*
 * Calls Tools, the GLObstacle model loader and Audio directly under Robolectric, without starting
 * the activity.
 */
package com.selmero.aircrobatics.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selmero.aircrobatics.objects.GLConfig;
import com.selmero.aircrobatics.objects.GLObject;
import com.selmero.aircrobatics.objects.GLObstacle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the parts under the game: the balloon circle, the model loader, the volume. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void setBalloonAngleWalksTheRadius16Circle() {
		Tools.init();
		BalloonParameter balloon = new BalloonParameter();
		// The first five points lie on the circle of radius 16, with x = 16 cos a and y = 16 sin
		// a; for example, 30 degrees gives 13.856 and 8. Every point is checked to within 0.01.
		float[][] expected = {{30, 13.856f, 8}, {-30, 13.856f, -8}, {90, 0, 16}, {180, -16, 0}, {270, 0, -16}, {400, 11.890f, 10.069f}, {31, 13.419f, 8}};
		for (float[] e : expected) {
			Tools.setBalloonAngle((int) e[0], balloon);
			assertEquals("x at " + e[0], e[1], balloon.x, 0.01f);
			assertEquals("y at " + e[0], e[2], balloon.y, 0.01f);
		}
	}

	@Test
	public void loaderMakesEachPartsIndicesLocalAndPutsTexturesAtTheirVertices() {
		// Obstacle8 (object 11) holds three parts of 8, 16 and 16 vertices.
		new GLObstacle(11, new GLConfig(RuntimeEnvironment.getApplication()));
		// The first two triangles of part 2 count from 0, not from the 8 + 16 = 24 vertices of the
		// parts before it.
		assertArrayEquals(new short[] {0, 2, 1, 0, 3, 2}, java.util.Arrays.copyOf(GLObject.indices[2], 6));
		assertEquals(1.5f, GLObject.vertices[2][0], 0f);
		assertEquals(-0.5f, GLObject.vertices[2][1], 0f);
		// Texture coordinates come two floats per vertex, so index 2 * 2 is the u of vertex 2 and
		// the next index is its v.
		assertEquals(1f, GLObject.textures[2][2 * 2], 0f);
		assertEquals(1f, GLObject.textures[2][2 * 2 + 1], 0f);
		assertEquals(1f, GLObject.normals[1][2], 0f);
	}

	@Test
	public void adjustVolumeStepsByATenthWithinZeroAndOne() {
		Audio.MP_music = android.media.MediaPlayer.create(RuntimeEnvironment.getApplication(), R.raw.music_01);
		Audio.volume = 0.95f;
		// With -9999 the call steps by a tenth, and 0.95 + 0.1 is clamped to 1.
		Audio.adjustVolume(true, -9999);
		assertEquals(1f, Audio.volume, 0f);
		Audio.volume = 0.05f;
		Audio.adjustVolume(false, -9999);
		assertEquals(0f, Audio.volume, 0f);
		// 0.105 - 0.1 leaves 0.005 but ends at 0, so the result lands on a whole tenth rather than
		// only being clamped.
		Audio.volume = 0.105f;
		Audio.adjustVolume(false, -9999);
		assertEquals(0f, Audio.volume, 0f);
		// Any other second argument is taken as the new volume, and the next step counts from it.
		Audio.adjustVolume(true, 0.7f);
		assertEquals(0.7f, Audio.volume, 0f);
		Audio.adjustVolume(false, -9999);
		assertEquals(0.6f, Audio.volume, 1e-6f);
	}
}
