/*
 * A fixed-size ring buffer that averages the most recent float samples. Capacity is 3 when fewer
 * than 2 are requested and at most 50. NONE_VALUE is returned when no average is available.
 */
package com.calriria;

public class AveValues {
	private static final int MAX_VALUES_NUM = 50;
	public static final float NONE_VALUE = Float.MAX_VALUE;
	private float [] mValues = null;
	private int mNum = 0;
	private int mIndex = 0;
	private int mValuesNum = 0;

	public AveValues( int values_num ) {
		if ( values_num < 2 )
			mValuesNum = 3; // минимум!
		else {
			if ( values_num > MAX_VALUES_NUM )
				values_num = MAX_VALUES_NUM;
			mValuesNum = values_num;
		}
		mNum = 0;
		mIndex = 0;
		mValues = new float[mValuesNum];
	}
	
	public void addValue( float value ) {
		if ( mIndex >= mValuesNum )
			mIndex = 0;
		mValues[mIndex] = value;
		mNum++;
		mIndex++;
	}
	
	/**
	 * Old samples stay in the array but are ignored until refilled.
	 */
	public void disable() {
		mNum = 0;
		mIndex = 0;
	}
	
	public boolean isEnable() {
		return ( mNum >= mValuesNum );
	}
	
	public float getValue() {
		if ( !isEnable() )
			return NONE_VALUE;
		float res = 0.f;
		for ( int i = 0; i < mValuesNum; i++ )
			res += mValues[i];
		return res / mValuesNum;
	}
	
	/**
	 * Averages before the buffer fills: with capacity 5 and 3 values added, it returns their mean.
	 * Once full, it matches getValue.
	 */
	public float getValueAlways() {
		if ( mNum <= 0 )
			return NONE_VALUE;
		int num = (mNum < mValuesNum) ? mNum : mValuesNum;
		float res = 0.f;
		for ( int i = 0; i < num; i++ )
			res += mValues[i];
		return res / num;		
	}
}
