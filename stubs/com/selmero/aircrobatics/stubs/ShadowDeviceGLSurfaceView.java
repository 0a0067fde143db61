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
 * onSurfaceChanged when the window stand-in creates and changes the surface, onDrawFrame on each
 * requestRender (on the caller's thread), with a GL10 that takes every call and draws nothing.
 * What the real methods hand to the GL thread (render mode, surface loss) does nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowDeviceSurfaceView {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

	private GLSurfaceView.Renderer renderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
		if (renderer != null) renderer.onDrawFrame(GL);
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		if (renderer != null) renderer.onSurfaceCreated(GL, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderer != null) renderer.onSurfaceChanged(GL, width, height);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}
}
