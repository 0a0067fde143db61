/*
 * Builds a screen-filling quad once in direct buffers and draws it either textured or as a flat
 * translucent tint. The draw arguments choose the mode, and the colour is reset to opaque white
 * afterwards so later geometry is not tinted.
 */
package com.selmero.aircrobatics.objects;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLBackground {
	/**
	 * Four corners at -1 and 1 in x and y; indices 0,2,1 and 0,3,2 split them into two triangles.
	 */
	private final static byte[] vertices= {-1, -1, 0, -1, 1, 0, 1, 1, 0, 1, -1, 0};
	private final static float[] textures= {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f};
	private final static byte[] colors= {(byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255,
		(byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255, (byte)255};
	private final static byte[] indices= {0, 2, 1, 0, 3, 2};
	
	private ByteBuffer backgroundVertices;
	private FloatBuffer TextureCoordinates;
	private ByteBuffer backgroundColors;
	private ByteBuffer backgroundIndices;
	public float alphaBlendFactor = 1.0f;
	
	public GLBackground() {
		backgroundVertices= ByteBuffer.allocateDirect(vertices.length);
		backgroundVertices.put(vertices);
		((Buffer) backgroundVertices).rewind();
		
		backgroundColors= ByteBuffer.allocateDirect(colors.length);
		backgroundColors.put(colors);
		((Buffer) backgroundColors).rewind();
		
		// GL reads float data in native byte order, and the rewind makes GL start reading at the
		// first coordinate.
		TextureCoordinates= ByteBuffer.allocateDirect(textures.length*4*8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		TextureCoordinates.put(textures);
		((Buffer) TextureCoordinates).rewind();
		
		backgroundIndices= ByteBuffer.allocateDirect(indices.length);
		backgroundIndices.put(indices);
		((Buffer) backgroundIndices).rewind();
	}
	
	public void draw(GL10 gl, boolean blend, boolean collision) {
		// In blend mode no texture coordinates are set; the quad is tinted red on a collision and
		// black otherwise, with alpha taken from alphaBlendFactor.
		if (blend) {
			if(collision) {
				gl.glColor4f(1.0f, 0.0f, 0.0f, alphaBlendFactor);
			} else {
				gl.glColor4f(0.0f, 0.0f, 0.0f, alphaBlendFactor);
			}
		} else {
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureCoordinates);
		}
		
		gl.glVertexPointer(3, GL10.GL_BYTE, 0, backgroundVertices);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, backgroundIndices);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
}
