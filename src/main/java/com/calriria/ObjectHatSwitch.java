/*
 * Turns touches inside an elliptical area into hat-switch direction values, and draws a
 * background, a dead zone and a knob that follows the finger. setHatSwitch must run first: it
 * parses the centre and radius strings into GL units and builds the 36-point boundary that
 * setListeners needs before it registers any touch listener. Each press or move goes through
 * pointerSet. It maps the touch angle to a value in hundredths of a degree, or to -1 inside the
 * dead zone, and sends it through the ActionEngine only when it differs from the last value sent.
 * The knob is drawn only while pressed and outside the dead zone.
 */
package com.calriria;

import javax.microedition.khronos.opengles.GL10;

public class ObjectHatSwitch implements ObjectInterface {
	public static final int TYPE_CONTINUOUS = 0;
	public static final int TYPE_4_DIRECTIONS = 1;
	public static final int TYPE_8_DIRECTIONS = 2;

	public int mXMLLineNum = -1;
	public String mTag = "";
	public boolean mClickable = true;
	private PolygonBoundaryTest mBoundaryRect = null;

	public boolean mVisibility = true;
	public boolean mResetAfterActionUp = true;
	public String mName = "";
	public int mType = TYPE_8_DIRECTIONS;
	public String mCenterStr = "";
	public String mRadiusStrX = "";
	public String mRadiusStrY = "";
	public int mKnobPaddingPx = 0;
	public String mDeadZoneRadiusStrX = "0";
	public String mDeadZoneRadiusStrY = "0";
	private float mCenterX_GL = 0.0F;
	private float mCenterY_GL = 0.0F;
	public float mRadiusX_GL = 0.0F;
	public float mRadiusY_GL = 0.0F;
	public float mKnobRadiusX_GL = 0.0F;
	public float mKnobRadiusY_GL = 0.0F;
	public float mDeadZoneRadiusX_GL = 0.0F;
	public float mDeadZoneRadiusY_GL = 0.0F;
	public float mKnobShiftX_GL = 0.0F;
	public float mKnobShiftY_GL = 0.0F;

	private boolean mIsPressed = false;
	private boolean mIsInDeadZone = false;
	/**
	 * Last value handed to sendHatSwitch; pointerSet compares against it so that repeated values
	 * are not sent.
	 */
	private int mPrevValue = -1;
	private ActionEngine mActionEngine = null;

	public ObjectPolygon mBackground = null;
	public ObjectPolygon mKnob = null;
	public ObjectPolygon mDeadZone = null;

	// circle step in degrees
	private int CIRCLE_STEP = 10;

	@Override
	public void onSurfaceCreated(GL10 gl) {
		if (mBackground != null) {
			mBackground.onSurfaceCreated(gl);
		}
		if (mDeadZone != null) {
			mDeadZone.onSurfaceCreated(gl);
		}
		if (mKnob != null) {
			mKnob.onSurfaceCreated(gl);
		}
	}

	/**
	 * Draws back to front, so the knob lands on top of the dead zone and the background.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (mBackground != null) {
			mBackground.onDrawFrame(gl);
		}
		if (mDeadZone != null) {
			mDeadZone.onDrawFrame(gl);
		}
		if (mKnob != null) {
			if (!mIsInDeadZone) {
				if (mIsPressed) {
					drawKnob(gl);
				}
			}
		}
	}

	@Override
	public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine) {
		mActionEngine = actionEngine;
		// With no boundary (setHatSwitch not run, or it failed early) or when not clickable, no
		// listener is set, although the ActionEngine is still stored.
		if ((mBoundaryRect != null) && (mClickable)) {
			touchEngine.setOnTouchListener(new TouchEngine.OnTouchListener() {
				@Override
				public void onActionDown(float x, float y) {
					// Resetting the previous value to one that no position gives makes the first
					// position after a press always send, even the centre (-1).
					mPrevValue = Integer.MIN_VALUE;
					pointerSet(x, y);
					mIsPressed = true;
				}

				@Override
				public void onActionUp() {
					mBackground.setAttitudeState(0);

					// With reset on, release sends -1 (centre); otherwise the receiver keeps the
					// last direction it was sent.
					if (mResetAfterActionUp) {
						pointerUp();
					}
					mIsPressed = false;
				}

				@Override
				public void onActionMove(float x, float y, boolean fromInside) {
					pointerSet(x, y);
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

	public boolean setHatSwitch(float surfaceWidthPx, float surfaceHeightPx) {
		try {
			// mCenterStr must be "x,y". A missing part or a bad number throws, and the method
			// returns false, possibly before the boundary has been built.
			String[] split = mCenterStr.split("[,]");
			mCenterX_GL = PGPRenderer.xToGL(Float.valueOf(split[0]), surfaceWidthPx);
			mCenterY_GL = PGPRenderer.yToGL(Float.valueOf(split[1]), surfaceHeightPx);
			mRadiusX_GL = PGPRenderer.widthToGL(Float.valueOf(mRadiusStrX), surfaceWidthPx);
			mRadiusY_GL = PGPRenderer.heightToGL(Float.valueOf(mRadiusStrY), surfaceHeightPx);
			mDeadZoneRadiusX_GL = PGPRenderer.widthToGL(Float.valueOf(mDeadZoneRadiusStrX), surfaceWidthPx);
			mDeadZoneRadiusY_GL = PGPRenderer.heightToGL(Float.valueOf(mDeadZoneRadiusStrY), surfaceHeightPx);

			// With a 10-degree step this gives 36 points, one per pass of the loop below.
			int count = 360 / CIRCLE_STEP;
			mBoundaryRect = new PolygonBoundaryTest(count, false);
			for (int pointAngle = 0; pointAngle < 360; pointAngle += CIRCLE_STEP) {
				ObjectPolygon.addOneCirclePoint(null, pointAngle, mCenterX_GL, mCenterY_GL, mRadiusX_GL, mRadiusY_GL, mBoundaryRect);
			}

			// The knob travels on a smaller ellipse, inset on each axis by the padding converted
			// to GL units.
			mKnobRadiusX_GL = mRadiusX_GL - PGPRenderer.widthToGL(mKnobPaddingPx, surfaceWidthPx);
			mKnobRadiusY_GL = mRadiusY_GL - PGPRenderer.heightToGL(mKnobPaddingPx, surfaceHeightPx);

		} catch (java.lang.Exception E) {
			return false;
		}
		return true;
	}

	private void pointerUp() {
		if (mActionEngine != null) {
			mActionEngine.sendHatSwitch(mName, -1);
		}
	}

	private void pointerSet(float x, float y) {
		int sticksState = -1;
		double dx = x - mCenterX_GL;
		double dy = y - mCenterY_GL;
		double hyp = Math.sqrt(dx * dx + dy * dy);
		// Only the X dead-zone radius is tested, so the dead zone is checked as a circle.
		if (hyp < mDeadZoneRadiusX_GL) {
			sticksState = -1;
			mIsInDeadZone = true;
			mBackground.setAttitudeState(0);
		} else {
			mIsInDeadZone = false;
			mBackground.setAttitudeState(1);

			// atan2 with implicit 0 radians at 12:00
			// PI/2 radians at 3:00
			// +/-PI radians at 6:00
			// -PI/2 radians 9:00
			double angle = Math.atan2(dx, dy);

			// The knob sits on the knob ellipse in the touch direction, whatever the touch
			// distance; sin goes with X because atan2 takes dx first here.
			mKnobShiftX_GL = (float) (mKnobRadiusX_GL * Math.sin(angle));
			mKnobShiftY_GL = (float) (mKnobRadiusY_GL * Math.cos(angle));

			// Example: dx = 1, dy = 1 gives 45 degrees; dx = -1, dy = 0 gives -90, which is
			// shifted to 270. Capping at 359.99 keeps continuous output at 35999 or below.
			double angleDegrees = Math.toDegrees(angle);
			if (angleDegrees < 0) {
				angleDegrees += 360;
			}
			if (angleDegrees > 359.99) {
				angleDegrees = 359.99;
			}

			switch (mType) {
				case ObjectHatSwitch.TYPE_CONTINUOUS:
				default:
					// Continuous output is the angle in hundredths of a degree, so 45 degrees
					// becomes 4500.
					sticksState = (int) (36000 * (angleDegrees / 360.0));
					break;
				case ObjectHatSwitch.TYPE_4_DIRECTIONS:
					// Each 90-degree sector is centred on a main direction. An exact boundary goes
					// to the earlier branch, so 45 degrees gives 0.
					if ((angleDegrees >= 315.0) || (angleDegrees <= 45.0)) {
						sticksState = 0;
					} else if (angleDegrees <= 135.0) {
						sticksState = 9000;
					} else if (angleDegrees <= 225.0) {
						sticksState = 18000;
					} else if (angleDegrees <= 315.0) {
						sticksState = 27000;
					}
					break;
				case ObjectHatSwitch.TYPE_8_DIRECTIONS:
					// Same scheme with 45-degree sectors: 45 degrees lands in the 4500 sector and
					// 22.5 in the 0 sector.
					if ((angleDegrees >= 337.5) || (angleDegrees <= 22.5)) {
						sticksState = 0;
					} else if (angleDegrees <= 67.5) {
						sticksState = 4500;
					} else if (angleDegrees <= 112.5) {
						sticksState = 9000;
					} else if (angleDegrees <= 157.5) {
						sticksState = 13500;
					} else if (angleDegrees <= 202.5) {
						sticksState = 18000;
					} else if (angleDegrees <= 247.5) {
						sticksState = 22500;
					} else if (angleDegrees <= 292.5) {
						sticksState = 27000;
					} else if (angleDegrees <= 337.5) {
						sticksState = 31500;
					}
					break;
			}
		}

		// Moves that stay within one sector produce the same value and send nothing.
		if ((mActionEngine != null) && (sticksState != mPrevValue)) {
			mActionEngine.sendHatSwitch(mName, sticksState);
			mPrevValue = sticksState;
		}
	}

	private void drawKnob(GL10 gl) {
		// Push and pop keep the knob translation from leaking into objects drawn later.
		gl.glPushMatrix();
		gl.glTranslatef(mKnobShiftX_GL, mKnobShiftY_GL, 0.0F);
		mKnob.onDrawFrame(gl);
		gl.glPopMatrix();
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
