/*
 * Static model whose obstacle action is empty, so calling action never changes its angle.
 */
package com.selmero.aircrobatics.objects;

import com.selmero.aircrobatics.game.ObstacleParameter;

public class GLWall extends GLObject {

	public GLWall(int objectID, GLConfig glc) {
		super(objectID, glc);
	}

	@Override
	public void action(ObstacleParameter sequenceParameter, long lastTime) {
		// Static object does nothing
	}

}
