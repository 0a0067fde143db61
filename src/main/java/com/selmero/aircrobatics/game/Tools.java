/*
 * Static helpers: a sine lookup places balloons on a radius-16 circle, an array of deadlines can
 * be frozen and shifted across pauses, and random ints are drawn within bounds. init must run
 * before setBalloonAngle, or every balloon lands at the origin.
 */
package com.selmero.aircrobatics.game;

import java.util.Random;

public final class Tools implements GameConstants {
	private static Random rn = new Random();
	
	private static long freezeTime;
	
	
	private static long[] time = new long[GameConstants.TIME.length];
	
	/**
	 * Entry i holds sin(3*i degrees), so index 30 is sin 90 = 1.
	 */
	public static final double[] sin_table = new double[31]; // sine values from 0 to 90 degrees in 3 degree steps
	
	
	public static void init() {
		for (int i = 0; i < sin_table.length; i++) {
			sin_table[i] = Math.sin((i*3*2*Math.PI)/360); 
		}	
	}

	/**
	 * Normalises the angle to 0-360, then picks a quadrant; integer division snaps it to 3-degree
	 * steps. Example: -30 becomes 330, giving x = 16*sin60 ≈ 13.86 and y = -16*sin30 = -8.
	 */
	public static void setBalloonAngle(int angle, BalloonParameter balloonParameter) {
		angle = angle % 360;
		if ( angle < 0 ) {
			angle = 360 + angle;
		}
		
		if ( angle <= 90 ) {
			balloonParameter.x = (float)(16 * sin_table[(90-angle)/3]);
			balloonParameter.y = (float)(16 * sin_table[angle/3]);
		} else if ( angle <= 180 ) {
			balloonParameter.x = (float)(-16 * sin_table[(angle-90)/3]);
			balloonParameter.y = (float)(16 * sin_table[(180-angle)/3]);
		} else if ( angle <= 270 ) {
			balloonParameter.x = (float)(-16 * sin_table[(270-angle)/3]);
			balloonParameter.y = (float)(-16 * sin_table[(angle-180)/3]);
		
		} else if ( angle <= 360 ) {
			balloonParameter.x = (float)(16 * sin_table[(angle-270)/3]);
			balloonParameter.y = (float)(-16 * sin_table[(360-angle)/3]);
		}
		
	}
	 
	/**
	 * Stores an absolute deadline, now plus add, in milliseconds.
	 */
	public static void setTime( int index, long add )    	 {
		time[index] = System.currentTimeMillis()+add;
	}
		
	public static void freezeTime() {
		freezeTime = System.currentTimeMillis();
	}
   
	/**
	 * Moves every deadline later by the frozen span, so time spent paused does not count.
	 */
	public static void unfreezeTime() {
		long dt = System.currentTimeMillis()-freezeTime;
	    
		for(int i = 0; i < time.length; i++ )
			time[i] += dt;
	}
	
	public static long getRemainingTime( int index, long systemTime ) {
		return time[index]-systemTime;
	}
	    
	public static boolean isTimeElapsed( int index, long add ) {
		return System.currentTimeMillis() >= time[index]+add;
	}
       
	/**
	 * Both limits are inclusive; for example, (3, 5) can return 3, 4 or 5.
	 */
	public static int getRandomNumber( int lowerLimit, int upperLimit ) {
		return rn.nextInt(upperLimit-lowerLimit+1)+lowerLimit;
	}

}
