/*
 * Holds the visual settings for one object state: colors, stroke, corner radii, text, alignment
 * and texture coordinates. Each value sits beside a boolean s-flag that marks whether it was
 * explicitly set. copyWhatIsFilled overlays another Appearance onto this one, taking only values
 * whose flags are set, so a base appearance can be layered with partial ones; clone makes a full
 * copy including the flags. Both copy the arrays and the padding rectangle into new objects but
 * share GLColor instances, and isOK checks only the state and stroke width.
 */
package com.calriria;

public class Appearance {

	/**
	 * Compared against ObjectInterface state constants by isOK, and copied unconditionally by
	 * copyWhatIsFilled.
	 */
	int mState=0;
	GLColor mBackgroundColor=new GLColor();
	/**
	 * Each s-prefixed flag records whether the field before it was filled in; copyWhatIsFilled
	 * takes over only flagged fields.
	 */
	boolean sBackgroundColor=false;
	GLColor mBackgroundColorList[]=null;
	boolean sBackgroundColorList=false;
	float mStrokeWidth=0;
	boolean sStrokeWidth=false;
	GLColor mStrokeColor=new GLColor();
	boolean sStrokeColor=false;
	public double mCornerRadiusField[]=null;
	boolean sCornerRadiusField=false;
	float mColorAngle=0;
	boolean sColorAngle=false;
	float mPercentOfRadius=0;
	boolean sPercentOfRadius=false;

	String mText="";
	boolean sText=false;
	
	/**
	 * The text color starts from its own constructor values rather than the no-argument GLColor
	 * that the other colors use.
	 */
	GLColor mTextColor=new GLColor(240, 240, 240, 1.0f);
	boolean sTextColor=false;
	float mTextSize=10;
	boolean sTextSize=false;

	int mVerticalAlign=0;
	boolean sVerticalAlign=false;
	int mHorizontalAlign=0;
	boolean sHorizontalAlign=false;
	
	String mTexFileName="";
	boolean sTexFileName=false;
	int mTexWrapType=0;
	boolean sTexWrapType=false;
	float mTexLeft=0;
	boolean sTexLeft=false;
	float mTexRight=0;
	boolean sTexRight=false;
	float mTexTop=0;
	boolean sTexTop=false;
	float mTexBottom=0;
	boolean sTexBottom=false;
	PaddingRect mTexPaddingRect=new PaddingRect();
	boolean sTexPaddingRect=false;
	
	
	@Override
	protected Appearance clone() {
		Appearance appearance=new Appearance();
		appearance.mState=mState;
		// Colors are assigned by reference, so the clone and the original share the same GLColor
		// objects; the arrays and the padding rectangle, by contrast, get fresh copies.
		appearance.mBackgroundColor=mBackgroundColor;
		appearance.sBackgroundColor=sBackgroundColor;
		appearance.mBackgroundColorList=cloneColorList(mBackgroundColorList);
		appearance.sBackgroundColorList=sBackgroundColorList;
		
		appearance.mColorAngle=mColorAngle;
		appearance.sColorAngle=sColorAngle;

		appearance.mPercentOfRadius=mPercentOfRadius;
		appearance.sPercentOfRadius=sPercentOfRadius;

		appearance.mStrokeWidth=mStrokeWidth;
		appearance.sStrokeWidth=sStrokeWidth;

		appearance.mStrokeColor=mStrokeColor;
		appearance.sStrokeColor=sStrokeColor;

		appearance.mCornerRadiusField=cloneDoubleField(mCornerRadiusField);
		appearance.sCornerRadiusField=sCornerRadiusField;

		
		appearance.mText=mText;
		appearance.sText=sText;
		
		appearance.mTextColor=mTextColor;
		appearance.sTextColor=sTextColor;
		appearance.mTextSize=mTextSize;
		appearance.sTextSize=sTextSize;

		appearance.mVerticalAlign=mVerticalAlign;
		appearance.sVerticalAlign=sVerticalAlign;

		appearance.mHorizontalAlign=mHorizontalAlign;
		appearance.sHorizontalAlign=sHorizontalAlign;
		
		
		
		appearance.mTexFileName=mTexFileName;
		appearance.sTexFileName=sTexFileName;
		appearance.mTexWrapType=mTexWrapType;
		appearance.sTexWrapType=sTexWrapType;
		
		appearance.mTexLeft=mTexLeft;
		appearance.sTexLeft=sTexLeft;
		appearance.mTexRight=mTexRight;
		appearance.sTexRight=sTexRight;
		appearance.mTexTop=mTexTop;
		appearance.sTexTop=sTexTop;
		appearance.mTexBottom=mTexBottom;
		appearance.sTexBottom=sTexBottom;
		
		
		appearance.mTexPaddingRect=mTexPaddingRect.clone();
		appearance.sTexPaddingRect=sTexPaddingRect;
		
		
		return appearance;
	}

	public void copyWhatIsFilled(Appearance a) {
		// The state is taken from the source whatever its flags say.
		mState=a.mState;
		if (a.sBackgroundColor) {
			mBackgroundColor=a.mBackgroundColor;
			sBackgroundColor=true;
		}
		if (a.sBackgroundColorList) {
			// The array is copied so later edits to the source's array do not reach this one; a
			// flagged null list stays null.
			mBackgroundColorList=cloneColorList(a.mBackgroundColorList);
			sBackgroundColorList=true;
		}
		if (a.sColorAngle) {
			mColorAngle=a.mColorAngle;
			sColorAngle=true;
		}
		if (a.sPercentOfRadius) {
			mPercentOfRadius=a.mPercentOfRadius;
			sPercentOfRadius=true;
		}
		if (a.sStrokeWidth) {
			mStrokeWidth=a.mStrokeWidth;
			sStrokeWidth=true;
		}
		if (a.sStrokeColor) {
			mStrokeColor=a.mStrokeColor;
			sStrokeColor=true;
		}
		if (a.sText) {
			mText=a.mText;
			sText=true;
		}
		if (a.sTextColor) {
			mTextColor=a.mTextColor;
			sTextColor=true;
		}
		if (a.sTextSize) {
			mTextSize=a.mTextSize;
			sTextSize=true;
		}
		if (a.sVerticalAlign) {
			mVerticalAlign=a.mVerticalAlign;
			sVerticalAlign=true;
		}
		if (a.sHorizontalAlign) {
			mHorizontalAlign=a.mHorizontalAlign;
			sHorizontalAlign=true;
		}
		if (a.sCornerRadiusField) {
			mCornerRadiusField=cloneDoubleField(a.mCornerRadiusField);
			sCornerRadiusField=true;
		}
		
		if (a.sTexFileName) {
			mTexFileName=a.mTexFileName;
			sTexFileName=true;
		}
		if (a.sTexWrapType) {
			mTexWrapType=a.mTexWrapType;
			sTexWrapType=true;
		}
		
		if (a.sTexLeft) {
			mTexLeft=a.mTexLeft;
			sTexLeft=true;
		}
		if (a.sTexRight) {
			mTexRight=a.mTexRight;
			sTexRight=true;
		}
		if (a.sTexTop) {
			mTexTop=a.mTexTop;
			sTexTop=true;
		}
		if (a.sTexBottom) {
			mTexBottom=a.mTexBottom;
			sTexBottom=true;
		}
		if (a.sTexBottom) {
			mTexBottom=a.mTexBottom;
			sTexBottom=true;
		}
		if (a.sTexPaddingRect) {
			mTexPaddingRect=a.mTexPaddingRect.clone();
			sTexPaddingRect=true;
		}
	}

	/**
	 * Copies the array itself but not its elements, so both arrays point at the same GLColor
	 * objects; a null input gives null.
	 */
	GLColor[] cloneColorList(GLColor colorList[]) {
		if (colorList==null) return null;
		GLColor newColorList[]=new GLColor[colorList.length];
		for (int i=0; i<colorList.length; i++) {
			newColorList[i]=colorList[i];
		}
		return newColorList;
	}
	
	/**
	 * Copies the primitive values one by one, so the result is fully independent of the input; a
	 * null input gives null.
	 */
	double[] cloneDoubleField(double field[]) {
		if (field==null) return null;
		double newField[]=new double[field.length];
		for (int i=0; i<field.length; i++) {
			newField[i]=field[i];
		}
		return newField;
	}
	

	/**
	 * Valid only for the idle or pressed state and a non-negative stroke width; other fields are
	 * not checked.
	 */
	boolean isOK() {
		if (mState!=ObjectInterface.STATE_IDLE && mState!=ObjectInterface.STATE_PRESSED) return false;

		// A zero width passes; only negative widths fail.
		if (mStrokeWidth<0) return false;
		
		
		return true;
	}
}
