/*
 * Plain public-field holder for an aircraft's position, angle, speed and propeller values.
 */
package com.selmero.aircrobatics.game;

public class AircraftParameter {

	public float x, y, z;
	public int angle;
	public float v; // Speed
	
	public int propellerAngle;
	public int angularRate;

}
