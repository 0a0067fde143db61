package com.selmero.aircrobatics.objects;

import android.util.Log;

import com.selmero.aircrobatics.game.AircrobaticsActivity;

import javax.microedition.khronos.opengles.GL10;

public class GLAircraft extends GLObject {
	
	float aircraftTargetAngle;
	int propellerAngle;
	float smoothing;
	float prevAcceleration = 0.0f;
	
	public GLAircraft(int objectID, GLConfig glc) {
		super(objectID, glc);
	}
	
	@Override
	public void action(long remainTime) {
		// When remainTime equals TIME[0] the propeller turns exactly 15 degrees, and each tenth of TIME[0]
		// that remainTime falls short adds one more degree.
		propellerAngle += (PROPELLER_SPEED + (TIME[GAME_TIME_INDEX]-remainTime) / (TIME[GAME_TIME_INDEX]/10));
		// Wraps the int angle so it stays under 360 instead of growing every update.
		propellerAngle %= 360;
		
		float aircraftTargetAngleDiff;
		smoothing = 2f;
		
		Log.v("myLogCat", "Orientation[1]: "+ AircrobaticsActivity.orientation[1]);
		if(Math.abs(AircrobaticsActivity.orientation[1]) > 1.3f) {
			smoothing += Math.abs(AircrobaticsActivity.orientation[1])-1.3f;
		}
		// The reading is scaled so that π/smoothing maps to -90. With smoothing 2, a reading of
		// 0.5 gives about -28.6 degrees. Past ±1.3 smoothing grows, so 1.5 gives about -94.5
		// degrees before the clamp.
		aircraftTargetAngle = (float) (AircrobaticsActivity.orientation[1]/(Math.PI/ smoothing) * -90);
		if (aircraftTargetAngle < -90) {
			aircraftTargetAngle = -90;
		} else if (aircraftTargetAngle > 90) {
			aircraftTargetAngle = 90;
		}
		
		Log.v("myLogCat", "Orientation[1]: "+ AircrobaticsActivity.orientation[1]);
		Log.v("myLogCat", "aircraftTargetAngle: "+ aircraftTargetAngle);
		
		aircraftTargetAngleDiff = (aircraftTargetAngle-angle);
		float acceleration = aircraftTargetAngleDiff	/3;	// .../3 is the acceleration (the aircraft will cover 1/3 of the difference in the next update)
		// For example, prevAcceleration 1 and acceleration -6 give 6/7 ≈ 0.86, so the step becomes
		// max(-6, 0.14) = 0.14 instead of -6.
		if (acceleration < -2 && prevAcceleration > -2) {
			// Last acceleration was above -2 but is now below -2 -> 
			// limit the jump
			acceleration = Math.max(acceleration, prevAcceleration - Math.abs(acceleration/Math.abs(prevAcceleration-acceleration)));
		} else if (acceleration > 2 && prevAcceleration < 2) {
			// Last acceleration was below 2 but is now above 2 -> 
			// limit the jump
			acceleration = Math.min(acceleration, prevAcceleration + Math.abs(acceleration/Math.abs(prevAcceleration-acceleration)));
		}
		// This is stored before the 0.2 minimum below is applied.
		prevAcceleration = acceleration;
		
		// Within 0.2 degrees of the target the angle is left alone, so it settles instead of
		// oscillating.
		if (Math.abs(aircraftTargetAngleDiff) > 0.2) {
			// Turn towards the target angle by at least 0.2 per update
			if (aircraftTargetAngleDiff < 0) {
				angle += Math.min(acceleration, -0.2f);
			} else if (aircraftTargetAngleDiff > 0) {
				angle += Math.max(acceleration, 0.2f);
			}
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		// Part 0 spins with the propeller, and later parts undo that spin and take the aircraft
		// angle instead.
		for (int i=0; i<numIndices.length; i++) {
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
			// Resets client state so the next part starts with texture coordinates on and colors
			// off.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		
		// With two parts, this removes the remaining aircraft angle so the caller's matrix is left
		// as it was.
		gl.glRotatef(-angle, 0.0f, 0.0f, 1.0f);
	}
}
