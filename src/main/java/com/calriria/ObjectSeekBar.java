/*
 * Implements a one-axis slider drawn in OpenGL: a background, an optional scale polygon and a
 * button shifted along the track by the current position. The pixel edges, padding and orientation
 * must be set first. setSlider then converts them to GL units, builds the touch rectangle and
 * applies the default position. It must run before setListeners, which registers the touch
 * listener only once that rectangle exists. Each touch is mapped into the range -1 to 1, then
 * snapped or filtered by setPosition and sent to every axis in mAxisList. getScaleCoordinates
 * fills the scale values that snapping uses and returns the scale outline as a coordinate string.
 */
package com.calriria;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ObjectSeekBar implements ObjectInterface
{
	public static final int VERTICAL = 0; // and -1 -> 1 from bottom to top
	public static final int HORIZONTAL = 1; // and -1 -> 1 from left to right
	
	public int mXMLLineNum = -1; //The line number of this object in XML file, used for error reporting
	public String mTag = ""; //use for debugging and error reports
	public float mLeftPx = 0;
	public float mRightPx = 0;
	public float mTopPx = 0;
	public float mBottomPx = 0;
	
	public int mOrientation = VERTICAL;
	
	public boolean mClickable = true;
	
	private PolygonBoundaryTest mBoundaryRect = null;
	/**
	 * Current slider value; touch input is clamped to SEEK_MIN..SEEK_MAX, but the default passed
	 * to setSlider is applied as given.
	 */
	private float mPosition = 0;
	private float mDefaultPosition = 0;
	public float mSpeedToDefaultSpeed = 0;
	/**
	 * GL length of the button's travel along the slider's axis; the other axis's range stays 0, so
	 * the button never moves across the track.
	 */
	private float mRangeXgl = 0;
	private float mRangeYgl = 0;
	/**
	 * GL coordinate of the padded track start, which maps to SEEK_MIN.
	 */
	private float mMinXgl = 0;
	private float mMinYgl = 0;
	
	public static final float SEEK_MIN = -1;
	public static final float SEEK_MAX = 1;
	public static final float SEEK_RANGE = SEEK_MAX - SEEK_MIN;
	/**
	 * Smallest change accepted when not snapping; 0.04 is 2% of the full range of 2.
	 */
	private float mSeekPosChange = (0.04f);
	public boolean mSnapToScale = false;
	/**
	 * Filled by getScaleCoordinates with strictly ascending values inside SEEK_MIN..SEEK_MAX;
	 * while null, setPosition does not snap.
	 */
	private float[] mScaleValues = null;
	
	private ActionEngine mActionEngine = null;
	
	public ArrayList<ControlAxis> mAxisList = new ArrayList<ControlAxis>(1);
	
	public ObjectPolygon mBackground = null;
	public ObjectPolygon mButton = null;
	public PaddingRect mButtonPaddingPx = new PaddingRect();
	public ObjectPolygon mScale = null;
	
	@Override
	public void onSurfaceCreated(GL10 gl)
    {
		if(mBackground != null)	{mBackground.onSurfaceCreated(gl);}
		if(mButton != null){mButton.onSurfaceCreated(gl);}
		if(mScale != null){mScale.onSurfaceCreated(gl);}
    }

    @Override
	public void onDrawFrame(GL10 gl)
    {
		if(mBackground != null)
		{
			mBackground.onDrawFrame(gl);
		}
		if(mScale != null)
		{
			mScale.onDrawFrame(gl);
		}
		if(mButton != null)
		{
			// Push and pop keep the button's translation from shifting anything drawn after it.
			gl.glPushMatrix();
			// Position 0 leaves the button where its polygon was placed, and ±1 shifts it by half
			// the range; e.g. range 1.2 and position 0.5 shift it by 0.3.
			gl.glTranslatef(mRangeXgl*mPosition/2, mRangeYgl*mPosition/2, 0f);
			mButton.onDrawFrame(gl);
			gl.glPopMatrix();
		}
	}
    
    @Override
    public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine)
    {
		mActionEngine = actionEngine;
		// mBoundaryRect is only built by setSlider, so calling this earlier leaves the slider
		// without touch input.
		if(mBoundaryRect != null && mClickable)
		{
			touchEngine.setOnTouchListener(
					new TouchEngine.OnTouchListener()
					{
						@Override
						public void onActionDown(float xGl, float yGl)
						{
							killReturnToDefault();
							// Attitude state 1 marks the button as pressed; onActionUpSeekBar sets
							// it back to 0.
							if(mButton != null){mButton.setAttitudeState(1);}
							setNewPosition(xGl, yGl);
						}
						@Override
						public void onActionUp() {onActionUpSeekBar();}
						@Override
						public void onActionMove(float xGl, float yGl, boolean resyncAxes) {setNewPosition(xGl, yGl);}
					}, 
					mBoundaryRect);
		}
    }
    
    @Override
	public String getTag() {return mTag;}
    @Override
	public int getXMLLineNum() {return mXMLLineNum;}
    @Override
	public boolean hasAttitudeControlling() {return false;}
    @Override
	public Action[] getActions() {return null;}
    
    private void onActionUpSeekBar()
    {
    	if(mButton != null){mButton.setAttitudeState(0);}
		// The slider jumps straight to the default in one step; mSpeedToDefaultSpeed is only
		// checked for being positive.
		returnToDefault();
    }

	public void setSlider(float scaleXglToPixel, float heightYglToPixel, float defaultPos)
	{
		if(mOrientation == HORIZONTAL)
		{
			// Travel runs between the padded edges, so the button stays inside the padding at both
			// ends.
			mRangeXgl = PGPRenderer.widthToGL((mRightPx-mButtonPaddingPx.getPaddingRight())-(mLeftPx+mButtonPaddingPx.getPaddingLeft()) , scaleXglToPixel);
			mRangeYgl = 0f;
			mMinXgl = PGPRenderer.xToGL((mLeftPx+mButtonPaddingPx.getPaddingLeft()) , scaleXglToPixel);
		}
		else if(mOrientation == VERTICAL)
		{
			mRangeXgl = 0f;
			// Top minus bottom is used, so mTopPx is expected to be greater than mBottomPx.
			mRangeYgl = PGPRenderer.heightToGL((mTopPx-mButtonPaddingPx.getPaddingTop())-(mBottomPx+mButtonPaddingPx.getPaddingBottom()) , heightYglToPixel);
			mMinYgl = PGPRenderer.yToGL((mBottomPx+mButtonPaddingPx.getPaddingBottom()) , heightYglToPixel);
		}
		
		// The touch area is the full, unpadded rectangle, so touches on the padding still count
		// and are clamped to an end by setNewPosition.
		mBoundaryRect = new PolygonBoundaryTest(4, true);
		mBoundaryRect.addCoordinate(PGPRenderer.xToGL(mLeftPx, scaleXglToPixel), PGPRenderer.yToGL(mBottomPx, heightYglToPixel));
		mBoundaryRect.addCoordinate(PGPRenderer.xToGL(mRightPx, scaleXglToPixel), PGPRenderer.yToGL(mBottomPx, heightYglToPixel));
		mBoundaryRect.addCoordinate(PGPRenderer.xToGL(mRightPx, scaleXglToPixel), PGPRenderer.yToGL(mTopPx, heightYglToPixel));
		mBoundaryRect.addCoordinate(PGPRenderer.xToGL(mLeftPx, scaleXglToPixel), PGPRenderer.yToGL(mTopPx, heightYglToPixel));
		
		mDefaultPosition = defaultPos;
		// If setListeners has not run yet, mActionEngine is null and the axes are not told about
		// this first position.
		setPosition(mDefaultPosition);
	}
	
	private void setNewPosition(float glX, float glY)
	{
		if(mOrientation == HORIZONTAL)
		{
			// Linear map from GL to seek units, e.g. mMinXgl -0.5, range 1.0 and glX 0.25 give
			// 0.75*2/1 - 1 = 0.5.
			if(glX < mMinXgl){setPosition(SEEK_MIN);}
			else if(glX > mMinXgl+mRangeXgl){setPosition(SEEK_MAX);}
			else{setPosition(((glX - mMinXgl)*SEEK_RANGE)/mRangeXgl + SEEK_MIN);}
		}
		else if(mOrientation == VERTICAL)
		{
			if(glY < mMinYgl){setPosition(SEEK_MIN);}
			else if(glY > mMinYgl+mRangeYgl){setPosition(SEEK_MAX);}
			else{setPosition(((glY - mMinYgl)*SEEK_RANGE)/mRangeYgl + SEEK_MIN);}
		}
	}
	
	private void setPosition(float position)
	{
		if(mSnapToScale && mScaleValues!=null)
		{
			// Picks the nearest scale value; on a tie the lower index wins because the test is
			// strictly less-than.
			float minDistance = 10000000; // 10 million is big for a button position
			int minDistanceIndex = -1;
			float dist;
			for(int i=0; i<mScaleValues.length; i++)
			{
				dist = Math.abs(position - mScaleValues[i]);
				if(dist < minDistance){minDistanceIndex = i; minDistance = dist;}
			}
			// Returning here skips the axis update when the snapped value has not changed.
			if(mPosition == mScaleValues[minDistanceIndex]){return;} // still right where it was, so do nothing
			mPosition = mScaleValues[minDistanceIndex];
		}
		else
		{
			// Outside snapping, moves no larger than mSeekPosChange are dropped to limit axis
			// updates, but reaching either end or the default position is always passed on so
			// they can be hit exactly.
			if(	Math.abs(mPosition-position) > mSeekPosChange
				|| (position == SEEK_MIN && mPosition != SEEK_MIN) // make sure all the way down & top is entered
				|| (position == SEEK_MAX && mPosition != SEEK_MAX)
				|| (position == mDefaultPosition && mPosition != mDefaultPosition) ){
				mPosition = position;}
			else{return;}
		}
		
		// Every accepted change is sent to all axes in mAxisList.
		if(mActionEngine != null){mActionEngine.setAxes(mAxisList, mPosition);}
	}
	
	private void returnToDefault()
	{
		if(mSpeedToDefaultSpeed <= 0){return;}
		setPosition(mDefaultPosition);
	}
	private void killReturnToDefault()
	{
	}
	
	public String getScaleCoordinates(PaddingRect internalScalePadding, double pixelWidth, double tickWidth, double pixelWidthScale, String scaleXMLString)
	{
		// A non-positive width gives an empty string, while invalid scale text gives null, so
		// callers can tell the two cases apart.
		if(pixelWidth <= 0)
		{
			return "";
		}
		
		try
		{
			// Empty scale text sets tickWidth to 0, so a plain rectangle is returned and
			// mScaleValues is left as it was.
			if(!scaleXMLString.isEmpty())
			{
				// Values may be separated by any run of commas and spaces, e.g. "-1, 0 ,1" gives
				// three values.
				String stringArray[] = scaleXMLString.split("[, ]+");
				mScaleValues = new float[stringArray.length];
				for(int i=0; i<stringArray.length; i++)
				{
					mScaleValues[i] = (float)Float.valueOf(stringArray[i]); // to catch a NumberFormatException
				}
				// Values must rise strictly, so duplicates also make the text invalid.
				for(int i=0; i<mScaleValues.length-1; i++)
				{
					if(mScaleValues[i] >= mScaleValues[i+1]){return null;}
				}
				if(mScaleValues[0] < SEEK_MIN) {return null;}
				if(mScaleValues[mScaleValues.length-1] > SEEK_MAX) {return null;}
			}
			else{tickWidth = 0;}
		}
		catch(NumberFormatException e) // something other than a float identified in mScaleValues
		{
			e.printStackTrace();
			return null;
		}
		
		if(mOrientation == VERTICAL)
		{
			// Half a pixel is added to the centre before the edges are derived from it.
			double scaleCenterXPx = (mLeftPx + mRightPx)/2.0+0.5;
			double scaleTopPx = mTopPx-internalScalePadding.getPaddingTop();
			double scaleBottomPx = mBottomPx+internalScalePadding.getPaddingBottom();
			
			double pixelWidthHalf = pixelWidth/2.0;
			double leftPx = scaleCenterXPx-pixelWidthHalf;
			double rightPx = scaleCenterXPx+pixelWidthHalf;
			double leftScale =  scaleCenterXPx-pixelWidthScale/2.0;
			double rightScale =  scaleCenterXPx+pixelWidthScale/2.0;
			
			if(tickWidth<=0) // if there are no tick marks then there's no point in drawing the scale rectangle
			{
				return XMLDecode.createCoordinatesStringFromRect((int)leftPx, (int)rightPx, (int)scaleBottomPx, (int)scaleTopPx);
			}
			
			StringBuffer coordinates = new StringBuffer(256);
			int scALength = mScaleValues.length;
			double barDist[] = new double[mScaleValues.length];
			// Ticks use the same padded length and centre as the button's travel, so each tick
			// lines up with the value it marks. For example, bottom 100, top 300 and padding 20
			// give length 160 and centre 200, so value 0.5 sits at 240.
			double scaleLengthPx = (mTopPx-mButtonPaddingPx.getPaddingTop())-(mBottomPx+mButtonPaddingPx.getPaddingBottom());
			double bottomWithPaddingPx = mBottomPx + mButtonPaddingPx.getPaddingBottom();
			double centerPx = scaleLengthPx/2.0 + bottomWithPaddingPx;
			for(int i=0; i<scALength; i++)
			{
				barDist[i] = centerPx + mScaleValues[i]*(scaleLengthPx/2.0);
			}
			// adjust scale to accommodate the scale's bar width
			if(scaleBottomPx > barDist[0]-tickWidth/2){scaleBottomPx = barDist[0]-tickWidth/2;}
			// The bar is lengthened where needed so the outermost ticks fit fully inside it.
			if(scaleTopPx < barDist[mScaleValues.length-1]+tickWidth/2){scaleTopPx = barDist[mScaleValues.length-1]+tickWidth/2;}
			// The outline runs up the left side with a notch out to leftScale for each tick,
			// across the top, then down the right side. Ticks stick out past the bar only when
			// pixelWidthScale is larger than pixelWidth.
			addCordinate(coordinates, leftPx, scaleBottomPx);
			for(int i=0; i<scALength; i++)
			{
				addCordinate(coordinates, leftPx, barDist[i]-tickWidth/2);
				addCordinate(coordinates, leftScale, barDist[i]-tickWidth/2);
				addCordinate(coordinates, leftScale, barDist[i]+tickWidth/2);
				addCordinate(coordinates, leftPx, barDist[i]+tickWidth/2);
			}
			addCordinate(coordinates, leftPx, scaleTopPx);
			addCordinate(coordinates, rightPx, scaleTopPx);
			for(int i=mScaleValues.length-1; i>=0; i--)
			{
				addCordinate(coordinates, rightPx, barDist[i]+tickWidth/2);
				addCordinate(coordinates, rightScale, barDist[i]+tickWidth/2);
				addCordinate(coordinates, rightScale, barDist[i]-tickWidth/2);
				addCordinate(coordinates, rightPx, barDist[i]-tickWidth/2);
			}
			addCordinate(coordinates, rightPx, scaleBottomPx);
			return coordinates.toString();
		}
		else
		{
			// The same outline as the vertical case with the axes swapped: along the bottom from
			// left to right, then back along the top.
			double scaleCenterYPx = (mBottomPx+mTopPx)/2.0+0.5;
			double pixelWidthHalf = pixelWidth/2.0;
			double topPx = scaleCenterYPx+pixelWidthHalf;
			double bottomPx = scaleCenterYPx-pixelWidthHalf;
			double leftPx = mLeftPx+internalScalePadding.getPaddingLeft();
			double rightPx = mRightPx-internalScalePadding.getPaddingRight();
			double bottomScale =  scaleCenterYPx-pixelWidthScale/2.0;
			double topScale =  scaleCenterYPx+pixelWidthScale/2.0;
			if(tickWidth<=0) // if there are no tick marks then there's no point in drawing the scale rectangle
			{
				return XMLDecode.createCoordinatesStringFromRect((int)leftPx, (int)rightPx, (int)bottomPx, (int)topPx);
			}
			
			StringBuffer coordinates = new StringBuffer(256);
			int scALength = mScaleValues.length;
			double barDist[] = new double[mScaleValues.length];
			double scaleLengthPx = (mRightPx-mButtonPaddingPx.getPaddingRight())-(mLeftPx+mButtonPaddingPx.getPaddingLeft());
			double leftWithPaddingPx = mLeftPx+mButtonPaddingPx.getPaddingLeft();
			double centerPx = scaleLengthPx/2.0 + leftWithPaddingPx;
			for(int i=0; i<scALength; i++)
			{
				barDist[i] = centerPx + mScaleValues[i]*(scaleLengthPx/2.0);
			}
			// adjust scale to accommodate the scale's bar width
			if(leftPx > barDist[0]-tickWidth/2){leftPx = barDist[0]-tickWidth/2;}
			if(rightPx < barDist[mScaleValues.length-1]+tickWidth/2){rightPx = barDist[mScaleValues.length-1]+tickWidth/2;}
			addCordinate(coordinates, leftPx, bottomPx);
			for(int i=0; i<scALength; i++)
			{
				addCordinate(coordinates, barDist[i]-tickWidth/2, bottomPx);
				addCordinate(coordinates, barDist[i]-tickWidth/2, bottomScale);
				addCordinate(coordinates, barDist[i]+tickWidth/2, bottomScale);
				addCordinate(coordinates, barDist[i]+tickWidth/2, bottomPx);
			}
			addCordinate(coordinates, rightPx, bottomPx);
			addCordinate(coordinates, rightPx, topPx);
			for(int i=mScaleValues.length-1; i>=0; i--)
			{
				addCordinate(coordinates, barDist[i]+tickWidth/2, topPx);
				addCordinate(coordinates, barDist[i]+tickWidth/2, topScale);
				addCordinate(coordinates, barDist[i]-tickWidth/2, topScale);
				addCordinate(coordinates, barDist[i]-tickWidth/2, topPx);
			}
			addCordinate(coordinates, leftPx, topPx);
			return coordinates.toString();
		}
	}
	public static final void addCordinate(StringBuffer coordinates, double x, double y)
	{
		// Adds 0.5 and truncates to round each coordinate, and writes it as "x,y " with a trailing
		// space.
		coordinates.append((int)(x+0.5) + "," + (int)(y+0.5) + " ");
	}
}
