/*
 * Sorts touch down and up events into clicks and a press that closely follows a click. An up
 * counts as CLICK when it comes within 200 ms of the down and moved under 0.3 mm on each axis. A
 * down within 200 ms of that click's up and within 4 mm of the click's down point returns
 * LMOUSE_DOWN, and the following up returns LMOUSE_UP. Calls must alternate down then up, since
 * each one reads the state the other left.
 */
package com.calriria;

import android.os.SystemClock;

public class MouselClickAnalyzer 
{
	public static final int NO_ACTION  = 0;
	public static final int CLICK      = 1;
	public static final int LMOUSE_DOWN    = 2;
	public static final int LMOUSE_UP  = 3;
	
	private long mDownTime = 0;
	private long mUpTime = 0;
	
	private long  mDoubleClickTime = 200;     	// 0.2 sec. 
	private float mMaxDoubleClickLenght = 0.3f; // mm. 	
	private float mMaxClickAndDragLength = 4.0f; // mm.
		
	private float mDownX = Float.MAX_VALUE;
	private float mDownY = Float.MAX_VALUE;
	private float mUpX = Float.MAX_VALUE;
	private float mUpY = Float.MAX_VALUE;
	
	private int mPrevActionUp = NO_ACTION;
	private int mPrevActionDown = NO_ACTION;
		
	public int onActionDown(final float x, final float y) 
	{		
		long curtime = SystemClock.elapsedRealtime();		
		int res = NO_ACTION;
		
		// Distance is measured from the previous down point, before it is overwritten below. For
		// example, a CLICK up at 1000 ms and a down at 1150 ms give 150 < 200, which is
		// LMOUSE_DOWN if the finger is within 4 mm.
		if(mPrevActionUp == CLICK)
		{
			float xmm = Math.abs(PGPRenderer.glXToMm(x - mDownX));
			float ymm = Math.abs(PGPRenderer.glXToMm(y - mDownY));
			
			if(xmm < mMaxClickAndDragLength && ymm < mMaxClickAndDragLength && curtime - mUpTime < mDoubleClickTime)
			{				
				res = LMOUSE_DOWN;
			}
		}
		
		mDownX = x;
		mDownY = y;		
		mDownTime = curtime;
		mPrevActionDown = res;
		
		return res;
	}	
	
	public int onActionUp(final float x, final float y) 
	{
		int res = NO_ACTION;
		
		mUpX = x;
		mUpY = y;
		mUpTime = SystemClock.elapsedRealtime(); 
		
		if(mPrevActionDown == LMOUSE_DOWN)
		{
			res = LMOUSE_UP;
			// The reset keeps the up that ends a press from counting as a click for the next down.
			mPrevActionUp = NO_ACTION;
			
			return res;
		}
		
		if(mUpTime - mDownTime < mDoubleClickTime)
		{			
			float xmm = Math.abs(PGPRenderer.glXToMm(x - mDownX));
			float ymm = Math.abs(PGPRenderer.glXToMm(y - mDownY));
			
			if(xmm < mMaxDoubleClickLenght && ymm < mMaxDoubleClickLenght)
			{				
				res = CLICK;
			}
		}
		
		mPrevActionUp = res;
		
		return res;
	}	
}
