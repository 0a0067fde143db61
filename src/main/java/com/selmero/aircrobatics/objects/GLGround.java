/*
 * Draws one textured ground quad whose byte vertices and texture coordinates come from per-stage
 * tables in GameConstants, indexed by stage number. The constructor copies the chosen rows into
 * rewound buffers, and draw renders the shared index list as two triangles.
 */
package com.selmero.aircrobatics.objects;

import com.selmero.aircrobatics.game.GameConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLGround {
	private static final short[] indices = {
			0, 2, 1, 
			3, 2, 0
	};

	private final byte[] vertices;
	private final float[] textures;

	private ByteBuffer groundVertices;
	private FloatBuffer groundTextures;
	private ShortBuffer groundIndices;

	public GLGround(int stage) {
		// The stage must be a valid row in both tables, or the array indexing throws.
		vertices = GameConstants.GROUND_VERTICES[stage];
		textures = GameConstants.GROUND_TEXTURES[stage];

		groundVertices = ByteBuffer.allocateDirect(vertices.length);
		groundVertices.put(vertices);
		groundVertices.rewind();

		groundTextures = ByteBuffer.allocateDirect(textures.length * 32)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		groundTextures.put(textures);
		groundTextures.rewind();

		groundIndices = ShortBuffer.allocate(indices.length);
		groundIndices.put(indices);
		groundIndices.rewind();
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_BYTE, 0, groundVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, groundTextures);
		// Six indices give two triangles that share vertices 0 and 2.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, groundIndices);
	}
}
