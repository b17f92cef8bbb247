/*
 * Turns touches inside a rectangular screen region into mouse input for a PC, sent through the
 * action engine. setTouchPad converts the pixel bounds to GL units and builds the hit-test
 * rectangle, and setListeners registers a touch listener only once that rectangle exists, so
 * setTouchPad must run first. In relative mode finger movement becomes scaled cursor deltas;
 * otherwise the touch point is mapped onto the PC screen, whose size is fetched asynchronously the
 * first time it is needed. The click analyzer classifies each press and release into left-button
 * down, up or click events.
 */
package com.calriria;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class ObjectTouchPad implements ObjectInterface{
    
	public int mXMLLineNum = -1;
	
	public String mTag = "";

	public boolean mClickable = true;
	
	public int mRotation = 0;

	/**
	 * Hit-test rectangle built by setTouchPad; while it is null, setListeners registers no touch
	 * listener.
	 */
	private PolygonBoundaryTest mBoundaryRect = null;
	
	public float mLeftPx = 0;
	public float mRightPx = 0;
	public float mTopPx = 0;
	public float mBottomPx = 0;
    // GL coordinate and size
    public float mLeftGL = 0;
    public float mRightGL = 0;
    public float mTopGL = 0;
    public float mBottomGL = 0;
    public float mWidthGL = 0;
    public float mHeightGL = 0;
    // mouse section
    private float mPrevX = 0;
    private float mPrevY = 0;
    /**
     * PC screen size in pixels from the last info reply; a width of 0 means unknown and makes
     * pointerSet request it again.
     */
    private int mPCWidthPx = 0, mPCHeightPx = 0;

    /**
     * Cursor pixels per millimetre of finger travel in relative mode; with 8, a 2.5 mm move sends
     * 20 pixels.
     */
    public float mMmToPCPixels = 8.0F;
    public boolean mRelativePointing = true;

	
    // Engines
    private ActionEngine mActionEngine = null;
    private MouselClickAnalyzer mAnalyzer = new MouselClickAnalyzer();

    // shapes
    public ObjectPolygon mBackground = null;

	/**
	 * Set while a PC info request is outstanding so repeated absolute touches don't issue
	 * duplicate requests.
	 */
	private boolean mIsWaitingForPCInfo = false;

    @Override
	public void onSurfaceCreated(GL10 gl) {
    	if (mBackground != null) mBackground.onSurfaceCreated(gl);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        if (mBackground != null) mBackground.onDrawFrame(gl);
	}

	@Override
	public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine) {
		mActionEngine = actionEngine;
        if ((mBoundaryRect != null) && mClickable) {
            touchEngine.setOnTouchListener(new TouchEngine.OnTouchListener() {

                @Override
                public void onActionDown(float x, float y) {
                	// Shows the background in its pressed state; onActionUpTouchPad restores state
                	// 0.
                	if (mBackground != null) mBackground.setAttitudeState(1);
                    if (mAnalyzer.onActionDown(x, y) == MouselClickAnalyzer.LMOUSE_DOWN) {
                    	mActionEngine.onMouseLeftButtonDown();
                    }
                    // Start point for the first move delta, so a drag is measured from where the
                    // finger landed.
                    mPrevX = x;
                    mPrevY = y;
                    // In absolute mode the cursor jumps to the touch point at once instead of
                    // waiting for movement.
                    if(!mRelativePointing)
                        pointerSet(x, y);
                }

                @Override
                public void onActionUp() {
                    onActionUpTouchPad();
                }

                @Override
                public void onActionMove(float x, float y, boolean isTouchValid) {                	
                	// Relative mode sends only the change since the previous event; the previous
                	// point is updated afterwards in both modes.
                	if(mRelativePointing)
                        pointerMove(x - mPrevX, y - mPrevY);
                    else
                        pointerSet(x, y);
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
	
	@Override
	public Action[] getActions() {
		return null;
	}

	@Override
	public boolean hasAttitudeControlling() {
		return false;
	}

    private void onActionUpTouchPad() {
    	if (mBackground != null) mBackground.setAttitudeState(0);
        // The analyzer decides from the down/up sequence whether this release ends a held button
        // or completes a click; any other signal sends nothing.
        int signal = mAnalyzer.onActionUp(mPrevX, mPrevY);
        switch (signal) {
            case MouselClickAnalyzer.LMOUSE_UP:
            	mActionEngine.onMouseLeftButtonUp();
                break;
            case MouselClickAnalyzer.CLICK:
                mActionEngine.onMouseLeftButtonClick();
                break;
        }
    }

    public void setTouchPad(float width, float height) {
        // Derives GL bounds from the pixel bounds and the surface size, then adds the corners in
        // the order bottom-left, bottom-right, top-right, top-left.
        mLeftGL = PGPRenderer.xToGL(mLeftPx, width);
        mRightGL = PGPRenderer.xToGL(mRightPx, width);
        mTopGL = PGPRenderer.yToGL(mTopPx, height);
        mBottomGL = PGPRenderer.yToGL(mBottomPx, height);
        mWidthGL = mRightGL - mLeftGL;
        mHeightGL = mTopGL - mBottomGL;
        mBoundaryRect = new PolygonBoundaryTest(4, true);
        mBoundaryRect.addCoordinate(mLeftGL, mBottomGL);
        mBoundaryRect.addCoordinate(mRightGL, mBottomGL);
        mBoundaryRect.addCoordinate(mRightGL, mTopGL);
        mBoundaryRect.addCoordinate(mLeftGL, mTopGL);
    }

    private void pointerMove(float deltaX, float deltaY) {    	
    	// Deltas go from GL units to millimetres, are rotated by mRotation to match the pad's
    	// orientation, then scaled to PC pixels and rounded.
    	deltaX = PGPRenderer.glXToMm(deltaX);
    	deltaY = PGPRenderer.glYToMm(deltaY);
    	float xNew = ObjectPointingStick.applyRotationX(deltaX, deltaY, mRotation);
    	float yNew = ObjectPointingStick.applyRotationY(deltaX, deltaY, mRotation);
        if (mActionEngine != null) mActionEngine.sendMouseCursorMove(Math.round(xNew * mMmToPCPixels), Math.round(yNew * mMmToPCPixels));
    }

    private void readPCScreenResolution() {
    	if (mIsWaitingForPCInfo) return;
    	mIsWaitingForPCInfo = true;
        mActionEngine.readPCInfo(new BroadcastEngine.OnPCInfoListener() {
            @Override
            public void info(PCInfo info) {
                // A null reply zeroes the size, so the next absolute touch asks again.
                if (info != null) {
                    mPCWidthPx = info.mWidth;
                    mPCHeightPx = info.mHeight;
                    Log.d("AAA", "PC width = " + mPCWidthPx + ", height = " + mPCHeightPx);
                } else{
                    mPCWidthPx = 0;
                    mPCHeightPx = 0;
                    Log.d("AAA", "PC info error");
                }
                mIsWaitingForPCInfo = false;
            }
        });
    }

    private void pointerSet(float x, float y) {
        // Without a known PC size, the touch only starts the request and the cursor does not move.
        if (mPCWidthPx == 0) {
            readPCScreenResolution();
            return;
        }
        float maxX = mPCWidthPx - 1;
        float maxY = mPCHeightPx - 1;
        // Normalizes the point to 0..1 across the pad and clamps it, so touches past an edge pin
        // the cursor to the screen border.
        x = (x - mLeftGL) / mWidthGL;
        if (x < 0) x = 0;
        if (x > 1) x = 1;
        y = (y - mBottomGL) / mHeightGL;
        if (y < 0) y = 0;
        if (y > 1) y = 1;
        int xInt = (int) (x * maxX);
        // Y is flipped because the fraction counts up from the pad's bottom while PC rows count
        // down; on a 1920x1080 screen a centre touch gives x = (int)(0.5*1919) = 959 and y = 1079
        // - 539 = 540.
        int yInt = (mPCHeightPx - 1) - (int) (y * maxY);
        if (mActionEngine != null) mActionEngine.sendMouseCursorPosition(xInt, yInt);
    }

}
