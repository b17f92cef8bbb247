package com.calriria.stubs;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL host (the GL thread, its EGL surface and the GPU), which Robolectric does
 * not have. It plays the GL thread on the main looper: it takes the renderer set on the view and,
 * while the view is resumed and laid out, calls onSurfaceCreated, onSurfaceChanged with the
 * view's size and onDrawFrame, every 16 ms of the looper's clock in continuous mode and on each
 * requestRender. The GL10 it hands over draws nothing; it only hands out texture names and tells
 * ShadowGLUtils which one is bound.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private static final long FRAME_MS = 16;

	@RealObject
	private GLSurfaceView mView;
	private GLSurfaceView.Renderer mRenderer;
	private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean mResumed, mCreated;
	private int mWidth, mHeight;
	private int mLastTexture;

	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glBindTexture")) ShadowGLUtils.sBoundTexture = (Integer) args[1];
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = ++mLastTexture;
				}
				Class<?> type = method.getReturnType();
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});

	private final Runnable mFrame = this::drawFrame;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		// A second call replaces the renderer here, unlike Android, which throws
		// IllegalStateException.
		mRenderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
		scheduleFrame(0);
	}

	@Implementation
	protected void requestRender() {
		scheduleFrame(0);
	}

	@Implementation
	protected void onResume() {
		mResumed = true;
		scheduleFrame(0);
	}

	@Implementation
	protected void onPause() {
		// As on a device, the EGL context is lost while paused.
		mResumed = false;
		mCreated = false;
		mView.removeCallbacks(mFrame);
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		// Runs on the main looper, not on a GL thread as on Android.
		mView.post(r);
	}

	private void scheduleFrame(long delay) {
		mView.removeCallbacks(mFrame);
		if (mResumed) mView.postDelayed(mFrame, delay);
	}

	private void drawFrame() {
		if (!mResumed || mRenderer == null) return;
		int width = mView.getWidth(), height = mView.getHeight();
		if (width > 0 && height > 0) {
			if (!mCreated) {
				mRenderer.onSurfaceCreated(mGL, null);
				mCreated = true;
				mWidth = 0;
			}
			if (width != mWidth || height != mHeight) {
				mWidth = width;
				mHeight = height;
				mRenderer.onSurfaceChanged(mGL, width, height);
			}
			mRenderer.onDrawFrame(mGL);
		}
		if (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || width == 0) scheduleFrame(FRAME_MS);
	}
}
