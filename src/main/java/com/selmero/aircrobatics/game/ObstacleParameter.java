/*
 * Mutable per-obstacle settings, read and updated each frame by obstacle actions.
 */
package com.selmero.aircrobatics.game;

public class ObstacleParameter {
	public int type;
	public boolean direction;
	public int angle;
	public int angleL;
	public int angleR;
	public int angularRate;
	public boolean isHidden;
	public boolean skip;
	public boolean stop;
}
