/*
 * A GLSurfaceView that creates and owns the renderer, forwards pause, resume and skin calls to it,
 * and switches between continuous and on-demand rendering. The device aspect ratio is worked out
 * in the constructor from the given width and height. It is kept in a static so static helpers can
 * choose the closest supported ratio without an instance; each new instance overwrites it.
 */
package com.calriria;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
public class PGPSurfaceView extends GLSurfaceView 
{
private final PGPRenderer mRenderer;

/**
 * Mirrors the current render mode. render() only requests frames in on-demand mode, because
 * continuous mode draws anyway.
 */
private boolean mRenderWhenDirty = false;
private static int mDeviceAspectRatio; 

//--------------------------------------------------------------------------------------------------
public PGPSurfaceView (Context context, 
                       PGPActivity activity,
		               int width, 
		               int height,
		               TouchEngine touchEngine, 
	                   ActionEngine actionEngine,
	                   OrientationEngine orientationEngine,
					   Handler activityHandler)
{
	super (context);
	
	// Set before the renderer is built, so getAspectRatio and chooseClosestAspectRatio return this
	// device's value afterwards.
	mDeviceAspectRatio = AspectRatioTools.calculateAspectRation (width, height);
	mRenderer = new PGPRenderer (context, activity, touchEngine, actionEngine, orientationEngine, activityHandler);

	// setRenderer has to come before setRenderMode, because GLSurfaceView rejects a render mode
	// set before a renderer exists.
	setRenderer (mRenderer);
	setRenderContinuously();
}

//--------------------------------------------------------------------------------------------------
@Override
public void onPause () 
{
	// The superclass pauses the GL thread first, then the renderer's own hook runs.
	super.onPause();
	mRenderer.onPause ();
}

//--------------------------------------------------------------------------------------------------
@Override
public void onResume () 
{
	super.onResume();
	mRenderer.onResume ();
}

//--------------------------------------------------------------------------------------------------
public static int getAspectRatio ()
{
	return mDeviceAspectRatio;
}

//--------------------------------------------------------------------------------------------------
public void setRenderWhenDirty ()
{
	mRenderWhenDirty = true;
	setRenderMode (GLSurfaceView.RENDERMODE_WHEN_DIRTY);
}

//--------------------------------------------------------------------------------------------------
public void setRenderContinuously ()
{
	mRenderWhenDirty = false;
	setRenderMode (GLSurfaceView.RENDERMODE_CONTINUOUSLY);
}

//--------------------------------------------------------------------------------------------------
public void render ()
{
	// In continuous mode this does nothing.
	if (mRenderWhenDirty) {
		requestRender ();
	}
}

//--------------------------------------------------------------------------------------------------
public static int chooseClosestAspectRatio (boolean [] recomendedRatios)
{
	// The device ratio from the last constructed view is matched against the flags of the
	// recommended ratios.
	return AspectRatioTools.chooseClosestAspectRatio (mDeviceAspectRatio, recomendedRatios);
}

//--------------------------------------------------------------------------------------------------
public void reloadSkinSet ()
{
	// These calls pass straight through to the renderer and from there to Skins.
	mRenderer.reloadSkinSet ();
}

//--------------------------------------------------------------------------------------------------
public void jumpTo (String navLink)
{
	mRenderer.jumpTo (navLink);
}

//--------------------------------------------------------------------------------------------------
public ArrayList<SkinTab> getActiveSkinList ()
{
	return mRenderer.getActiveSkinList ();
}

//--------------------------------------------------------------------------------------------------
public SkinHeader getActiveSkinHeader ()
{
	return mRenderer.getActiveSkinHeader ();
}

//--------------------------------------------------------------------------------------------------
public void updateActiveSkinTab ()
{
	mRenderer.updateActiveSkinTab ();
}

//--------------------------------------------------------------------------------------------------
public String[] getAttitudeControlledAxisList ()
{
	return mRenderer.getAttitudeControlledAxisList ();
}

} // class
