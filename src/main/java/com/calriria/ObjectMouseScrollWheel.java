/*
 * Turns finger drags inside a rectangle into mouse scroll-wheel steps. setMouseScrollWheel
 * converts the pixel edges to GL units and builds the four-corner boundary, which setListeners
 * needs before it registers a touch listener. A press stores the start point and clears both
 * accumulators. Each move passes its GL delta to pointerMove, which converts it to millimetres,
 * rotates it by mRotation, scales it to points and sends only whole multiples of each axis step.
 */
package com.calriria;

import javax.microedition.khronos.opengles.GL10;

public class ObjectMouseScrollWheel implements ObjectInterface {
	public int mXMLLineNum = -1;
	public String mTag = "";
	public boolean mClickable = true;
	public int mRotation = 0;
	private PolygonBoundaryTest mBoundaryRect = null;

	public float mLeftPx = 0;
	public float mRightPx = 0;
	public float mTopPx = 0;
	public float mBottomPx = 0;
	public float mLeftGL = 0;
	public float mRightGL = 0;
	public float mTopGL = 0;
	public float mBottomGL = 0;
	private float mPrevX = 0;
	private float mPrevY = 0;

	/**
	 * Points added per millimetre of finger travel.
	 */
	public float mMmToPoints = 50.0F;

	//in points - mouse move points unit
	public int mStepX = 0;
	public int mStepY = 0;

	private float mPointsX = 0;
	private float mPointsY = 0;

	public ObjectPolygon mBackground = null;

	private ActionEngine mActionEngine = null;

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
	}

	@Override
	public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine) {
		mActionEngine = actionEngine;
		if ((mBoundaryRect != null) && (mClickable)) {
			touchEngine.setOnTouchListener(new TouchEngine.OnTouchListener() {
				@Override
				public void onActionDown(float x, float y) {
					if (mBackground != null) mBackground.setAttitudeState(1);
					// Storing the press point makes the first move's delta start here rather than
					// at the previous gesture's last position.
					mPrevX = x;
					mPrevY = y;
					mPointsX = 0;
					mPointsY = 0;
				}

				@Override
				public void onActionUp() {
					if (mBackground != null) mBackground.setAttitudeState(0);
				}

				@Override
				public void onActionMove(float x, float y, boolean fromInside) {
					pointerMove(x - mPrevX, y - mPrevY);
					mPrevX = x;
					mPrevY = y;
				}
			}, mBoundaryRect);
		}
	}

	@Override
	public String getTag() {
		return mTag;
	}

	@Override
	public int getXMLLineNum() {
		return mXMLLineNum;
	}

	public void setMouseScrollWheel(float surfaceWidthPx, float surfaceHeightPx) {
		mLeftGL = PGPRenderer.xToGL(mLeftPx, surfaceWidthPx);
		mRightGL = PGPRenderer.xToGL(mRightPx, surfaceWidthPx);
		mTopGL = PGPRenderer.yToGL(mTopPx, surfaceHeightPx);
		mBottomGL = PGPRenderer.yToGL(mBottomPx, surfaceHeightPx);
		//4 points
		mBoundaryRect = new PolygonBoundaryTest(4, true);
		mBoundaryRect.addCoordinate(mLeftGL, mBottomGL);
		mBoundaryRect.addCoordinate(mRightGL, mBottomGL);
		mBoundaryRect.addCoordinate(mRightGL, mTopGL);
		mBoundaryRect.addCoordinate(mLeftGL, mTopGL);
	}

	private void pointerMove(float dx, float dy) {
		float newDX_mm = PGPRenderer.glXToMm(dx);
		float newDY_mm = PGPRenderer.glYToMm(dy);

		float rotatedDX_mm = ObjectPointingStick.applyRotationX(newDX_mm, newDY_mm, mRotation);
		float rotatedDY_mm = ObjectPointingStick.applyRotationY(newDX_mm, newDY_mm, mRotation);

		//scroll
		int scrollX = 0;
		int scrollY = 0;
		//x
		if (mStepX != 0) {
			mPointsX += (rotatedDX_mm * mMmToPoints);
			int pointsX_int = (int) mPointsX;
			if ((pointsX_int >= mStepX) || (pointsX_int <= -mStepX)) {
				// Example: with step 10 and 50 points per mm, 0.5 mm of travel adds 25 points, so
				// factor is 2, 20 is scrolled and 5 stays for the next move. Integer division
				// truncates toward zero, so -25 scrolls -20 and keeps -5.
				int factor = pointsX_int / mStepX;
				mPointsX = mPointsX - factor * mStepX;
				scrollX = factor * mStepX;
			}
		}
		//y
		if (mStepY != 0) {
			mPointsY += (rotatedDY_mm * mMmToPoints);
			int pointsY_int = (int) mPointsY;
			if ((pointsY_int >= mStepY) || (pointsY_int <= -mStepY)) {
				int factor = pointsY_int / mStepY;
				mPointsY = mPointsY - factor * mStepY;
				scrollY = factor * mStepY;
			}
		}
		// Nothing is sent until at least one axis has built up a full step.
		if ((mActionEngine != null) && ((scrollX != 0) || (scrollY != 0))) {
			mActionEngine.sendMouseScrollWheel(scrollX, scrollY);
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
