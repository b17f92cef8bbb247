/*
 * Turns touches inside an elliptical area into relative mouse-cursor movement and left clicks for
 * an action engine, drawing only through an optional background polygon. createBoundaryRect builds
 * the hit area, and setListeners registers touch handling only once that area exists and the stick
 * is clickable. A touch-down starts a 20 ms timer that keeps sending the current pixel offset, so
 * holding the finger away from the touch-down point keeps the cursor moving like a joystick. Moves
 * recompute that offset, and release stops the timer and may send a click.
 */
package com.calriria;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class ObjectPointingStick implements ObjectInterface {
    /**
     * mRotation is expected to be 0, 90, 180 or 270 degrees; any other value leaves movement
     * unrotated.
     */
    public int mXMLLineNum = -1, mRotation=0;
	public String mTag = "";
	public boolean mClickable = true;
    public float mCenterX_px=0, mCenterY_px=0, mRadius=0;
    /**
     * mDownX/Y anchor the offset for the whole touch, while mPrevX/Y track the latest position for
     * the click analyzer.
     */
    private float mPrevX=0, mPrevY=0, mDownX=0, mDownY=0;
    /**
     * Written by the touch handlers and read by the timer thread, both under this object's lock.
     */
    private int mPixelMoveX=0, mPixelMoveY=0;
    /**
     * mMmThreshold is a per-axis dead zone in millimetres; mMmToPCPixels scales the millimetres
     * left after it into PC pixels.
     */
    public float mMmToPCPixels = 1, mMmThreshold = 1;
    private Timer mTimer=null;
    private long mTimerPeriod = 20L;
    private PolygonBoundaryTest mBoundaryRect = null;
    private ActionEngine mActionEngine =null;
    private MouselClickAnalyzer mAnalyzer = new MouselClickAnalyzer();
    public ObjectPolygon mBackground = null;

	public ObjectPointingStick(){

	}

	@Override
	public void onSurfaceCreated(GL10 gl) {
		if(mBackground!=null)mBackground.onSurfaceCreated(gl);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if(mBackground!=null)mBackground.onDrawFrame(gl);
	}
	@Override
	public boolean hasAttitudeControlling() {
		return false;
	}

	public void setStick(float x, float y) {
	}

	@Override
	public Action[] getActions() {
		return null;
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
    public void setListeners(TouchEngine touchEngine, ActionEngine ta, OrientationEngine orientationEngine){
        mActionEngine = ta;
        if(!(mBoundaryRect == null || !mClickable)){
            touchEngine.setOnTouchListener(
                    new TouchEngine.OnTouchListener() {
                        @Override
                        public void onActionDown(float x, float y) {
                            // Expects mBackground to be set by now; attitude state is 1 while
                            // touched and 0 after release.
                            mBackground.setAttitudeState(1);
                            mAnalyzer.onActionDown(x,y);
                            mPrevX = x;
                            mPrevY = y;
                            mDownX = x;
                            mDownY = y;
                            // Zeroed so the timer's first ticks send no movement until a move
                            // arrives.
                            mPixelMoveX = 0;
                            mPixelMoveY = 0;
                            setTimer();
                        }
                        @Override
                        public void onActionUp(){
                            onActionUpStick();
                        }
                        @Override
                        public void onActionMove(float x, float y, boolean isDown){
                            // The offset is taken from the touch-down point, not the previous
                            // point, so a still finger away from the start yields the same
                            // movement on every tick.
                            pointerMove(x - mDownX, y - mDownY);
                            mPrevX = x;
                            mPrevY = y;
                        }
                    }, mBoundaryRect);
        }
    }
    private void onActionUpStick(){
        mBackground.setAttitudeState(0);
        killTimer();
        // The analyzer sees the last move position, or the touch-down point if there was no move;
        // only a click result triggers a click.
        switch(mAnalyzer.onActionUp(mPrevX, mPrevY)) {
            case MouselClickAnalyzer.CLICK:
                mActionEngine.onMouseLeftButtonClick();
                break;
        }
    }
    /**
     * Expects mouseCursorVector as "x,y"; if a number fails to parse it returns false before any
     * new boundary is built, keeping the earlier one.
     */
    public boolean createBoundaryRect(
            String mouseCursorVector, String mouseCursorSensivityWidth,
            String mouseCursorSensivityHeight, float screenDensityX,
            float screenDensityY){
        String[] tmp = mouseCursorVector.split("[,]");
        try {
            double radiusX, radiusY, startX, startY;
            double x,y;
            startX = PGPRenderer.xToGL(Float.valueOf(tmp[0]),
                                       screenDensityX);
            startY = PGPRenderer.yToGL(Float.valueOf(tmp[1]),
                                       screenDensityY);
            radiusX = PGPRenderer.widthToGL(
                    Float.valueOf(mouseCursorSensivityWidth), screenDensityX);
            radiusY = PGPRenderer.heightToGL(
                    Float.valueOf(mouseCursorSensivityHeight), screenDensityY);
            // Point count is 360 divided by the renderer's angular step for this radius, rounded;
            // a step of 10 gives 36 points spaced 10 degrees apart.
            int bezierPoints = (int) (360 / PGPRenderer.getRadiusStep(radiusX) + 0.5);
            double deg = 360.0 / (double) bezierPoints;
            mBoundaryRect = new PolygonBoundaryTest(bezierPoints, false);
            for(double i=0; i<360; i+=deg) {
                // sin drives x and cos drives y, so the outline starts at (startX, startY +
                // radiusY).
                x = startX + Math.sin(Math.toRadians(i)) * radiusX;
                y = Math.cos(Math.toRadians(i)) * radiusY;
                mBoundaryRect.addCoordinate(x, startY + y);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    private void killTimer(){
        try {
            if(mTimer!= null) {
                mTimer.cancel();
                // A cancelled Timer accepts no new tasks, so it is dropped here and setTimer makes
                // a fresh one on the next touch.
                mTimer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void setTimer(){
        // Keeps a repeated touch-down from starting a second timer.
        if(mTimer==null) {
            mTimer = new Timer();
            mTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            sendMouseMoving();
                        }
                    }, 0, mTimerPeriod);
        }
    }
    /**
     * Runs on the timer thread; the lock stops it pairing an X from one move with a Y from
     * another.
     */
    private synchronized void sendMouseMoving(){
        if(mActionEngine!=null){
            mActionEngine.sendMouseCursorMove(mPixelMoveX, mPixelMoveY);
        }
    }
    private void pointerMove(float pointerX, float pointerY){
        float x, y,t;
        x = PGPRenderer.glXToMm(pointerX);
        y = PGPRenderer.glYToMm(pointerY);
        // t holds the rotated x so the y rotation still reads the original x.
        t = applyRotationX(x,y,mRotation);
        y = applyRotationY(x,y,mRotation);
        x = t;
        x = applyThreshold(x, mMmThreshold);
        y = applyThreshold(y, mMmThreshold);
        x *= mMmToPCPixels;
        y *= mMmToPCPixels;
        // Rounding is applied after scaling, so offsets under half a PC pixel send zero movement.
        // Both offsets change together, as the timer thread reads them.
        synchronized (this) {
            mPixelMoveX = Math.round(x);
            mPixelMoveY = Math.round(y);
        }
    }
    /**
     * Together with applyRotationY, rotation 90 maps (x, y) to (y, -x).
     */
    public static float applyRotationX(float x, float y, int rotation){
        switch(rotation){
            case 0: return x;
            case 90:return y;
            case 180:return -x;
            case 270:return -y;
            default:return x;
        }
    }
    public static float applyRotationY(float x, float y, int rotation){
        switch(rotation){
            case 0: return y;
            case 90:return -x;
            case 180:return -y;
            case 270:return x;
            default:return y;
        }
    }
    /**
     * Pulls the value toward zero by threshold, clamping at zero: with threshold 1, 3 becomes 2,
     * -3 becomes -2 and 0.5 becomes 0.
     */
    public static float applyThreshold(float d, float threshold){
        if(d>0) {
            d-=threshold;
            if(d<0) d = 0;
        }else{
            d+=threshold;
            if(d>0) d=0;
        }
        return d;
    }
}
