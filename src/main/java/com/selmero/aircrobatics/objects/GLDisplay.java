/*
 * Draws one textured square whose texture coordinates pick a single cell from a four-by-four grid
 * of 0.25-wide cells. The constructor works out the cell corners and packs the vertices,
 * coordinates and indices into rewound buffers. Draw passes those buffers to fixed-function OpenGL
 * ES and renders two triangles.
 */
package com.selmero.aircrobatics.objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLDisplay {

	// Vertices
	private final byte[] vertices = {
			-1, -1, 0, // Bottom Left   0
			-1, 1, 0, // Top Left      1
			1, 1, 0, // Top Right     2
			1, -1, 0 // Bottom Right  3
	};

	// Texture coords 
	private final float[] textures;

	// Indices
	private final byte[] indices = {
			0, 2, 1, 
			0, 3, 2 
	};

	private ByteBuffer displayVertices;
	private FloatBuffer TextureCoordinates;
	private ByteBuffer displayIndices;

	/**
	 * Column is texID % 4 and row is texID / 4, counted from the top. For texID 5 the corners in
	 * vertex order are (0.25,0.5), (0.25,0.75), (0.5,0.75) and (0.5,0.5). Values 0 to 15 keep
	 * every coordinate inside 0 to 1.
	 */
	public GLDisplay(int texID) {
		textures = new float[8];
		textures[0] = (texID % 4) * 0.25f;
		textures[1] = (3 - texID / 4) * 0.25f;
		textures[2] = (texID % 4) * 0.25f;
		textures[3] = 1 - (texID / 4) * 0.25f;
		textures[4] = (1 + texID % 4) * 0.25f;
		textures[5] = 1 - (texID / 4) * 0.25f;
		textures[6] = (1 + texID % 4) * 0.25f;
		textures[7] = (3 - texID / 4) * 0.25f;

		displayVertices = ByteBuffer.allocateDirect(vertices.length);
		displayVertices.put(vertices);
		displayVertices.rewind();

		TextureCoordinates = ByteBuffer
				.allocateDirect(textures.length * 32).order(
						ByteOrder.nativeOrder()).asFloatBuffer();
		TextureCoordinates.put(textures);
		TextureCoordinates.rewind();

		displayIndices = ByteBuffer.allocateDirect(indices.length);
		displayIndices.put(indices);
		displayIndices.rewind();
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_BYTE, 0, displayVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureCoordinates);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_BYTE, displayIndices);
	}
}
