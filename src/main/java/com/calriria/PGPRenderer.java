/*
 * Draws every frame with an OpenGL ES 1.x renderer that hands the visible content to a Skins
 * object, and keeps screen geometry in statics that other classes read. When the pixel size
 * changes, onSurfaceChanged works out the visible GL extents, the diagonal and the
 * GL-to-millimetre scales. It then resets the viewport and projection, reloads the skins and tells
 * the activity. The static helpers turn touch pixels into GL units and GL units into millimetres.
 * They read those statics, so before the first surface change they use the start values, for
 * example a visible extent of 0. Texture binding and bitmap decoding are shared as static helpers
 * too.
 */
package com.calriria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
public class PGPRenderer implements GLSurfaceView.Renderer 
{
/**
 * Width divided by height, so a value below 1 means portrait.
 */
public static float	   mScreenRatio			= 1.0f;  // should be set in onSurfaceChanged
public static float    mMaxVisibleX	        = 0;  // should be set in onSurfaceChanged
public static float	   mMaxVisibleY	    	= 0;  // should be set in onSurfaceChanged
/**
 * Length of the whole visible rectangle's diagonal in GL units; getRadiusStep divides by it.
 */
public static float    mScreenDiagonal 		= 0;  // in GL

/**
 * Horizontal pixels per millimetre, taken from xdpi.
 */
public static float    mPixelsToMm          = 10; // should be set in constructor
/**
 * Millimetres per GL unit along each axis.
 */
public static float    mGLToMmX             = 30; // should be set in calculateMaxVisibleXY()
public static float    mGLToMmY             = 30; // should be set in calculateMaxVisibleXY()

/**
 * Index order for two triangles that cover a four-vertex quad and share the edge 1-2.
 */
public static byte[] mIndices = { 0,1,2, 1,2,3 };

/**
 * Last applied pixel size. Starting at 0 makes the first onSurfaceChanged take the full recompute
 * path.
 */
private int mScreenWidthPx                  = 0; // screen size in pixels
private int mScreenHeightPx                 = 0; // screen size in pixels

private Context mMainContext                = null;
private Handler mActivityHandler            = null;
private Skins   mSkins                      = null;
private TouchEngine mTouchEngine            = null;

//--------------------------------------------------------------------------------------------------
public PGPRenderer (Context context,
                    PGPActivity activity, 
					TouchEngine touchEngine,
					ActionEngine actionEngine,
					OrientationEngine orientationEngine,
					Handler activityHandler)
{
    mMainContext    = context;
    mActivityHandler = activityHandler;
    mTouchEngine     = touchEngine;

    mSkins = new Skins(mMainContext, 
                       activity, 
                       touchEngine, 
                       actionEngine, 
                       orientationEngine,
                       mActivityHandler); 
    
    DisplayMetrics dm = mMainContext.getResources().getDisplayMetrics();
    
    if (dm != null) {
        // Pixels per inch times inches per millimetre; for example 320 dpi gives about 12.6 px/mm.
        mPixelsToMm = dm.xdpi * 0.03937008f;  // 1mm = 0.03937008 in 
    }
}

//--------------------------------------------------------------------------------------------------
@Override 
public void onSurfaceCreated (GL10 gl, EGLConfig config) 
{
	mSkins.onSurfaceCreated (gl);
	
	gl.glClearDepthf (1.0f);
	// Only vertex arrays are enabled here; every later draw relies on this state.
	gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
	gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT,  GL10.GL_NICEST);
}

//--------------------------------------------------------------------------------------------------
@Override 
public void onSurfaceChanged (GL10 gl, int width, int height) 
{
	// The ratio is refreshed on every call and must be set before calculateMaxVisibleXY, which
	// reads it.
	mScreenRatio	 = (float)width / (float)height;;
	
	// Only an unchanged size skips the reload and just reapplies the viewport and projection.
	if (mScreenWidthPx == width && mScreenHeightPx == height) {
		setBasicGLSettings (gl);
	}
	else {
		mScreenWidthPx  = width;
		mScreenHeightPx = height;
		
		calculateMaxVisibleXY(); // sets mMaxVisibleX/Y, mScreenDiagonal and mGLToMmX/Y
		
		setBasicGLSettings   (gl);		
		mSkins.reloadAll     ();		
		// Width and height are packed into one int, width in the low 16 bits: 1080x1920 gives 1080
		// + 1920*65536 = 125830200. This only unpacks cleanly while the width stays below 65536.
		PGPActivity.sendMessage (mActivityHandler, 
						         PGPActivity.MSG_SURFACE_CHANGED, 
								 width + height * 0x10000,
								 "");	
	}
}

//--------------------------------------------------------------------------------------------------
@Override 
public void onDrawFrame (GL10 gl) 
{
	GLColor col = mSkins.getBackgroudColor ();
	
	gl.glClearColor(col.r, col.g, col.b, col.a);
	gl.glClear (GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	gl.glMatrixMode (GL10.GL_MODELVIEW);
	gl.glLoadIdentity();
	// The eye sits at z=-5 looking at the origin, so the z=0 plane lies inside the 3..7 near/far
	// range of the frustum.
	GLU.gluLookAt (gl, 
			       0, 0, -5, 
			       0, 0, 0, 
			       0f, 1.0f, 0.0f);
	
	mSkins.onDrawFrame (gl);
}

//--------------------------------------------------------------------------------------------------
public void setBasicGLSettings (GL10 gl) 
{
	gl.glViewport (0, 0, mScreenWidthPx, mScreenHeightPx);
	gl.glMatrixMode (GL10.GL_PROJECTION);
	gl.glLoadIdentity();
	
	// Portrait spans -1..1 vertically at the near plane and ±ratio horizontally; landscape spans
	// ±1 horizontally and ±1/ratio vertically. Passing left larger than right mirrors eye x, so
	// with the eye looking along +z, world +x still shows on the right.
	if (mScreenRatio <= 1.0f) {
		gl.glFrustumf (mScreenRatio, 
				      -mScreenRatio,
				      -1,
				      1,
				       3, 
				       7);
	}
	else {
		gl.glFrustumf ( 1,  
					   -1,
					   -1 / mScreenRatio,
					    1 / mScreenRatio,
					    3, 
					    7);	
	}
}

//--------------------------------------------------------------------------------------------------
private void calculateMaxVisibleXY()
{
	mMaxVisibleX = 0.92f;
	mMaxVisibleY = 0.92f;
	
	if (mScreenWidthPx < mScreenHeightPx) // portrait
	{
		// In portrait the long axis always comes out as ±1.661: 1080x1920 gives aspect 1.778, X =
		// 0.934, and Y = 0.934/0.5625 = 1.661.
		float aspectRatio = (float)mScreenHeightPx / mScreenWidthPx;
		
		mMaxVisibleX = 1.661f / aspectRatio;
		mMaxVisibleY = mMaxVisibleX / mScreenRatio;		
	}
	else // landscape
	{
		// In landscape the same holds with the axes swapped: Y = 1.661*h/w and X = 1.661.
		float aspectRatio = (float)mScreenWidthPx / mScreenHeightPx;

		mMaxVisibleY = 1.661f / aspectRatio;
		mMaxVisibleX = mMaxVisibleY * mScreenRatio;
	}
	
	// Full width and height are twice the half-extents; for 0.934 by 1.661 this gives sqrt(3.489 +
	// 11.036), about 3.81.
	mScreenDiagonal = (float)Math.sqrt (4*mMaxVisibleX*mMaxVisibleX + 4*mMaxVisibleY*mMaxVisibleY);

	// Touch input is mapped into the same ±extents the projection shows.
	mTouchEngine.setGLDimensions (-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY, mMaxVisibleY);

	// Screen width in mm divided by GL width. For example, 1080 px at 12.6 px/mm is 85.7 mm across
	// 1.868 GL units, about 45.9 mm per unit.
	mGLToMmX = mScreenWidthPx / mPixelsToMm / (mMaxVisibleX * 2);
	mGLToMmY = mScreenHeightPx / mPixelsToMm / (mMaxVisibleY * 2);
}

//--------------------------------------------------------------------------------------------------
public static float xToGL (double xPx, double width)
{
	// A pixel position from 0..width maps linearly to -extent..+extent, so half the width lands on
	// 0. No y flip is applied here or below.
	return (float)(-mMaxVisibleX + (xPx / width) * 2.0 * mMaxVisibleX); // X = 0 should be in the screen middle 
}

//--------------------------------------------------------------------------------------------------
public static float yToGL (double yPx, double height)
{
	return (float)(-mMaxVisibleY + (yPx / height) * 2.0 * mMaxVisibleY); // Y = 0 should be in the screen middle 
}

//--------------------------------------------------------------------------------------------------
public static float widthToGL (double xPx, double width)
{
	// Sizes scale by the same factor as positions but without the offset.
	return (float)(mMaxVisibleX * 2.0f / width * xPx);
}
 
//--------------------------------------------------------------------------------------------------
public static float heightToGL (double yPx, double height)
{
	return (float)(mMaxVisibleY * 2.0f / height * yPx);
}

//--------------------------------------------------------------------------------------------------
public static float glXToMm (float widthGL)
{
	return widthGL * mGLToMmX;
}

//--------------------------------------------------------------------------------------------------
public static float glYToMm (float heightGL)
{
	return heightGL * mGLToMmY;
}

//--------------------------------------------------------------------------------------------------
public static double getRadiusStep (double width, double height)
{
	// The first argument is converted as a pixel length against the second as the full pixel span,
	// using the X extent.
	return getRadiusStep (widthToGL (width, height));
}


//--------------------------------------------------------------------------------------------------
public static double getRadiusStep (double widthGL)
{
    // Truncated 360 / (share of the diagonal * 500). For example, widthGL 0.3 over a diagonal of
    // 3.81 gives 39.4, and 360/39.4 truncates to 9. A widthGL of 0 divides to infinity, which
    // casts to Integer.MAX_VALUE and is then capped at 15.
    double ret = (int)((360 / ((widthGL / mScreenDiagonal) * 500)));

    // Only zero or negative results become 5; results of 1 to 4 are returned as they are.
    if (ret <=  0) {
        ret =  5; // step is kept within 5 ...15
    }

    if (ret > 15) {
        ret = 15;
    }

    return ret;
}

//--------------------------------------------------------------------------------------------------
public static boolean bindTexture (GL10 gl, int []texture, Bitmap bmp) 
{
	// One new texture name is written into texture[0] and bound, so the parameter calls and the
	// upload below apply to it.
	gl.glGenTextures (1, texture, 0);
    gl.glBindTexture (GL10.GL_TEXTURE_2D, texture[0]);

    // Linear filtering with no mipmaps, and clamping so edge texels are not blended with the
    // opposite side.
    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    
    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

    // Uploads the bitmap as level 0 using its own format. The bitmap stays owned by the caller.
    GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, bmp, 0);
    
    // Returns true on every path.
    return true;	    	
}

//--------------------------------------------------------------------------------------------------
public static Bitmap LoadBitmap (InputStream is)
{
	Bitmap bmp = null;
	
	// The stream is closed on each path. null is returned when decoding throws or runs out of
	// memory, and also when decodeStream itself yields null.
	try {
		bmp = BitmapFactory.decodeStream (is);
	}
	catch (Exception e) {
		try {
			is.close();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null; 
	}
	catch (OutOfMemoryError e) {
		try {
			is.close();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null; 
	}
	
	try {
		is.close();
	}
	catch (IOException e) {
		; // don't need to do anything here
	}
	
	return bmp;
}

//--------------------------------------------------------------------------------------------------
public void onPause   () {}
public void onResume  () {}
/**
 * The remaining methods pass straight through to Skins.
 */
public void reloadSkinSet () { mSkins.reloadAll(); }
public void jumpTo (String navLink) { mSkins.jumpTo (navLink); }
public ArrayList<SkinTab> getActiveSkinList () { return mSkins.getActiveSkinList (); }
public SkinHeader getActiveSkinHeader () { return mSkins.getActiveSkinHeader (); }
public void updateActiveSkinTab () { mSkins.updateActiveSkinTab (); }
public String[] getAttitudeControlledAxisList () {return mSkins.getAttitudeControlledAxisList ();}

} // class
