package com.calriria;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class ObjectTextView implements ObjectInterface
{
	public int mXMLLineNum = -1; //The line number of this object in XML file, used for error reporting
	public String mTag = ""; //use for debugging and error reports
	
	public double mAngle = 90;
	public double mLeft = 0;
	public double mRight = 0;
	public double mTop = 0;
	public double mBottom = 0;
	/**
	 * Two text items are created up front so they are never null.
	 */
	public TextViewItem[] mItems = new TextViewItem[2];
	private Context mMainContext = null;
	public int mTexture[] = new int[1];
	private GLTextureShape mTextGLShape = new GLTextureShape(); 
	
	class TextViewItem
	{
		public String mText = "";
		public GLColor mTextColor = new GLColor();
		public double mTextSize = 10;
		public int mVerticalAlign = 0;
		public int mHorizontalAlign = 0;
	}
	
	public ObjectTextView(Context context)
	{
		for(int i=0; i<mItems.length; i++){mItems[i] = new TextViewItem();}
		mTexture[0] = -1;
		mMainContext = context;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl)
    {
		// A new surface drops old textures, so -1 makes the next frame load it again.
		mTexture[0] = -1;
    }

    @Override
	public void onDrawFrame(GL10 gl)
    {
    	// Loading is done lazily on the GL thread during the first frame after the texture is
    	// reset.
    	if(mTexture[0] == -1)
    	{
    		bindTexture(gl);
    	}
    	mTextGLShape.draw(gl, 1f, 1f, 1f, 1f, mTexture[0]);
    }
    
    @Override
	public String getTag() {return mTag;}
    @Override
	public int getXMLLineNum() {return mXMLLineNum;}
    @Override
	public Action[] getActions() {return null;}
    @Override
	public boolean hasAttitudeControlling() {return false;}
    @Override
	public void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine){}
    
	/**
	 * Converts the pixel bounds to GL in place, so calling this twice would convert already
	 * converted values.
	 */
	public boolean set(float scaleXglToPixel, float heightYglToPixel)
	{
		mLeft = PGPRenderer.xToGL(mLeft, scaleXglToPixel);
		mRight = PGPRenderer.xToGL(mRight, scaleXglToPixel);
		mTop = PGPRenderer.yToGL(mTop, heightYglToPixel);
		mBottom = PGPRenderer.yToGL(mBottom, heightYglToPixel);
		//boundary rectangle
		mTextGLShape.clear();
		mTextGLShape.initBoundaryRect((float)mLeft, (float)mRight, (float)mBottom, (float)mTop);
		// Only a sub-rectangle of the shared buttons texture is shown.
		mTextGLShape.initTextureRect(0, 0.25f, 0.25f, 0.5f);
		return true;
	}
	
	private void bindTexture(GL10 gl)
	{
		InputStream inputStream = mMainContext.getResources().openRawResource(R.drawable.buttons_texture);
		if(inputStream != null)
		{
			Bitmap bm = PGPRenderer.LoadBitmap(inputStream);
			if(bm != null)
			{
				PGPRenderer.bindTexture(gl, mTexture, bm);
				// The bitmap is freed once its pixels are in the GL texture; if loading fails the
				// texture stays -1 and is tried again next frame.
				bm.recycle();
			}
			// close resource input stream
			try{inputStream.close();}
			catch (IOException e){}
		}
    }
}
