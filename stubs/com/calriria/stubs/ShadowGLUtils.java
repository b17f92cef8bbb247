package com.calriria.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's texture memory, part of the GL host: GLUtils.texImage2D keeps a copy of
 * the bitmap under the texture name bound on the GL10 of ShadowGLSurfaceView.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {
	public static final Map<Integer, Bitmap> TEXTURES = new ConcurrentHashMap<>();
	static volatile int sBoundTexture;

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		// Target and level are ignored, so each name keeps one image.
		TEXTURES.put(sBoundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
	}
}
