/*
 * Public-field holder for one balloon's position, speeds, color, angle, active flag and draw
 * index, with no behavior.
 */
package com.selmero.aircrobatics.game;

public class BalloonParameter {
	
	public float x, y, z;
	public float v;
	public int color;
	public int angle;
	public boolean isActive;
	public int angleSpeed;
	public int zIndex;
	public float v_vertical, v_horizontal;

}
