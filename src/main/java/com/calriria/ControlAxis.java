/*
 * Describes one control axis read from XML attributes and converts a tilt or an input value into
 * an axis output. decodeXMLAttribudes fills the fields from the parser's current element, then
 * checks the usable range and derives mOrder from a numeric name of 1 to 8. getValue picks the
 * negated roll, the negated pitch or the given value according to the attitude, turns it into a
 * fraction of the usable range with getPercent, and maps that fraction linearly from
 * mBackLeftValue across mValueRange.
 */
package com.calriria;

import org.xmlpull.v1.XmlPullParser;

public class ControlAxis {
	public static final int AXES_NUM = 8;
	public static final int NEUTRAL_AXIS_VALUE = 16383;	// 0x7FFF / 2
	
	public String mName = "";		// 1 - 8
	public int mOrder = -1;			// 0 - 7
	
	private float mMinUsablePos = -1.0f;		// min display value -1 ... 1
	private float mMaxUsablePos = 1.0f;		// max display value -1 ... 1
	
	private float mBackLeftValue = 0;
	private float mFrontRightValue = 32767.0f;
	/**
	 * Set only after the range checks pass; while still 0, getValue returns mBackLeftValue for any
	 * input, and a negative range inverts the mapping.
	 */
	private float mValueRange = 0;	// = mFrontRightValue - mBackLeftValue
	
	private int mAttitude = NO_ATTITUDE;
	public static final String NAME = "name";
	public static final String MIN_USABLE_POS = "minUsablePos";
	public static final String MAX_USABLE_POS = "maxUsablePos";
	public static final String BACK_VALUE = "maxPitchBackValue";
	public static final String LEFT_VALUE = "maxLeftValue";
	public static final String FRONT_VALUE = "maxPitchFrontValue";
	public static final String RIGHT_VALUE = "maxRightValue";
	public static final String ATTITUDE = "attitude";
	
	public static final String ROLL_NAME = "roll";
	public static final String PITCH_NAME = "pitch";
	public static final int NO_ATTITUDE = 0;
	public static final int ROLL = 1;
	public static final int PITCH = 2;
	
	public boolean decodeXMLAttribudes(XmlPullParser parser) {
		try {
			int attributesNum = parser.getAttributeCount();
			for (int i = 0; i <  attributesNum; ++i) {
				if (parser.getAttributeName (i).equals(NAME)) {
					mName = parser.getAttributeValue(i).trim();
				} else if (parser.getAttributeName (i).equals(MIN_USABLE_POS)) {
					mMinUsablePos = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(MAX_USABLE_POS)) {
					mMaxUsablePos = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(BACK_VALUE)) {
					// Back and left share one field, as do front and right, so if both appear the
					// later attribute wins.
					mBackLeftValue = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(LEFT_VALUE)) {
					mBackLeftValue = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(FRONT_VALUE)) {
					mFrontRightValue = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(RIGHT_VALUE)) {
					mFrontRightValue = Float.valueOf(parser.getAttributeValue (i).trim());
				} else if (parser.getAttributeName (i).equals(ATTITUDE)) {
					if (parser.getAttributeValue (i).trim().equals(ROLL_NAME))
						mAttitude = ROLL;
					else if (parser.getAttributeValue (i).trim().equals(PITCH_NAME))
						mAttitude = PITCH;
					else
						return false;
				} 
			}

			// check attributes
			// required params
			if (mName.isEmpty() || mMinUsablePos < -1.0f || mMaxUsablePos > 1.0f || mMinUsablePos >= mMaxUsablePos)
				return false;
			mValueRange = mFrontRightValue - mBackLeftValue;
			
			// validate axis attribute
			mOrder = Integer.valueOf(mName).intValue() - 1;
			if (mOrder < 0 || mOrder >= AXES_NUM)
				return false;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
			
		return true;
	}
	
	/**
	 * Clamps to 0 and 1 outside the usable range; with -1 to 1, a value of 0 gives 0.5.
	 */
	private float getPercent(float value) {
		float percent = 0;
		if (value <= mMinUsablePos)
			percent = 0;
		else if (value >= mMaxUsablePos)
			percent = 1.0f;
		else 
			percent = (value - mMinUsablePos)/(mMaxUsablePos - mMinUsablePos);
		return percent;
	}
	
	public int getValue(float pitch, float roll, float value) {
		float percent;
		if (mAttitude == ROLL)
			percent = getPercent(-roll);
		else if (mAttitude == PITCH)
			percent = getPercent(-pitch);
		else 
			percent = getPercent(value);
		// With the defaults 0 and 32767, percent 0.5 gives 16383.5, truncated to 16383, which
		// equals NEUTRAL_AXIS_VALUE.
		return (int)(mBackLeftValue + percent * mValueRange);
	}
}
