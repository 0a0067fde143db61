/*
 * Draws one quad textured with a single cell of the countdown texture, the cell fixed by texID
 * when the object is built.
 */
package com.selmero.aircrobatics.objects;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLCountdown {
	private final byte vertices[]= {-1, -1, 0, -1, 1, 0, 1, 1, 0, 1, -1, 0};
	private final float textures[]= new float[8];
	private final byte indices[]= {0, 2, 1, 0, 3, 2};
	
	private ByteBuffer countdownVertices;
	private FloatBuffer TextureCoordinates;
	private ByteBuffer countdownIndices;
	
	public GLCountdown(int texID) {
		// Pick one quarter of the 2x2 countdown texture
		textures[0]= texID%2*0.5f;
		// The column is texID%2 and the row is texID/2 with integer division. For texID 3 both are
		// 1, so u and v run from 0.5 to 1.0; texID 0 to 3 keeps the coordinates inside the
		// texture.
		textures[1]= texID/2*0.5f;
		
		textures[2]= texID%2*0.5f;
		textures[3]= texID/2*0.5f + 0.5f;
		
		textures[4]= texID%2*0.5f + 0.5f;
		textures[5]= texID/2*0.5f + 0.5f;
		
		textures[6]= texID%2*0.5f + 0.5f;
		textures[7]= texID/2*0.5f;
		
		countdownVertices= ByteBuffer.allocateDirect(vertices.length);
		countdownVertices.put(vertices);
		((Buffer) countdownVertices).rewind();
		
		// The coordinates are stored in native byte order as GL reads them, and rewound so drawing
		// starts at the first pair.
		TextureCoordinates= ByteBuffer.allocateDirect(textures.length*4*8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		TextureCoordinates.put(textures);
		((Buffer) TextureCoordinates).rewind();
		
		countdownIndices= ByteBuffer.allocateDirect(indices.length);
		countdownIndices.put(indices);
		((Buffer) countdownIndices).rewind();
	}
	
	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_BYTE, 0, countdownVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureCoordinates);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, countdownIndices);
	}
}
