/*
 * Draws an aircraft whose propeller and tilt come from a shared AircraftParameter instead of being
 * computed here. action advances the propeller on that parameter object and copies the propeller
 * angle and the negated tilt into this object's fields. draw then applies those values as z-axis
 * rotations before drawing each mesh part.
 */
package com.selmero.aircrobatics.objects;

import com.selmero.aircrobatics.game.AircraftParameter;

import javax.microedition.khronos.opengles.GL10;

public class GLAircraftRed extends GLObject {
	
	float aircraftTargetAngle;
	int propellerAngle;
	float prevAcceleration = 0.0f;
	
	public GLAircraftRed(int objectID, GLConfig glc) {
		super(objectID, glc);
	}
	
	@Override
	public void action(AircraftParameter aircraftParameter, long remainTime) {		
		// The propeller advances on the parameter object itself, so the value persists there
		// between updates. The step is a fixed 15 degrees regardless of remainTime.
		aircraftParameter.propellerAngle += PROPELLER_SPEED;
		aircraftParameter.propellerAngle %= 360;
		
		propellerAngle = aircraftParameter.propellerAngle;
		// The stored tilt is the negation, so a parameter angle of 30 is drawn as a -30 degree
		// rotation.
		angle = -aircraftParameter.angle;
	}
	
	@Override
	public void draw(GL10 gl) {
		for (int i=0; i<numIndices.length; i++) {
			// Part 0 spins by the propeller angle. Each later part first undoes that spin and then
			// adds the tilt, so with two parts the matrix holds only the tilt, which the final
			// rotation removes.
			if (i == 0) {
				gl.glRotatef(propellerAngle, 0.0f, 0.0f, 1.0f);
			} else {
				gl.glRotatef(-propellerAngle, 0.0f, 0.0f, 1.0f);
				gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer[i]);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normalBuffer[i]);
			if(textureList[i] != 0) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureList[i]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer[i]);
			}
			if(colorList[i] != COLOR_NONE) {
				if(textureList[i] == 0)
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, this.colorBuffer[i]);
			}
			gl.glDrawElements(GL10.GL_TRIANGLES, numIndices[i], GL10.GL_UNSIGNED_SHORT, this.indexBuffer[i]);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		
		gl.glRotatef(-angle, 0.0f, 0.0f, 1.0f);
	}
}
