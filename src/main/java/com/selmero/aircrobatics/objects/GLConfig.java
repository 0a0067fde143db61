/*
 * Loads and frees the bitmaps and texture data the game's stages need, then uploads them to
 * OpenGL. loadBitmaps decodes the resources for a requested stage into bitmap fields, converts
 * them into texBuffer or mipmapBuffer slots, reports progress through Menu.render and records the
 * stage in constructed. Setting isStopped cuts the load short between steps. loadGLSetup later
 * turns every texBuffer slot into a GL texture, and clean drops the references for a stage. Each
 * step skips work whose field is already filled, so a repeated call resumes instead of reloading.
 */
package com.selmero.aircrobatics.objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmero.aircrobatics.game.GameConstants;
import com.selmero.aircrobatics.game.Menu;
import com.selmero.aircrobatics.game.R;
import com.selmero.jengine.JLoader;
import com.selmero.jengine.JTexture;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLConfig implements GameConstants {
	private Resources resources;
	public ByteBuffer[] texBuffer;
	public ByteBuffer[] mipmapBuffer;
	public int[] texNames;
	/**
	 * Last stage that loadBitmaps finished, one of the GLC_ constants; it stays unchanged when
	 * loading is stopped partway.
	 */
	public byte constructed;
	private Bitmap[] obstacleImg;
	public Bitmap wallImg, groundImg, impostorImg, questionImg, aircraftImg, aircraftImgRed, displayImg, countdownImg;
	/**
	 * Polled between loading steps; once true, loadBitmaps returns 0 at its next check and keeps
	 * whatever was already decoded.
	 */
	public boolean isStopped;
	public int load;
	
	public GLConfig(Context context) {
		
		resources= context.getResources();
		texBuffer= new ByteBuffer[GL_OBJECT_TEXTURE_ID.length];
		mipmapBuffer= new ByteBuffer[MIPMAP_DEPTH];
		texNames= new int[GL_OBJECT_TEXTURE_ID.length];
		// Slot 0 feeds the wall texture and slots 1 to 4 feed the mipmap levels through
		// obstacleImg[i+1], so MIPMAP_DEPTH may be at most 4.
		obstacleImg= new Bitmap[5];
		constructed= GLC_NULL;
		load= UNDEFINED_VALUE;
	}
	
	// Returns 0 if loading was stopped, otherwise the stage constructed so far
	public int loadBitmaps(Menu menu, int ID) {
		// Each decoded bitmap is rescaled before conversion, for example to a TEXTURE_SIZE_MAX
		// square for full-size textures. An ID that matches no case leaves constructed unchanged
		// and returns it.
		switch(ID) {
		case GLC_NULL:
			if (aircraftImg == null) {
				aircraftImg= BitmapFactory.decodeResource(resources, R.drawable.aircrafttexblue);
				aircraftImg= Bitmap.createScaledBitmap(aircraftImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);

			}
			if(isStopped) return 0;
			if (displayImg == null) {
				displayImg= BitmapFactory.decodeResource(resources, R.drawable.displaytex);
				displayImg= Bitmap.createScaledBitmap(displayImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			if (countdownImg == null) {
				countdownImg= BitmapFactory.decodeResource(resources, R.drawable.countdowntex);
				countdownImg= Bitmap.createScaledBitmap(countdownImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			if(texBuffer[TEXTURE_AIRCRAFT_ID] == null)
				texBuffer[TEXTURE_AIRCRAFT_ID]= JTexture.loadTexture(texBuffer[TEXTURE_AIRCRAFT_ID], aircraftImg);
			if(isStopped) return 0;
			if(texBuffer[TEXTURE_DISPLAY_ID] == null)
				texBuffer[TEXTURE_DISPLAY_ID]= JTexture.loadTexture(texBuffer[TEXTURE_DISPLAY_ID], displayImg);
			if(isStopped) return 0;
			if(texBuffer[TEXTURE_COUNTDOWN_ID] == null)
				texBuffer[TEXTURE_COUNTDOWN_ID]= JTexture.loadTexture(texBuffer[TEXTURE_COUNTDOWN_ID], countdownImg);
			constructed= GLC_BASIC;
			break;
		case GLC_STAGE_PARCOUR:
			if (groundImg == null) {
				groundImg= BitmapFactory.decodeResource(resources, R.drawable.groundtex1);
				groundImg= Bitmap.createScaledBitmap(groundImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if (impostorImg == null) {
				impostorImg= BitmapFactory.decodeResource(resources, R.drawable.impostor1);
				impostorImg= Bitmap.createScaledBitmap(impostorImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if (questionImg == null) {
				questionImg= BitmapFactory.decodeResource(resources, R.drawable.questiontex);
				questionImg= Bitmap.createScaledBitmap(questionImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			// The progress numbers passed to render rise through the load: 1 to 6 here, then 7 up
			// to 6 plus MIPMAP_DEPTH in the mipmap loop.
			menu.render(1);
			if (obstacleImg[0] == null) {
				obstacleImg[0]= BitmapFactory.decodeResource(resources, R.drawable.wall_256x256);
				obstacleImg[0]= Bitmap.createScaledBitmap(obstacleImg[0], TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if (obstacleImg[1] == null) {
				obstacleImg[1]= BitmapFactory.decodeResource(resources, R.drawable.wall_128x128);
				obstacleImg[1]= Bitmap.createScaledBitmap(obstacleImg[1], 128, 128, true);
			}
			if (obstacleImg[2] == null) {
				obstacleImg[2]= BitmapFactory.decodeResource(resources, R.drawable.wall_64x64);
				obstacleImg[2]= Bitmap.createScaledBitmap(obstacleImg[2], 64, 64, true);
			}
			if (obstacleImg[3] == null) {
				obstacleImg[3]= BitmapFactory.decodeResource(resources, R.drawable.wall_32x32);
				obstacleImg[3]= Bitmap.createScaledBitmap(obstacleImg[3], 32, 32, true);
			}
			if (obstacleImg[4] == null) {
				obstacleImg[4]= BitmapFactory.decodeResource(resources, R.drawable.wall_16x16);
				obstacleImg[4]= Bitmap.createScaledBitmap(obstacleImg[4], TEXTURE_SIZE_MIN, TEXTURE_SIZE_MIN, true);
			}
			if(isStopped) return 0;
			menu.render(2);
			if(texBuffer[TEXTURE_BACKGROUND_ID] == null)												
				texBuffer[TEXTURE_BACKGROUND_ID]= JTexture.loadTexture(texBuffer[TEXTURE_BACKGROUND_ID], impostorImg);
			if(isStopped) return 0;
			menu.render(3);
			if(texBuffer[TEXTURE_GROUND_ID] == null)												
				texBuffer[TEXTURE_GROUND_ID]= JTexture.loadTexture(texBuffer[TEXTURE_GROUND_ID], groundImg);
			if(isStopped) return 0;
			menu.render(4);
			if(texBuffer[TEXTURE_WALL_ID] == null)												
				texBuffer[TEXTURE_WALL_ID]= JTexture.loadTexture(texBuffer[TEXTURE_WALL_ID], obstacleImg[0]);
			if(isStopped) return 0;
			menu.render(5);
			if(texBuffer[TEXTURE_QUESTION_ID] == null)												
				texBuffer[TEXTURE_QUESTION_ID]= JTexture.loadTexture(texBuffer[TEXTURE_QUESTION_ID], questionImg);
			if(isStopped) return 0;
			menu.render(6);
			// Level i uses obstacleImg[i+1], the next smaller wall image, so the images shrink as
			// i grows.
			for(int i= 0; i < MIPMAP_DEPTH; i++) {
				if(mipmapBuffer[i] == null)
					mipmapBuffer[i]= JTexture.loadTexture(mipmapBuffer[i], obstacleImg[i+1]);
				if(isStopped) return 0;
				menu.render(i+7);
			}
			constructed= GLC_STAGE_PARCOUR;
			break;
		case GLC_STAGE_SKY:
			// The sky stage reports progress 1 to 8 and loads groundImg and impostorImg only when
			// they are null, so clean(GLC_STAGE_PARCOUR) must run first or the parcour images are
			// reused here.
			menu.render(1);
			if (aircraftImgRed == null) {
				aircraftImgRed= BitmapFactory.decodeResource(resources, R.drawable.aircrafttexred);
				aircraftImgRed= Bitmap.createScaledBitmap(aircraftImgRed, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			menu.render(2);
			if (groundImg == null) {
				groundImg= BitmapFactory.decodeResource(resources, R.drawable.groundtex2);
				groundImg= Bitmap.createScaledBitmap(groundImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			menu.render(3);
			if (impostorImg == null) {
				impostorImg= BitmapFactory.decodeResource(resources, R.drawable.impostor2);
				impostorImg= Bitmap.createScaledBitmap(impostorImg, TEXTURE_SIZE_MAX, TEXTURE_SIZE_MAX, true);
			}
			if(isStopped) return 0;
			menu.render(4);
			if(texBuffer[TEXTURE_AIRCRAFT_RED_ID] == null)
				texBuffer[TEXTURE_AIRCRAFT_RED_ID]= JTexture.loadTexture(texBuffer[TEXTURE_AIRCRAFT_RED_ID], aircraftImgRed);
			if(isStopped) return 0;
			menu.render(5);
			if(isStopped) return 0;
			if(texBuffer[TEXTURE_BACKGROUND_ID] == null)												
				texBuffer[TEXTURE_BACKGROUND_ID]= JTexture.loadTexture(texBuffer[TEXTURE_BACKGROUND_ID], impostorImg);
			if(isStopped) return 0;
			menu.render(6);
			if(texBuffer[TEXTURE_GROUND_ID] == null)												
				texBuffer[TEXTURE_GROUND_ID]= JTexture.loadTexture(texBuffer[TEXTURE_GROUND_ID], groundImg);
			if(isStopped) return 0;
			menu.render(7);
			// This is the last case, so no break is needed; genFakeTexture fills the slot without
			// taking a bitmap.
			if(texBuffer[TEXTURE_FAKE_COLOR_ID] == null)
				texBuffer[TEXTURE_FAKE_COLOR_ID]= JTexture.genFakeTexture(texBuffer[TEXTURE_FAKE_COLOR_ID]);
			menu.render(8);
			constructed= GLC_STAGE_SKY;
		}
		return constructed;
	}
	
	/**
	 * The stage cases write into texBuffer directly, so they must run before a GLC_BASIC clean,
	 * which sets texBuffer, mipmapBuffer and obstacleImg to null. After that, loadBitmaps and
	 * loadGLSetup throw NullPointerException when they index those arrays.
	 */
	public void clean(int wipeID) {
		switch(wipeID) {
		case GLC_BASIC:
			aircraftImg= null;
			displayImg= null;
			countdownImg= null;
			obstacleImg= null;
			mipmapBuffer= null;
			if(texBuffer != null) {
				for(int i= 0; i < texBuffer.length; i++)
					texBuffer[i]= null;
				texBuffer= null;
			}
			break;
		case GLC_STAGE_PARCOUR:
			groundImg= null;
			impostorImg= null;
			questionImg= null;
			if(obstacleImg != null) {
				for(int i= 0; i < obstacleImg.length; i++)
					obstacleImg[i]= null;
			}
			// The aircraft, display and countdown slots are not cleared here, so the basic
			// textures survive a stage change.
			texBuffer[TEXTURE_BACKGROUND_ID]= null;
			texBuffer[TEXTURE_GROUND_ID]= null;
			
			texBuffer[TEXTURE_WALL_ID]= null;
			texBuffer[TEXTURE_QUESTION_ID]= null;
			if(mipmapBuffer != null)
				for(int i= 0; i < mipmapBuffer.length; i++)
					mipmapBuffer[i]= null;
			break;
		case GLC_STAGE_SKY:
			texBuffer[TEXTURE_BACKGROUND_ID]= null;
			texBuffer[TEXTURE_GROUND_ID]= null;
			aircraftImgRed= null;
			groundImg= null;
			impostorImg= null;
		}
		// Requests a collection so the released bitmaps and buffers can be reclaimed soon.
		System.gc();
	}
	
	public void loadObjects(int rID) {
		JLoader loader= new JLoader();
		// The array is sized by is.available() and filled by one read call before the bytes go to
		// JLoader.loadOBJData. An IOException is printed, and the stream is still closed in
		// finally.
		InputStream is= resources.openRawResource(rID);
		byte[] objData= null;
		try {
			objData = new byte[is.available()];
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is.read(objData);
			loader.loadOBJData(objData);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadGLSetup(GL10 gl, int stage) {
		// Generates one GL texture name per texBuffer slot, so texBuffer must not have been
		// cleared by clean(GLC_BASIC), and a GL context must be current.
		gl.glGenTextures(texBuffer.length, texNames, 0);
		for(int i= 0; i < texBuffer.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texNames[i]);
			// Only slots that match this condition get the mipmapBuffer levels; every other slot
			// is filtered with null in their place.
			if((stage == STAGE_PARCOUR && i == TEXTURE_WALL_ID)
				|| stage == STAGE_SKY && i == UNDEFINED_VALUE)
				JTexture.filterTexture(gl, texBuffer[i], mipmapBuffer);
			else
				JTexture.filterTexture(gl, texBuffer[i], null);
		}
	}
}
