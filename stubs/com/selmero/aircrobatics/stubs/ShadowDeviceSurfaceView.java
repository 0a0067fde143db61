package com.selmero.aircrobatics.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * STAND-IN for the device's window system, which Robolectric lacks: a SurfaceView gets a surface
 * of the screen's size when it is attached to the window or its window shows again, and loses it
 * when it is detached or its window is hidden. The holder's callbacks hear of both, as on a
 * device, and lockCanvas draws into a bitmap of the surface's size while the surface exists.
 * Robolectric's stop and restart tell views nothing: whoever hides or shows the window calls
 * dispatchWindowVisibilityChanged on the decor view.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

	@RealObject SurfaceView realView;
	private Canvas canvas;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return canvas;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		createSurface();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		destroySurface();
	}

	@Implementation
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) createSurface();
		else destroySurface();
	}

	protected void createSurface() {
		if (canvas != null) return;
		DisplayMetrics screen = realView.getResources().getDisplayMetrics();
		canvas = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
		}
	}

	protected void destroySurface() {
		if (canvas == null) return;
		canvas = null;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
	}
}
