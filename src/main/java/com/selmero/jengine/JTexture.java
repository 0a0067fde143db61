/*
 * Builds RGBA byte buffers for OpenGL ES 1.0 textures and uploads them to the bound 2D texture.
 * loadTexture copies a bitmap and genFakeTexture draws a fixed 256 by 256 pattern; both write rows
 * bottom-up, four bytes per pixel, and rewind the buffer so filterTexture can hand it to
 * glTexImage2D from position zero.
 */
package com.selmero.jengine;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class JTexture {
	
	/**
	 * The texBuffer argument is replaced by a new direct buffer of width*height*4 bytes; any
	 * exception is swallowed, so the caller gets whatever was assigned, unrewound if it failed
	 * midway.
	 */
	public static ByteBuffer loadTexture(ByteBuffer texBuffer, final Bitmap texture) {
		try{
			texBuffer = ByteBuffer.allocateDirect(texture.getWidth()*texture.getHeight()*4);
			
			// Starting at the last bitmap row puts the bottom row first, matching OpenGL's
			// bottom-left texture origin.
			for(int counterY = texture.getHeight()-1; counterY >= 0; counterY--) {
				for(int counterX = 0; counterX < texture.getWidth(); counterX++) {
					
					int pixel = texture.getPixel(counterX, counterY);
					
					// Color.red and the others give 0 to 255, and the byte cast keeps the low
					// eight bits.
					texBuffer.put((byte)Color.red(pixel));
					texBuffer.put((byte)Color.green(pixel));
					texBuffer.put((byte)Color.blue(pixel));
					texBuffer.put((byte)Color.alpha(pixel));
					
				}
			}
			
			((Buffer) texBuffer).rewind();
			
		}catch(Exception e){}
		return texBuffer;
	}
	
	public static ByteBuffer genFakeTexture(ByteBuffer texBuffer) {
		try{
			texBuffer = ByteBuffer.allocateDirect(256*256*4);
			
			for(int counterY = 255; counterY >= 0; counterY--) {
				for(int counterX = 0; counterX < 256; counterX++) {
					
					// Counting from row 255 down, the y >= 128 quadrants fill the first half of
					// the buffer; every pixel has alpha 64.
					if(counterY < 128 && counterX < 128) {
						texBuffer.put((byte)255);
						texBuffer.put((byte)0);
						texBuffer.put((byte)0);
						texBuffer.put((byte)64);
					}else if(counterY < 128 && counterX >= 128) {
						texBuffer.put((byte)0);
						texBuffer.put((byte)255);
						texBuffer.put((byte)0);
						texBuffer.put((byte)64);
					}else if(counterY >= 128 && counterX < 128) {
						texBuffer.put((byte)0);
						texBuffer.put((byte)128);
						texBuffer.put((byte)255);
						texBuffer.put((byte)64);
					}else if(counterY >= 128 && counterX >= 128) {
						texBuffer.put((byte)255);
						texBuffer.put((byte)255);
						texBuffer.put((byte)0);
						texBuffer.put((byte)64);
					}
					
				}
			}
			
			((Buffer) texBuffer).rewind();
		}catch(Exception e){
			
		}
		return texBuffer;
	}
	
	
	/**
	 * Uploads to whatever texture is bound to GL_TEXTURE_2D and assumes a 256 by 256 base; with
	 * mipmaps, mipmapBuffer needs at least four entries.
	 */
	public static void filterTexture(GL10 gl, ByteBuffer texBuffer, ByteBuffer[] mipmapBuffer) {
		//mipmap support
		if(mipmapBuffer!=null) {
			//set up GL filtering scheme
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			//create base texture
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 256, 256, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texBuffer);
			//upload mip levels
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 1, GL10.GL_RGBA, 128, 128, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[0]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 2, GL10.GL_RGBA, 64, 64, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[1]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 3, GL10.GL_RGBA, 32, 32, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[2]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 4, GL10.GL_RGBA, 16, 16, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[3]);
			// Levels 5 to 8 reuse mipmapBuffer[3], from which glTexImage2D reads only
			// width*height*4 bytes, e.g. 256 bytes for 8 by 8; the chain must reach 1 by 1 for a
			// mipmap min filter to be complete.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 5, GL10.GL_RGBA, 8, 8, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[3]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 6, GL10.GL_RGBA, 4, 4, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[3]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 7, GL10.GL_RGBA, 2, 2, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[3]);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 8, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mipmapBuffer[3]);
		}else{
			//set up GL filtering scheme
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			//create base texture
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 256, 256, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texBuffer);
		}
	}
	
}
