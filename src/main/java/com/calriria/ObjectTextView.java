package com.calriria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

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
	private int mWidthPx = 0;
	private int mHeightPx = 0;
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
		// The text is drawn at the design size, into a bitmap with power-of-two sides.
		mWidthPx = (int)Math.ceil(mRight - mLeft);
		mHeightPx = (int)Math.ceil(mTop - mBottom);
		mLeft = PGPRenderer.xToGL(mLeft, scaleXglToPixel);
		mRight = PGPRenderer.xToGL(mRight, scaleXglToPixel);
		mTop = PGPRenderer.yToGL(mTop, heightYglToPixel);
		mBottom = PGPRenderer.yToGL(mBottom, heightYglToPixel);
		//boundary rectangle
		mTextGLShape.clear();
		mTextGLShape.initBoundaryRect((float)mLeft, (float)mRight, (float)mBottom, (float)mTop);
		// Only the part of the bitmap that holds the text is shown; bitmap row 0 is its top.
		mTextGLShape.initTextureRect(0, (float)mWidthPx / powerOfTwo(mWidthPx), 1f - (float)mHeightPx / powerOfTwo(mHeightPx), 1f);
		return true;
	}
	
	private static int powerOfTwo(int size)
	{
		return Integer.highestOneBit(Math.max(1, size - 1)) << 1;
	}
	
	private void bindTexture(GL10 gl)
	{
		// The idle item's text is drawn in its colour, size and alignment.
		TextViewItem item = mItems[STATE_IDLE];
		Bitmap bm = Bitmap.createBitmap(powerOfTwo(mWidthPx), powerOfTwo(mHeightPx), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize((float)item.mTextSize);
		paint.setColor(Color.argb((int)(item.mTextColor.a * 255), (int)(item.mTextColor.r * 255), (int)(item.mTextColor.g * 255), (int)(item.mTextColor.b * 255)));
		float textWidth = paint.measureText(item.mText);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float x = item.mHorizontalAlign == ALIGN_LEFT ? 0 : item.mHorizontalAlign == ALIGN_RIGHT ? mWidthPx - textWidth : (mWidthPx - textWidth) / 2;
		float y = item.mVerticalAlign == ALIGN_TOP ? -metrics.ascent : item.mVerticalAlign == ALIGN_BOTTOM ? mHeightPx - metrics.descent : (mHeightPx - metrics.ascent - metrics.descent) / 2;
		new Canvas(bm).drawText(item.mText, x, y, paint);
		PGPRenderer.bindTexture(gl, mTexture, bm);
		// The bitmap is freed once its pixels are in the GL texture.
		bm.recycle();
    }
}
