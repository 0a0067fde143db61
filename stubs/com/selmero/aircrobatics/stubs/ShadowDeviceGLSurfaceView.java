package com.selmero.aircrobatics.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the device's GPU, which Robolectric lacks: GLSurfaceView keeps the renderer that
 * setRenderer gives and calls it as a device's GL thread would, onSurfaceCreated and
 * onSurfaceChanged, then a frame, when the window stand-in creates and changes the surface, and
 * onDrawFrame on each requestRender (on the caller's thread) while the surface exists, with a GL10
 * that takes every call and draws nothing. A frame and the surface's creation or loss never run at
 * the same time. The render mode, which the real method hands to the GL thread, does nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowDeviceSurfaceView {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

	private GLSurfaceView.Renderer renderer;
	private boolean hasSurface;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected synchronized void requestRender() {
		if (renderer != null && hasSurface) renderer.onDrawFrame(GL);
	}

	@Implementation
	protected synchronized void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (renderer != null) renderer.onSurfaceCreated(GL, null);
	}

	@Implementation
	protected synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderer != null) renderer.onSurfaceChanged(GL, width, height);
		requestRender();
	}

	@Implementation
	protected synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
