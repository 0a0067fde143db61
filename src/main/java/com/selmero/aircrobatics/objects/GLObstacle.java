/*
 * Obstacle model whose action copies the obstacle's angle into the base-class field that draw uses
 * for rotation or sliding.
 */
package com.selmero.aircrobatics.objects;

import com.selmero.aircrobatics.game.ObstacleParameter;

public class GLObstacle extends GLObject {

	public GLObstacle(int objectID, GLConfig glc) {
		super(objectID, glc);
	}

	@Override
	public void action(ObstacleParameter obstacleParameter, long lastTime) {
		angle = obstacleParameter.angle;
	}

}
