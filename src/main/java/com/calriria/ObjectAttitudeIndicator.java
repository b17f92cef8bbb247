/*
 * Draws an attitude indicator: a background, an axis and a button that moves with the device's
 * roll and pitch. setAttitudeIndicator turns half the padded button area into the largest shift in
 * GL units. The listener set up in setListeners scales those limits by roll and pitch. Each part
 * is optional, and the button is drawn last so it sits on top.
 */
package com.calriria;

import javax.microedition.khronos.opengles.GL10;

public class ObjectAttitudeIndicator implements ObjectInterface
{
	public int mXMLLineNum = -1;	
	public String mTag = "";
	
	public float mLeftPx = 0.0f;
	public float mRightPx = 0.0f;
	public float mTopPx = 0.0f;
	public float mBottomPx = 0.0f;
	
	private float mMaxXShiftGL = 0.0f;
	private float mMaxYShiftGL = 0.0f;

	private float mPitch = 0.0f;
	private float mRoll = 0.0f; 
	
	public ObjectPolygon mBackground = null;
	
	public ObjectPolygon mButton = null;
	public PaddingRect mButtonPaddingPx = new PaddingRect();
	private float mButtonXShiftGL = 0.0f;
	private float mButtonYShiftGL = 0.0f;
	
	public ObjectPolygon mAxis = null;
	
	@Override
	public void onSurfaceCreated(GL10 gl) 
	{
		if(mBackground != null)
		{
			mBackground.onSurfaceCreated(gl);
		}
		
		if(mButton != null)
		{
			mButton.onSurfaceCreated(gl);
		}
		
		if(mAxis != null)
		{
			mAxis.onSurfaceCreated(gl);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		if(mBackground != null)
		{
			mBackground.onDrawFrame(gl);
		}		
			   
		if(mAxis != null)
		{
			mAxis.onDrawFrame(gl);
		}
		
		if(mButton != null)
		{
			gl.glPushMatrix();

			// The shifts are negated here, and push/pop keeps the translation to the button alone.
			gl.glTranslatef( -mButtonXShiftGL, -mButtonYShiftGL, 0.0f );
	     
			mButton.onDrawFrame(gl);
     
			gl.glPopMatrix();
		}
	}

	@Override
	public boolean hasAttitudeControlling() 
	{	
		return true;
	}

	@Override
	public Action[] getActions() 
	{
		return null;
	}

	@Override
	public void setListeners(TouchEngine touchEngine,
			ActionEngine actionEngine, OrientationEngine orientationEngine) 
	{
		orientationEngine.setOnAttitudeChangeListener(new OrientationEngine.OnAttitudeChangeListener()
		{
			@Override
			public void onChange(float roll, float pitch) 
			{ 	
				mPitch = pitch;
				mRoll = roll;
								
				// Shifts grow linearly with the angles; for example, a limit of 0.2 and a roll of
				// 0.5 give 0.1.
				mButtonXShiftGL =  mMaxXShiftGL*roll;
				mButtonYShiftGL =  mMaxYShiftGL*pitch;
			}
		});				
	}

	@Override
	public String getTag() 
	{
		return mTag;
	}
	
	@Override
	public int getXMLLineNum() 
	{
		return mXMLLineNum;
	}
	
	public void setAttitudeIndicator(float width_dev, float height_dev)
	{
		// Must run after the pixel bounds are set and before attitude changes arrive; until then
		// the limits stay 0 and the button never moves.
		float w = (float) mButtonPaddingPx.getXDimension(mLeftPx, mRightPx);
		float h = (float) mButtonPaddingPx.getYDimension(mBottomPx, mTopPx);
		
		mMaxXShiftGL = PGPRenderer.widthToGL(w/2.0f, width_dev);
		mMaxYShiftGL = PGPRenderer.heightToGL(h/2.0f, height_dev);
	}
}
