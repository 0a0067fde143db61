/*
 * Draws a mesh part by part, taking texture coordinates from the shared static color index, so
 * every part and every instance uses the coordinate set at that index.
 */
package com.selmero.aircrobatics.objects;

import javax.microedition.khronos.opengles.GL10;

public class GLBalloon extends GLObject {
	
	public static int color = 0;
	
	public GLBalloon(int objectID, GLConfig glc) {
		super(objectID, glc);
	}
	
	@Override
	public void draw(GL10 gl) {
		for (int i=0; i<numIndices.length; i++) {
			
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer[i]);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normalBuffer[i]);
			if(textureList[i] != 0) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureList[i]);
				// The coordinate set comes from textureBuffer[color], not [i], so color must be a
				// valid index into textureBuffer.
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer[color]);
			}
			if(colorList[i] != COLOR_NONE) {
				if(textureList[i] == 0)
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, this.colorBuffer[i]);
			}
			gl.glDrawElements(GL10.GL_TRIANGLES, numIndices[i], GL10.GL_UNSIGNED_SHORT, this.indexBuffer[i]);
			// Source-alpha blending is set after each part and stays in effect for drawing that
			// follows.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
