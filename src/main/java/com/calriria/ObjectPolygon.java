/*
 * Builds, draws and handles input for one on-screen shape for an OpenGL renderer: a polygon from a
 * pixel coordinate string, or a circle, ellipse or arc from a center, radii and angles.
 * setPolygonCoordinates or setCircle turns the input into GL geometry for both appearances (index
 * 0 normal, index 1 touched or attitude-active), plus a boundary test object and texture
 * rectangles, and onDrawFrame draws the appearance picked by getVisualState. setListeners
 * registers with the touch and orientation engines, and registers a touch listener only once a
 * geometry setter has created mBoundaryRect. Touch and attitude callbacks update mTouchedState and
 * mAttitudeState and send mAction[0] on entering or pressing and mAction[1] on leaving or
 * releasing. Style fields such as mClickable, the shifts, corner radii, stroke width and textures
 * must be set before a geometry setter runs, because it reads them.
 */
package com.calriria;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ObjectPolygon implements ObjectInterface {
	
	public int mType = 0;
	public int mXMLLineNum = -1;
	public String mTag = "";
	public float mShiftX_Px = 0.0f;
	public float mShiftY_Px = 0.0f;
	public boolean mClickable = false;
	public boolean mVisibility = true;
	public boolean mRectTouchTest = false;//do not make exact polygon boundary test, just the Rect
	public boolean mTessellate = false;//no tessellation is by default, should be drawn directly with GL_TRIANGLE_FAN, but the polygon must be Convex like ellipse wave-shape
	public boolean mHasAttitudeStartStop = false;
	public String mCoordinatesStr = "";
	public String mCenterStr = "";//used for control
	public String mRadiusStrX = "";//used for control
	public String mRadiusStrY = "";//used for control
	public String mStartAngleStr = "";
	public String mEndAngleStr = "";
	public AttitudeControl mAttitudeControl = new AttitudeControl();

    private ActionEngine mActionEngine = null;
    private OrientationEngine mOrientationEngine = null;
    public Action[] mAction = null;
	private PolygonBoundaryTest mBoundaryRect = null;//used for touch action and texture
	private int mTouchedState = 0;//0-NONE 1-TOUCHED
	private int mAttitudeState = 0;//0-NONE 1-ATTITUDE_ACTIVE
	/**
	 * True while the pointer of the current gesture is inside, so slide-in and slide-out actions
	 * fire once per crossing rather than on every move event.
	 */
	private boolean mIsPointerInside = true;
	/**
	 * Filled by getPulseControlTimes while an attitude direction is active, and passed as the last
	 * two arguments of the ACTION_START_INSIDE it sends.
	 */
	private int[] mPropControlTimes = {0, 0};

    /**
     * Drawing data for one visual state. A non-null mFillColorFloatBuff switches the fill to
     * per-vertex gradient colors; otherwise the single mFillColor is used.
     */
    class PolygonItem {
        GLColor mFillColor = new GLColor();
        GLColor[] mFillColorList = null;
        FloatBuffer mFillColorFloatBuff = null;
        double mColorAngle = 0.0f;//angle of the gradient center point for circles
        double mPercentOfRadius = 0.0f;//distance of the gradient center point for circles, percent of radius
        GLColor mStrokeColor = new GLColor();
        double mStrokeWidth = 0.0f;
        public double[] mCornerRadiusField = null;
        GLShape mStroke = new GLShape();
        GLShape mFill = new GLShape();
        Texture mTexture = new Texture();
        GLTextureShape mTextureShape = null;
    }
	public PolygonItem[] mAppear = new PolygonItem[2];//array is only for VisualState	
	
	private Context mMainContext = null;
	private PGPActivity mMainActivity = null;
	
	public ObjectPolygon(Context context, PGPActivity PGPActivity) {
		mMainContext = context;
		mMainActivity = PGPActivity;

        // The appearances are created here so callers can set their colors, strokes and textures
        // before any geometry is built.
        for(int i = 0; i < mAppear.length; i++) mAppear[i] = new PolygonItem();

    	// mAction is still null at this point, so this gives the shape two fresh empty actions.
    	mAction = getActionField();
	}

	@Override
	public void onSurfaceCreated(GL10 gl) {
		
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
        // Visible shapes are drawn as fill, then texture, then stroke, so the outline stays on
        // top.
        if (mVisibility) {
            if (mAppear[getVisualState()].mFillColorFloatBuff != null) {//Gradient mode
                mAppear[getVisualState()].mFill.draw(gl, mAppear[getVisualState()].mFillColorFloatBuff);
            } else {
                mAppear[getVisualState()].mFill.draw(gl, mAppear[getVisualState()].mFillColor);
            }
            if (mAppear[getVisualState()].mTextureShape != null) {
                mAppear[getVisualState()].mTextureShape.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f, mAppear[getVisualState()].mTexture.mBindedTextureOrder[0]);
            }
            mAppear[getVisualState()].mStroke.draw(gl, mAppear[getVisualState()].mStrokeColor);
        }
        else if (mActionEngine != null && mActionEngine.isDeveloperMode()) {
            if (mAppear[getVisualState()].mFillColorFloatBuff != null) {//Gradient mode
                GLColor shadowColor = new GLColor(1.0f, 1.0f, 1.0f, 0.5f);
                mAppear[getVisualState()].mFill.draw(gl, shadowColor);
            } else {//halve the alpha
                GLColor shadowColor = new GLColor(mAppear[getVisualState()].mFillColor);
                shadowColor.a /= 2.0f;
                mAppear[getVisualState()].mFill.draw(gl, shadowColor);
            }
            if (mAppear[getVisualState()].mTextureShape != null) {
                mAppear[getVisualState()].mTextureShape.draw(gl, 1.0f, 1.0f, 1.0f, 0.5f, mAppear[getVisualState()].mTexture.mBindedTextureOrder[0]);
            }
            GLColor shadowColor = new GLColor(mAppear[getVisualState()].mStrokeColor);
            shadowColor.a /= 2.0f;
            mAppear[getVisualState()].mStroke.draw(gl, shadowColor);
        }
    }

    @Override
    public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine) {
        mActionEngine = actionEngine;
        mOrientationEngine = orientationEngine;
        // Cached so that getVisualState does not scan the command lists on every frame.
        mHasAttitudeStartStop = hasAttitudeStartStop();

        if (mAction != null) {
            // Both actions are registered, and the loop expects at least two entries in mAction.
            for(int i = 0; i < 2; i++) mActionEngine.addKeyToList(mAction[i]);
        }

        // A touch listener is set only when there is a boundary and the shape is clickable or has
        // commands.
        if (mBoundaryRect != null && (mClickable || hasAnyCommand())) {
            touchEngine.setOnTouchListener(new TouchEngine.OnTouchListener() {
                @Override
                public void onActionDown(float xPx, float yPx) {
                    if (!isClickable(false)) return;

                    mTouchedState = 1;
                    mIsPointerInside = true;
                    if (mAction != null) {
                        switch(mAttitudeState) {
                            case 0: break;
                            // The case falls through on purpose. State 0 goes on to the action,
                            // and state 1 goes on only when pulse control is enabled. Otherwise it
                            // drops into default and returns, so a press during a plain attitude
                            // activation sends nothing.
                            case 1: if (mAttitudeControl.mPulseControlType != AttitudeControl.NO_PULSE_CONTROL) break;
                            default: return;
                        }
                        mActionEngine.newTouchAction(ActionEngine.ACTION_DOWN, mIsPointerInside, mAction[0], 0, 0);
                    }
                }

                @Override
                public void onActionUp() {
                    onActionUpPolygon();
                }

                @Override
                public void onActionMove(float xPx, float yPx, boolean isInside) {
                    if (!isClickable(false)) return;

                    if (isInside) {
                        mTouchedState = 1;
                        // The same fall-through rule as on press applies when the pointer slides
                        // back in; mTouchedState is set to 1 before it, so the touched appearance
                        // is shown either way.
                        if (!mIsPointerInside) {//screen slide in again
                            mIsPointerInside = true;
                            switch (mAttitudeState) {
                                case 0:
                                    break;
                                case 1:
                                    if (mAttitudeControl.mPulseControlType != AttitudeControl.NO_PULSE_CONTROL) {
                                        break;
                                    }
                                default:
                                    return;
                            }
                            mActionEngine.newTouchAction(ActionEngine.ACTION_START_INSIDE, mIsPointerInside, mAction[0], 0, 0);
                        }
                    }
                    else {//pointer slid out
                        mTouchedState = 0;
                        // Leaving always clears the touched look. The leave action is sent once
                        // per exit, and only when no attitude activation is holding the shape.
                        if (mIsPointerInside) {
                            mIsPointerInside = false;
                            if (mAttitudeState == 0) {
                                mActionEngine.newTouchAction(ActionEngine.ACTION_START_OUTSIDE, mIsPointerInside, mAction[1], 0, 0);
                            }
                        }
                    }
                }

            }, mBoundaryRect);
        }

        //setting polygon Attitude Controlling
        if (mAttitudeControl.mDirection != AttitudeControl.NO_ATTITUDE_CONTROL) {
            orientationEngine.setOnAttitudeChangeListener(new OrientationEngine.OnAttitudeChangeListener() {
                @Override
                public void onChange(float roll, float pitch) {
                    onAttitudeChange(roll, pitch);
                }
            });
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
        return mAction;
    }

    @Override
    public boolean hasAttitudeControlling() {
        return mAttitudeControl.mDirection != AttitudeControl.NO_ATTITUDE_CONTROL;
    }

    private void onActionUpPolygon() {
        // isClickable(true) lets a non-clickable shape still react to release in developer mode,
        // which is how the action editor can be reached.
        if (!isClickable(true)) return;

        mTouchedState = 0;

        if (mAction != null){
            switch(mAttitudeState){
                case 0:
                    // When newTouchAction returns true, the action editor is opened for this
                    // shape.
                    if(mActionEngine.newTouchAction(ActionEngine.ACTION_UP, mIsPointerInside, mAction[1], 0, 0))
                        startEditActionActivity();
                    break;
                // While an attitude activation is in force, release is reported only in developer
                // mode, so a finger lift cannot end the activation.
                default:
                    if(mActionEngine.isDeveloperMode())
                        if (mActionEngine.newTouchAction(ActionEngine.ACTION_UP, mIsPointerInside, mAction[1], 0, 0))
                            startEditActionActivity();
                    break;
            }
        }
    }

    /**
     * isUp selects the release path. For example, with mClickable false and developer mode on,
     * press and move get false and release gets true.
     */
    private boolean isClickable(boolean isUp) {
        if (mClickable) return true;
        else return mActionEngine.isDeveloperMode() && isUp;
    }

    public void setAttitudeState(int attitudeState) {
        mAttitudeState = attitudeState;
    }

    /**
     * Runs for each orientation update and recomputes the attitude state from scratch, so it falls
     * back to 0 whenever the configured direction is not past its threshold.
     */
    private void onAttitudeChange(float roll, float pitch) {
        int newAttitudeState = 0;

        // Roll left and right use roll above the positive or below the negative threshold; pitch
        // front and back use pitch below the negative or above the positive threshold. Any other
        // value never activates.
        switch(mAttitudeControl.mDirection) {
            case AttitudeControl.ROLL_LEFT:
                if (roll > mAttitudeControl.mAttitudeThr) {
                    newAttitudeState = 1;
                    mAttitudeControl.getPulseControlTimes(roll, mPropControlTimes);
                }
                break;
            case AttitudeControl.ROLL_RIGHT:
                if (roll < -mAttitudeControl.mAttitudeThr) {
                    newAttitudeState = 1;
                    mAttitudeControl.getPulseControlTimes(roll, mPropControlTimes);
                }
                break;
            case AttitudeControl.PITCH_FRONT:
                if (pitch < -mAttitudeControl.mAttitudeThr) {
                    newAttitudeState = 1;
                    mAttitudeControl.getPulseControlTimes(pitch, mPropControlTimes);
                }
                break;
            case AttitudeControl.PITCH_BACK:
                if (pitch > mAttitudeControl.mAttitudeThr) {
                    newAttitudeState = 1;
                    mAttitudeControl.getPulseControlTimes(pitch, mPropControlTimes);
                }
                break;
        }

        // Actions are sent on a state change, and on every active reading when pulse control is
        // on, so the pulse times are refreshed each time. Example with threshold 10 and ROLL_LEFT:
        // roll 15 switches to 1 and sends START_INSIDE with mAction[0], then roll 5 switches back
        // and sends START_OUTSIDE with mAction[1]. Neither is sent while a finger holds the shape.
        if (mAttitudeState != newAttitudeState || (mAttitudeControl.mPulseControlType != AttitudeControl.NO_PULSE_CONTROL && newAttitudeState == 1)) {
            mAttitudeState = newAttitudeState;
            if (newAttitudeState == 0) {
                if (mTouchedState == 0) mActionEngine.newTouchAction(ActionEngine.ACTION_START_OUTSIDE, true, mAction[1], 0, 0);
            } else if (newAttitudeState == 1) {
                if (mTouchedState == 0) mActionEngine.newTouchAction(ActionEngine.ACTION_START_INSIDE, true, mAction[0], mPropControlTimes[0], mPropControlTimes[1]);
            }
        }
    }

    /**
     * Returns 0 or 1, used directly as the index into mAppear.
     */
    private int getVisualState() {
        if (mAttitudeState == 1) return 1;//ATTITUDE_ACTIVE is drawn as TOUCHED
        else {
            // mOrientationEngine is read only when mHasAttitudeStartStop is true, and that flag is
            // set in setListeners together with the engine.
            if (mHasAttitudeStartStop && mOrientationEngine.isAttitudeSuspended()) return 1;
            else return  mTouchedState;
        }
    }

    /**
     * Expects pixel pairs "x,y" separated by one or more spaces, shifted by mShiftX_Px and
     * mShiftY_Px and converted to GL units. It returns false for fewer than three points, a
     * malformed pair, a number that fails to parse, or a failed tessellation. mCoordinatesStr is
     * stored before these checks, so it keeps the string even when false is returned.
     */
    public boolean setPolygonCoordinates(String coordinates, float widthPx, float heightPx) {
        // Must run before createTextureObjects, which only handles appearances that have a texture
        // shape.
        validateTextures();

        try{
            mCoordinatesStr = coordinates;
            // A leading space yields an empty first token, for example " 1,2 3,4 5,6". That token
            // splits into one part, so the check below returns false.
            String[] points = coordinates.split("[ ]+");
            if (points.length < 3) return false;
            ArrayXY xy = new ArrayXY(points.length);
            //do preparations
            if (mClickable) mBoundaryRect = new PolygonBoundaryTest(points.length, mRectTouchTest);
            else mBoundaryRect = new PolygonBoundaryTest(points.length, true);//only general polygon as rect to optimize
            for(int i = 0; i < points.length; i++) {
                String[] xyStr = points[i].split("[,]");
                if (xyStr.length != 2) return false;
                xy.set(PGPRenderer.xToGL(Float.valueOf(xyStr[0]) + mShiftX_Px, widthPx), PGPRenderer.yToGL(Float.valueOf(xyStr[1]) + mShiftY_Px, heightPx), i);
                if (mBoundaryRect != null) mBoundaryRect.addCoordinate(xy.x[i], xy.y[i]);
            }

            // Called after every point is added, because the texture placement reads the final
            // left, right, bottom and top of mBoundaryRect.
            createTextureObjects(widthPx, heightPx);

            for(int i = 0; i < 2; i++) {
                // Without corner radii both appearances share the same point list. Rounding makes
                // a new list for the appearance and remaps its gradient colors to the new points.
                ArrayXY xyRounded = xy;
                if (mAppear[i].mCornerRadiusField != null) {
                    xyRounded = xy.roundCorners(mAppear[i].mCornerRadiusField, widthPx);
                    renewFillColorListForPolygon(i, xyRounded);//recreate colorBuff
                }
                // Rebuilds buffers for both appearances against the current list. An appearance
                // whose color count does not match the list is left unchanged.
                createColorFloatBuffers(xyRounded);

                //build the polygon strip as TRIANGLE_FAN or TRIANGLES by list of Triangles
                if (mTessellate == true) {
                    ArrayList<XYTriangle> triangles = PolygonTools.Tessellate(xyRounded);
                    if (triangles != null) mAppear[i].mFill.makeTriangles(triangles, GLES20.GL_TRIANGLES);
                    else return false;
                }
                else {
                    mAppear[i].mFill.createFloatBufferFromArrayXY(xyRounded, GLES20.GL_TRIANGLE_FAN);
                }

                // The stroke is built only for a positive width. The inner ring is offset by the
                // width converted from pixels to GL units.
                if (mAppear[i].mStrokeWidth > 0.0f) {
                    xyRounded.calculateInsidePoints(PGPRenderer.widthToGL(mAppear[i].mStrokeWidth, widthPx));
                    mAppear[i].mStroke.MakeLineLoopStrip(xyRounded.x, xyRounded.y, xyRounded.xi, xyRounded.yi);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Expands the per-vertex colors to the rounded point list by taking, for each new point, the
     * color of the vertex it came from. For example, if vertex 2 becomes three arc points, all
     * three get color 2.
     */
    private boolean renewFillColorListForPolygon(int appearIndex, ArrayXY xyRounded) {
        if (mAppear[appearIndex].mFillColorList != null) {
            GLColor[] fillColosList = new GLColor[xyRounded.getSize()];
            for(int i = 0; i < fillColosList.length; i++) {//take the color of the original vertex each point came from
                fillColosList[i] = mAppear[appearIndex].mFillColorList[xyRounded.originVertexOrder[i]];
            }
            mAppear[appearIndex].mFillColorList = fillColosList;
        }
        return true;
    }

    private void createColorFloatBuffers(ArrayXY xyRoundedList) {
        for(int i = 0; i < mAppear.length; i++) {
            // Besides matching counts, gradients are made only for the TRIANGLE_FAN fill.
            // Tessellated shapes keep the solid mFillColor.
            if (mAppear[i].mFillColorList != null && mAppear[i].mFillColorList.length == xyRoundedList.getSize()) {
                if (!mTessellate) {//TRIANGLE_FAN fill only
                    mAppear[i].mFillColorFloatBuff = GLShape.createColorFloatBufferTest(mAppear[i].mFillColorList);
                }
            }
        }
    }

    /**
     * The center and radii are in pixels and the angles in degrees; the shift fields are not
     * applied here. An end of 0 means 360, and a start above the end is moved back one turn. For
     * example, 270 to 90 becomes -90 to 90, an arc of 180. It returns false if the start is still
     * above the end (800 to 90), if the arc exceeds 360 (-100 to 300), or on bad numbers.
     */
    public boolean setCircle(String centerStr, String rxStr, String ryStr, String startAngleStr, String endAngleStr, float screenWidthPx, float screenHeightPx) {
        validateTextures();

        String[] xyStr = centerStr.split("[,]");
        if (xyStr.length < 2) return false;

        try{
            mCenterStr = centerStr;
            mRadiusStrX = rxStr;
            mRadiusStrY = ryStr;
            mStartAngleStr = startAngleStr;
            mEndAngleStr = endAngleStr;

            //create parameters
            double xCenter = PGPRenderer.xToGL(Float.valueOf(xyStr[0]), screenWidthPx);
            double yCenter = PGPRenderer.yToGL(Float.valueOf(xyStr[1]), screenHeightPx);
            double rx = PGPRenderer.widthToGL(Float.valueOf(rxStr), screenWidthPx);
            double ry = PGPRenderer.heightToGL(Float.valueOf(ryStr), screenHeightPx);
            double angle1 = Float.valueOf(startAngleStr);//both angles in degrees
            double angle2 = Float.valueOf(endAngleStr);//
            if (angle2 == 0) angle2 = 360;//0 stands for 360
            if (angle1 > angle2) angle1 -= 360;
            if (angle1 > angle2) return false;
            double arcDegree = angle2 - angle1;
            if (arcDegree > 360.01) return false;

            //Create ArrayList of xy as in Tessellate
            double angleStep = arcDegree / (int)((arcDegree / PGPRenderer.getRadiusStep(rx)) + 0.5);
            int aroundPointQty = (int)(arcDegree / angleStep);
            ArrayXY xy = new ArrayXY(aroundPointQty + 2);//one for center, one for first and last
            // For a whole circle the first fan point is the gradient center, placed
            // mPercentOfRadius percent of the radii along mColorAngle from appearance 0, and it is
            // kept out of the boundary. For a partial arc the first point is the true center and
            // is added to the boundary.
            if (isThisDrawAngleWholeCircle(arcDegree)) {
                addOneCirclePoint(xy, mAppear[0].mColorAngle, xCenter, yCenter, mAppear[0].mPercentOfRadius * 0.01 * rx, mAppear[0].mPercentOfRadius * 0.01 * ry, null);
                mBoundaryRect = new PolygonBoundaryTest(aroundPointQty + 2, false);//0-center, the other 2 to include border coordinates
            }
            else {
                xy.set(xCenter, yCenter, 0);
                mBoundaryRect = new PolygonBoundaryTest(aroundPointQty + 2, false);//0-center, the other 2 to include border coordinates
                mBoundaryRect.addCoordinate(xCenter, yCenter);
            }
            // Stops just short of the end so floating-point drift adds no near-duplicate point;
            // the end point is then added exactly once.
            for(; angle1 < angle2 - 0.0001; angle1 += angleStep) addOneCirclePoint(xy, angle1, xCenter, yCenter, rx, ry, mBoundaryRect);
            addOneCirclePoint(xy, angle2, xCenter, yCenter, rx, ry, mBoundaryRect);

            createTextureObjects(screenWidthPx, screenHeightPx);

            for(int i = 0; i < 2; i++) {
                if (i == 0) {
                    mAppear[0].mFill.createFloatBufferFromArrayXY(xy, GLES20.GL_TRIANGLE_FAN);
                }
                else {
                    // Both appearances share one fill shape object, so a circle's touched state
                    // differs only in colors, stroke and texture.
                    mAppear[i].mFill = mAppear[0].mFill;
                }
            }
            // The color lists must be expanded to one per vertex before the buffers are built,
            // because buffers are made only when the counts match.
            renewFillColorListForCircle(xy);
            createColorFloatBuffers(xy);

            //build the stroke strip
            ArrayXY xyOuterList = getCircleArrayXY(xy, arcDegree);
            for(int i = 0; i < 2; i++) {
                if (mAppear[i].mStrokeWidth > 0.0f) {
                    xyOuterList.calculateInsidePoints(PGPRenderer.widthToGL(mAppear[i].mStrokeWidth, screenWidthPx));
                    mAppear[i].mStroke.MakeLineLoopStrip(xyOuterList.x, xyOuterList.y, xyOuterList.xi, xyOuterList.yi);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For a whole circle with any stroke, this drops the first point (the gradient center) so the
     * outline follows only the rim. A partial arc keeps its center, so its outline runs along both
     * radii.
     */
    ArrayXY getCircleArrayXY(ArrayXY xy, double arcDegree) {
        boolean isNeedsOuterListForStroke = false;
        if (isThisDrawAngleWholeCircle(arcDegree)) {
            for(int i = 0; i < 2; i++) {
                if (mAppear[i].mStrokeWidth > 0.0f) {
                    isNeedsOuterListForStroke = true;
                    break;
                }
            }
        }

        ArrayXY xyOuterList = xy;
        if (isNeedsOuterListForStroke) {
            xyOuterList = xy.clone(1, xy.getSize() - 1);//except the first, center point
        }
        return xyOuterList;
    }

    public static void addOneCirclePoint(ArrayXY xy, double angle, double xCenter, double yCenter, double rx, double ry, PolygonBoundaryTest RectTest) {
        // Angles are measured from the +y axis: 0 degrees gives (xCenter, yCenter + ry), and 90
        // degrees gives (xCenter + rx, yCenter).
        double x = xCenter + rx * Math.sin(Math.toRadians(angle));
        double y = yCenter + ry * Math.cos(Math.toRadians(angle));
        if (xy != null) xy.set(x, y, 1);
        if (RectTest != null) RectTest.addCoordinate(x, y);//add all coordinates to touchable object
    }

    /**
     * Index 0 of a color list is the center color and index 1 the rim color. For example, [red,
     * blue] on 38 points becomes red followed by 37 blues. Lists with fewer than two colors are
     * left as they are.
     */
    private boolean renewFillColorListForCircle(ArrayXY xy) {

        //for circle - make 2 colors : 0 - Center color, 1 - side color
        for(int i = 0; i < 2; i++) {
            if (mAppear[i].mFillColorList != null && mAppear[i].mFillColorList.length >= 2) {
                GLColor[] fillColosList = new GLColor[xy.getSize()];

                fillColosList[0] = mAppear[i].mFillColorList[0];
                for(int m = 1; m < fillColosList.length; m++) {
                    fillColosList[m] = mAppear[i].mFillColorList[1];
                }
                mAppear[i].mFillColorList = fillColosList;
            }
        }
        return true;
    }

    /**
     * Creates a new texture shape for each appearance whose texture validates. An appearance that
     * fails validation keeps whatever texture shape it already had.
     */
    private void validateTextures() {
        for(int i = 0; i < 2; i++) {
            mAppear[i].mTexture.validate();
            if (mAppear[i].mTexture.isValidated()) {
                mAppear[i].mTextureShape = new GLTextureShape();
            }
        }
    }

    /**
     * Requires mBoundaryRect to be built. The texture quad covers the padded and wrapped bounds,
     * or the plain boundary when applyPaddingAndWrap returns null.
     */
    private void createTextureObjects(float screenWidthPx, float screenHeightPx) {
        for(int i = 0; i < 2; i++) {
            if (mAppear[i].mTextureShape != null) {
                mAppear[i].mTexture.mTexturePaddingRect.convertPaddingsToGL(screenWidthPx, screenHeightPx);
                double[] texturePaddingBorders = mAppear[i].mTexture.mTexturePaddingRect.applyPaddingAndWrap(
                        mBoundaryRect.getLeft(), mBoundaryRect.getRight(), mBoundaryRect.getBottom(), mBoundaryRect.getTop(),
                        mAppear[i].mTexture.mLeftPx, mAppear[i].mTexture.mRightPx, mAppear[i].mTexture.mBottomPx, mAppear[i].mTexture.mTopPx,
                        mAppear[i].mTexture.mWrapType);
                mAppear[i].mTextureShape.clear();
                if (texturePaddingBorders == null) mAppear[i].mTextureShape.initBoundaryRect((float)mBoundaryRect.getLeft(), (float)mBoundaryRect.getRight(), (float)mBoundaryRect.getBottom(), (float)mBoundaryRect.getTop());
                else                               mAppear[i].mTextureShape.initBoundaryRect((float)texturePaddingBorders[0], (float)texturePaddingBorders[1], (float)texturePaddingBorders[2], (float)texturePaddingBorders[3]);
                // Texture coordinates are the source crop divided by the bitmap size. For example,
                // mLeftPx 64 on a 256-pixel-wide bitmap gives 0.25.
                mAppear[i].mTextureShape.initTextureRect(mAppear[i].mTexture.mLeftPx/mAppear[i].mTexture.mSourceBitmapWidthPx, mAppear[i].mTexture.mRightPx/mAppear[i].mTexture.mSourceBitmapWidthPx,
                        mAppear[i].mTexture.mBottomPx/mAppear[i].mTexture.mSourceBitmapHeightPx, mAppear[i].mTexture.mTopPx/mAppear[i].mTexture.mSourceBitmapHeightPx);
            }
        }
    }

    /**
     * Returns the given array unchanged, or a new array of two empty actions when it is null.
     */
    public static Action[] getActionField(Action[] action) {
        if (action == null) {
            action = new Action[2];
            for(int i = 0; i < 2; i++) action[i] = new Action();
        }
        return action;
    }

    public Action[] getActionField() {
        return getActionField(mAction);
    }

    private void startEditActionActivity() {
        mMainActivity.startEditActionActivity(this);
    }

    /**
     * Decides in setListeners whether a non-clickable shape still needs a touch listener. It is
     * true when any action has at least one command.
     */
    private boolean hasAnyCommand() {
        if (mAction != null) {
            for(int i = 0; i < mAction.length; i++) {
                if (mAction[i] != null) {
                    if (mAction[i].mCommands.size() > 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any command is the attitude start/stop system command. That makes the shape show
     * its touched look while attitude input is suspended.
     */
    private boolean hasAttitudeStartStop() {
        if (mAction != null) {
            for(int i = 0; i < mAction.length; i++) {
                if (mAction[i] != null) {
                    if (mAction[i].mCommands.size() > 0) {
                        for(Action.Command cmd : mAction[i].mCommands) {
                            if (cmd.mSystemCommand == Action.SYSTEM_ATTITUDE_START_STOP) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Arcs above 355.5 degrees are drawn as whole circles: 0 to 356 counts as whole, while 0 to
     * 355 keeps its center point.
     */
    private boolean isThisDrawAngleWholeCircle(double arcDegree) {
        return arcDegree > 355.5;
    }

}
