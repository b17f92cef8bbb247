/*
 * Draws a coloured bar, over an optional background, whose length and colour follow the average
 * ping reported by the ActionEngine. setPingIndicator computes the padded GL rectangle and a
 * linear ping-to-length mapping. Each frame, prepareIndi rebuilds the bar shape only when the ping
 * has changed, and then onDrawFrame draws it. Rebuilds and draws of mIndi hold its lock. A
 * non-zero mOrientation grows the bar rightward from the left edge; zero grows it upward from the
 * bottom.
 */
package com.calriria;

import javax.microedition.khronos.opengles.GL10;

public class ObjectPingIndicator implements ObjectInterface {
	/**
	 * Shortest bar, as a fraction of the full range, shown for pings at or above mMaxBarTime.
	 */
	private static final float mMinBarSizePercent = 0.1F;
	private static final long mMinBarTime = 10;
	private static final long mMaxBarTime = 100;
	private static final long mMaxGreenTime = 25;
	private static final long mMaxYellowTime = 50;
	private static final GLColor mGreenColor = new GLColor(0.0F, 1.0F, 0.0F, 1.0F);
	private static final GLColor mYellowColor = new GLColor(1.0F, 1.0F, 0.0F, 1.0F);
	private static final GLColor mRedColor = new GLColor(0.8F, 0.0F, 0.0F, 1.0F);

	public int mXMLLineNum = -1;
	public String mTag = "";
	public float mLeftPx = 0.0F;
	public float mRightPx = 0.0F;
	public float mTopPx = 0.0F;
	public float mBottomPx = 0.0F;
	public PaddingRect mIndiPaddingRectPx = new PaddingRect();
	public float mIndiLeftGL = 0.0F;
	public float mIndiRightGL = 0.0F;
	public float mIndiTopGL = 0.0F;
	public float mIndiBottomGL = 0.0F;

	public int mOrientation = 0;
	private float mRange = 0;
	private float mA = 0;
	private float mB = 0;

	private GLColor mIndiColor = mGreenColor;
	private GLShape mIndi = new GLShape();

	/**
	 * Starts at Float.MAX_VALUE, the value that clears the bar, so a first reading of MAX_VALUE
	 * changes nothing.
	 */
	private float mLastPing = Float.MAX_VALUE;

	private ActionEngine mActionEngine;

	public ObjectPolygon mBackground = null;

	@Override
	public void onSurfaceCreated(GL10 gl) {
		if (mBackground != null) {
			mBackground.onSurfaceCreated(gl);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mBackground != null) {
			mBackground.onDrawFrame(gl);
		}
		prepareIndi(gl);
		synchronized (mIndi) {
			mIndi.draw(gl, mIndiColor);
		}
	}

	@Override
	public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine) {
		mActionEngine = actionEngine;
	}

	@Override
	public String getTag() {
		return mTag;
	}

	@Override
	public int getXMLLineNum() {
		return mXMLLineNum;
	}

	public void setPingIndicator(float surfaceWidthPx, float surfaceHeightPx) {
		mIndiLeftGL = PGPRenderer.xToGL(mLeftPx + mIndiPaddingRectPx.getPaddingLeft(), surfaceWidthPx);
		mIndiRightGL = PGPRenderer.xToGL(mRightPx - mIndiPaddingRectPx.getPaddingRight(), surfaceWidthPx);
		mIndiBottomGL = PGPRenderer.yToGL(mBottomPx + mIndiPaddingRectPx.getPaddingBottom(), surfaceHeightPx);
		mIndiTopGL = PGPRenderer.yToGL(mTopPx - mIndiPaddingRectPx.getPaddingTop(), surfaceHeightPx);

		// Line through (10, 1.0) and (100, 0.1): mA = -0.9 / 90 = -0.01 and mB = 1.1, so a ping of
		// 55 gives 0.55 of the range.
		mA = (mMinBarSizePercent - 1.0F) / (mMaxBarTime - mMinBarTime);
		mB = 1.0F - mA * mMinBarTime;
		if (mOrientation != 0) {
			mRange = mIndiRightGL - mIndiLeftGL;
		} else {
			mRange = mIndiTopGL - mIndiBottomGL;
		}
	}

	private void prepareIndi(GL10 gl) {
		try {
			// If setListeners has not run, mActionEngine is null and this throws; the catch below
			// prints the error and leaves the bar as it was.
			float currPing = mActionEngine.getAvePing();
			if (mLastPing == currPing) {
				return;
			}
			mLastPing = currPing;
			if (currPing <= mMaxGreenTime) {
				mIndiColor = mGreenColor;
			} else if (currPing <= mMaxYellowTime) {
				mIndiColor = mYellowColor;
			} else {
				mIndiColor = mRedColor;
			}
			// Float.MAX_VALUE means there is no ping to show, so the bar is emptied; the colour
			// was already set to red above.
			if (currPing == Float.MAX_VALUE) {
				synchronized (mIndi) {
					mIndi.clear();
				}
				return;
			}
			float myRange;
			// Pings under 10 show the full bar, and pings over 100 show the shortest one.
			if (currPing < mMinBarTime) {
				myRange = mRange;
			} else if (currPing > mMaxBarTime) {
				myRange = mRange * mMinBarSizePercent;
			} else {
				myRange = mRange * (mA * currPing + mB);
			}
			if (mOrientation != 0) {
				synchronized (mIndi) {
					mIndi.createLineStripRectangle(mIndiLeftGL, mIndiBottomGL, mIndiLeftGL + myRange, mIndiTopGL);
				}
			} else {
				synchronized (mIndi) {
					mIndi.createLineStripRectangle(mIndiLeftGL, mIndiBottomGL, mIndiRightGL, mIndiBottomGL + myRange);
				}
			}
		} catch (java.lang.Exception E) {
			E.printStackTrace();
		}
	}

	@Override
	public boolean hasAttitudeControlling() {
		return false;
	}

	@Override
	public Action[] getActions() {
		return null;
	}
}
