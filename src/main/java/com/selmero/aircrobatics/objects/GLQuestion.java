/*
 * Draws an eight-unit textured square centred on the origin that shows the whole bound texture.
 * Static vertex, coordinate and index tables are copied into rewound buffers once per instance,
 * and draw passes them to fixed-function OpenGL ES.
 */
package com.selmero.aircrobatics.objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLQuestion {
	private static final byte[] vertices = {
			-4, -4, 0, // Bottom Left   0
			-4, 4, 0, // Top Left      1
			 4, 4, 0, // Top Right     2
			 4, -4, 0 // Bottom Right  3
	};

	/**
	 * Each corner maps to the matching texture corner, so the full 0 to 1 range is shown exactly
	 * once.
	 */
	private static final float[] textures = {
			0.0f, 0.0f,
			0.0f, 1.0f, 
			1.0f, 1.0f,
			1.0f, 0.0f 
	};

	private static final short[] indices = {
			0, 2, 1,
			3, 2, 0
	};

	private ByteBuffer questionVertices = ByteBuffer
			.allocateDirect(vertices.length);
	private FloatBuffer questionTextures;
	private ShortBuffer questionIndices;

	public GLQuestion() {
		questionVertices.put(vertices);
		questionVertices.rewind();

		questionTextures = ByteBuffer.allocateDirect(textures.length * 32)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		questionTextures.put(textures);
		questionTextures.rewind();

		questionIndices = ShortBuffer.allocate(indices.length);
		questionIndices.put(indices);
		questionIndices.rewind();
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_BYTE, 0, questionVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, questionTextures);
		// Six indices give two triangles that share vertices 0 and 2.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, questionIndices);
	}
}
