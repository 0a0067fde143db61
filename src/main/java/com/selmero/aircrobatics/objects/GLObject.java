/*
 * Base for game models built from several sub-objects, each with its own vertex,
 * texture-coordinate, normal, optional per-vertex colour and index buffers. The constructor sizes
 * the static arrays from a per-object parameter row, calls glc.loadObjects, then copies those
 * arrays into per-instance native-order buffers and records each sub-object's texture and colour.
 * The static arrays are shared by all instances and reallocated by each constructor, so they only
 * hold data for the object being built. Subclasses set angle through an action overload, and draw
 * turns it into a rotation or a sliding offset.
 */
package com.selmero.aircrobatics.objects;

import com.selmero.aircrobatics.game.AircraftParameter;
import com.selmero.aircrobatics.game.BalloonParameter;
import com.selmero.aircrobatics.game.GameConstants;
import com.selmero.aircrobatics.game.ObstacleParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLObject implements GameConstants {
	public static int[] textureSize;
	public static float[][] vertices;
	public static float[][] textures;
	public static float[][] normals;
	public static byte[] colors;
	public static short[][] indices;

	/**
	 * Angle in degrees, set by subclass action methods and read by draw.
	 */
	public int angle;
	float slider;

	public float z;

	FloatBuffer[] vertexBuffer;
	FloatBuffer[] textureBuffer;
	FloatBuffer[] normalBuffer;
	ByteBuffer[] colorBuffer;
	ShortBuffer[] indexBuffer;

	int subObjects;

	int[] numIndices;
	int[] textureList;
	int[] colorList;

	/**
	 * Each parameter row holds one triple per sub-object (vertex count, a value doubled into
	 * textureSize, triangle count), followed by the entry passed to glc.loadObjects. A row of
	 * length 10 therefore gives three sub-objects. A triple with 3 vertices and 1 triangle sizes 9
	 * vertex floats, 6 texture floats and 3 indices.
	 */
	public GLObject(int objectID, GLConfig glc) {
		// Read subobject parameter
		subObjects = (GL_OBJECT_PARAMETER[objectID].length - 1) / 3;

		// Alloc main arrays
		numIndices = new int[subObjects];
		textureList = new int[subObjects];
		colorList = new int[subObjects];

		vertices = new float[subObjects][];
		textures = new float[subObjects][];
		normals = new float[subObjects][];

		indices = new short[subObjects][];

		textureSize = new int[subObjects];

		for (int i = 0; i < subObjects; i++) {
			vertices[i] = new float[GL_OBJECT_PARAMETER[objectID][i * 3] * 3];
			textures[i] = new float[GL_OBJECT_PARAMETER[objectID][i * 3] * 2];
			normals[i] = new float[GL_OBJECT_PARAMETER[objectID][i * 3] * 3];
			indices[i] = new short[GL_OBJECT_PARAMETER[objectID][i * 3 + 2] * 3];
			textureSize[i] = GL_OBJECT_PARAMETER[objectID][i * 3 + 1] * 2;
		}

		// Balloons keep five texture variants
		if (this.getClass().getName()
				.equals("com.selmero.aircrobatics.objects.GLBalloon"))
			textureBuffer = new FloatBuffer[5];
		else
			textureBuffer = new FloatBuffer[subObjects];

		// Setup
		vertexBuffer = new FloatBuffer[subObjects];
		normalBuffer = new FloatBuffer[subObjects];
		colorBuffer = new ByteBuffer[subObjects];
		indexBuffer = new ShortBuffer[subObjects];
		glc.loadObjects(GL_OBJECT_PARAMETER[objectID][subObjects * 3]);

		for (int i = 0; i < subObjects; i++) {
			// Plain colour from the colour table (not -1, 8 or 32)
			if (GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1] != COLOR_NONE
					&& GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1] != COLOR_SHADOW_MAP
					&& GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1] != COLOR_BALLOON_ID) {
				// Each vertex gets four RGBA bytes: the single table byte goes into red, green and
				// blue, and the fourth byte is set opaque.
				colors = new byte[(vertices[i].length / 3) * 4];
				byte color = COLORS[GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1]];
				for (int k = 0; k < colors.length; k++) {
					if (k % 4 == 3) {
						colors[k] = ALPHA_FULLY_OPAQUE;
					} else {
						colors[k] = color;
					}
				}
				colorBuffer[i] = ByteBuffer.allocateDirect(colors.length);
				colorBuffer[i].put(colors);
				colorBuffer[i].rewind();
			} else if (GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1] == COLOR_BALLOON_ID) {
				// Balloon sub-objects get green-only vertex colours with the balloon alpha.
				colors = new byte[(vertices[i].length / 3) * 4];
				for (int k = 0; k < colors.length; k += 4) {
					colors[k] = 0;
					colors[k + 1] = -64;
					colors[k + 2] = 0;
					colors[k + 3] = ALPHA_BALLOON;
				}
				colorBuffer[i] = ByteBuffer.allocateDirect(colors.length);
				colorBuffer[i].put(colors);
				colorBuffer[i].rewind();
			} else if (GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1] == COLOR_SHADOW_MAP) {
				// Vertices 51, 54, 57 and 60 (each byte range divided by four) take the shadow
				// colour in their RGB bytes. Every other colour byte is -1, which the
				// unsigned-byte colour pointer reads as full intensity.
				colors = new byte[(vertices[i].length / 3) * 4];
				for (int j = 0; j < colors.length; j++) {
					if (j % 4 == 3) {
						colors[j] = ALPHA_FULLY_OPAQUE;
					} else if ((j >= 204 && j < 208) || (j >= 216 && j < 220)
							|| (j >= 228 && j < 232) || (j >= 240 && j < 244)) {
						colors[j] = COLORS[COLOR_SHADOW_ID];
					} else {
						colors[j] = -1;
					}
				}
				colorBuffer[i] = ByteBuffer.allocateDirect(colors.length);
				colorBuffer[i].put(colors);
				colorBuffer[i].rewind();
			}

			// Convert float arrays to float buffers
			vertexBuffer[i] = ByteBuffer.allocateDirect(vertices[i].length * 32)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertexBuffer[i].put(vertices[i]);
			vertexBuffer[i].rewind();

			// Texture buffer
			if (this.getClass().getName()
					.equals("com.selmero.aircrobatics.objects.GLBalloon")) {
				// The coordinates are turned into five variants: unchanged, halved, halved with u
				// plus 0.5, halved with v plus 0.5, and halved with both shifted. A corner at
				// (1,1) becomes (1,1), (0.5,0.5), (1,0.5), (0.5,1) and (1,1). Each loop pass
				// rebuilds all five slots, so the last sub-object's coordinates remain.
				float[] colorTextures = textures[i].clone();

				textureBuffer[0] = ByteBuffer
						.allocateDirect(colorTextures.length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[0].put(colorTextures);
				textureBuffer[0].rewind();

				for (int j = 0; j < textures[i].length; j++) {
					colorTextures[j] = textures[i][j] * 0.5f;
				}
				textureBuffer[1] = ByteBuffer
						.allocateDirect(colorTextures.length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[1].put(colorTextures);
				textureBuffer[1].rewind();

				for (int j = 0; j < textures[i].length; j += 2) {
					colorTextures[j] += 0.5f;
				}
				textureBuffer[2] = ByteBuffer
						.allocateDirect(colorTextures.length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[2].put(colorTextures);
				textureBuffer[2].rewind();

				for (int j = 0; j < textures[i].length; j++) {
					if (j % 2 == 0)
						colorTextures[j] -= 0.5f;
					else
						colorTextures[j] += 0.5f;
				}
				textureBuffer[3] = ByteBuffer
						.allocateDirect(colorTextures.length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[3].put(colorTextures);
				textureBuffer[3].rewind();

				for (int j = 0; j < textures[i].length; j++) {
					if (j % 2 == 0)
						colorTextures[j] += 0.5f;
				}
				textureBuffer[4] = ByteBuffer
						.allocateDirect(colorTextures.length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[4].put(colorTextures);
				textureBuffer[4].rewind();
			} else {
				textureBuffer[i] = ByteBuffer
						.allocateDirect(textures[i].length * 32)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				textureBuffer[i].put(textures[i]);
				textureBuffer[i].rewind();
			}

			normalBuffer[i] = ByteBuffer.allocateDirect(normals[i].length * 32)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			normalBuffer[i].put(normals[i]);
			normalBuffer[i].rewind();

			indexBuffer[i] = ByteBuffer.allocateDirect(indices[i].length * 16)
					.order(ByteOrder.nativeOrder()).asShortBuffer();
			indexBuffer[i].put(indices[i]);
			indexBuffer[i].rewind();

			numIndices[i] = indices[i].length;

			// Texture IDs are stored as (texture, colour) pairs per sub-object. A texture ID of 0
			// leaves textureList at 0, which draw treats as untextured. A red aircraft uses the
			// red aircraft texture for every textured sub-object.
			if (GL_OBJECT_TEXTURE_ID[objectID][i * 2] == 0)
				textureList[i] = 0;
			else {
				if (this.getClass().getName()
						.equals("com.selmero.aircrobatics.objects.GLAircraftRed"))
					textureList[i] = glc.texNames[TEXTURE_AIRCRAFT_RED_ID];
				else
					textureList[i] = glc.texNames[GL_OBJECT_TEXTURE_ID[objectID][i * 2]];
			}
			colorList[i] = GL_OBJECT_TEXTURE_ID[objectID][i * 2 + 1];
		}
	}

	public void action(ObstacleParameter sequenceParameter, long lastTime) {
	}

	public void action(BalloonParameter balloonParameter, long lastTime) {
	}

	public void action(AircraftParameter aircraftParameter, long lastTime) {
	}

	public void action(long lastTime) {
	}

	/**
	 * Transforms applied here are never reset inside the loop, so each one also moves the later
	 * sub-objects.
	 */
	public void draw(GL10 gl) {

		for (int i = 0; i < numIndices.length; i++) {
			// Sub-objects 0 and 1 are rotated by angle; the opposite rotation before sub-object 2
			// cancels it, leaving that part and the final matrix unrotated.
			if (subObjects == 3 && i == 0) {
				gl.glRotatef(angle, 0, 0, 1);
			} else if (subObjects == 3 && i == 2) {
				gl.glRotatef(-angle, 0, 0, 1);
			} else if (subObjects == 5 && i == 0) {

				// Slider offset follows the angle in four quarter phases
				if (angle <= 90)
					slider = ((float) angle / 90) * SLIDER_MAX;
				else if (angle <= 180)
					slider = SLIDER_MAX - ((float) (angle - 90) / 90) * SLIDER_MAX;
				else if (angle <= 270)
					slider = ((float) (180 - angle) / 90) * SLIDER_MAX;
				else if (angle <= 360)
					slider = -SLIDER_MAX + ((float) (angle - 270) / 90) * SLIDER_MAX;

				// Angles of 45, 135, 225 and 315 give 0.5, 0.5, -0.5 and -0.5 times SLIDER_MAX.
				// Negative angles fall in the first branch, and angles above 360 keep the previous
				// slider. Sub-objects 0 and 1 sit at +slider, 2 and 3 at -slider after the -2x
				// step, and 4 back at zero.
				gl.glTranslatef(0.0f, slider, 0.0f);
			} else if (subObjects == 5 && i == 2)
				gl.glTranslatef(0.0f, -2.0f * slider, 0.0f);
			else if (subObjects == 5 && i == 4)
				gl.glTranslatef(0.0f, slider, 0.0f);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer[i]);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer[i]);

			if (textureList[i] != 0) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureList[i]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer[i]);
			}

			// Colour arrays are enabled only for coloured sub-objects, and the texture-coordinate
			// array is switched off for untextured ones.
			if (colorList[i] != COLOR_NONE) {
				if (textureList[i] == 0)
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer[i]);
			}

			gl.glDrawElements(GL10.GL_TRIANGLES, numIndices[i],
					GL10.GL_UNSIGNED_SHORT, indexBuffer[i]);

			// Client state is restored after each sub-object, with colours off and texture
			// coordinates on, so the next one starts the same way.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
