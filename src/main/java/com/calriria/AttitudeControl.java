/*
 * Turns an attitude reading into pulse timing by filling a two-slot array with a pressed time and
 * a released time. Each instance picks a pulse mode and a threshold. Its per-instance timing
 * fields override static defaults shared by all instances, and Float.MAX_VALUE means the default
 * applies. loadPreferences() replaces those defaults from SharedPreferences. Constant-interval
 * mode keeps pressed plus released equal to the interval, while constant-pressed mode fixes the
 * pressed time and varies the release with attitude.
 */
package com.calriria;

import android.content.SharedPreferences;

public class AttitudeControl {
	public static final int ROLL_LEFT = 1;
	public static final int ROLL_RIGHT = 2;
	public static final int PITCH_FRONT = 3;
	public static final int PITCH_BACK = 4;
	public static final int NO_ATTITUDE_CONTROL = 0;
	public static final int NO_PULSE_CONTROL = 0;
	public static final int CONST_INTERVAL = 1;
	public static final int CONST_PRESSED_TIME = 2;
	public static final int CONST_RELEASED_TIME = 3;
	public static final int CONST_ALL = 4;
	public static final int MIN_STEP = 1;
	public static final int MIN_TIME = 1;
	public static final float DEFAULT_EXPONENT = 1;
	public static final float MAX_EXPONENT = 1.5f;
	public static final float MIN_EXPONENT = 0.3f;
	public static final float DEFAULT_THRESHOLD = 0.15f;
	public static final float MAX_THRESHOLD = 0.99f;
	public static final float MIN_THRESHOLD = 0.01f;
	public static final int DEFAULT_CONST_ALL_INTERVAL = 100;
	public int mDirection = NO_ATTITUDE_CONTROL; 
	private static float mDefaultCTMinTime = 5f;
	private static float mDefaultCTInterval = 100f;
	private static float mDefaultCTExponent = DEFAULT_EXPONENT;
	private static float mDefaultCPTPressedTime = 20f;
	private static float mDefaultCPTMinReleasedTime = 100f;
	private static float mDefaultCPTMaxReleasedTime = 1000f;
	private static float mDefaultCPTExponent = DEFAULT_EXPONENT;
	/**
	 * Chooses the branch in getPulseControlTimes; CONST_RELEASED_TIME and CONST_ALL take the
	 * default branch, which gives 0 and 0.
	 */
	public int mPulseControlType = NO_PULSE_CONTROL;
	/**
	 * Its absolute value is used, and a value of 1 would make the divisor 1 − threshold zero.
	 */
	public float mAttitudeThr = DEFAULT_THRESHOLD; 
	public static final String KEY_CT_MIN_TIME = "CTPulseControlMinTimeValue";
	public static final String KEY_CT_INTERVAL = "CTPulseControlInterval";
	public static final String KEY_CT_EXPONENT = "CTPulseControlExponent";
	public static final String KEY_CPT_PRESSED_TIME = "CPTPulseControlPressedTime1";
	public static final String KEY_CPT_MIN_RELEASED_TIME = "CPTPulseControlMinReleasedTime1";
	public static final String KEY_CPT_MAX_RELEASED_TIME = "CPTPulseControlMaxReleasedTime1";
	public static final String KEY_CPT_EXPONENT = "CPTPulseControlExponent1";
	// Float.MAX_VALUE means the shared default value is used
	public float mCTMinTime = Float.MAX_VALUE;
	public float mCTInterval = Float.MAX_VALUE;
	public float mCTExponent = Float.MAX_VALUE;
	public float mCPTPressedTime = Float.MAX_VALUE;
	public float mCPTMinReleasedTime = Float.MAX_VALUE;
	public float mCPTMaxReleasedTime = Float.MAX_VALUE;
	public float mCPTExponent = Float.MAX_VALUE;

	public static void loadPreferences(SharedPreferences sp) {
		// Keys that are missing fall back to the literals given here, and the result affects every
		// instance at once.
		mDefaultCTMinTime = sp.getFloat(KEY_CT_MIN_TIME, 5f);
		mDefaultCTInterval = sp.getFloat(KEY_CT_INTERVAL, 100f);
		mDefaultCTExponent = sp.getFloat(KEY_CT_EXPONENT, DEFAULT_EXPONENT);
		mDefaultCPTPressedTime = sp.getFloat(KEY_CPT_PRESSED_TIME, 5f);
		mDefaultCPTMinReleasedTime = sp.getFloat(
				KEY_CPT_MIN_RELEASED_TIME, 5f);
		mDefaultCPTMaxReleasedTime = sp.getFloat(
				KEY_CPT_MAX_RELEASED_TIME, 95f);
		mDefaultCPTExponent = sp.getFloat(KEY_CPT_EXPONENT, DEFAULT_EXPONENT);
	}

	/**
	 * pressedAndReleased needs at least two slots: [0] gets the pressed time and [1] the released
	 * time.
	 */
	public void getPulseControlTimes(float attitude, int[] pressedAndReleased) {
		switch (mPulseControlType) {
		case CONST_INTERVAL:
			getConstantIntervalTimes(attitude, pressedAndReleased);
			break;
		case CONST_PRESSED_TIME:
			getConstantPressedPulseControlTimes(attitude, pressedAndReleased);
			break;
		default:
			setDefaultPropControlTime(pressedAndReleased);
			break;
		}

	}

	public static void setDefaultPropControlTime(int[] pressedAndReleased) {
		pressedAndReleased[0] = 0;
		pressedAndReleased[1] = 0;
	}

	public void getConstantIntervalTimes(float attitude, int[] pressedAndReleased) {
		float minTimeDef = mDefaultCTMinTime;
		if (mCTMinTime != Float.MAX_VALUE) minTimeDef = mCTMinTime;
		float intervalDef = mDefaultCTInterval;
		if (mCTInterval != Float.MAX_VALUE) intervalDef = mCTInterval;
		float exponentDef = mDefaultCTExponent; 
		if (mCTExponent != Float.MAX_VALUE) exponentDef = mCTExponent;
		float attitudeAbs = Math.abs(attitude);
		// At full attitude the whole interval is pressed.
		if (attitudeAbs >= 1) {
			pressedAndReleased[0] = (int) intervalDef;
			pressedAndReleased[1] = 0;
		} else {
			float attitudeThrAbs = Math.abs(mAttitudeThr);
			// Normalises attitude as (|a| − thr)/(1 − thr), raises it to the exponent, and scales
			// it into the range from minTime to interval − minTime, adding 0.5 before truncation.
			// With 5, 100, exponent 1, threshold 0.15 and attitude 0.575 the ratio is 0.5, so
			// pressed is (int)50.5 = 50.
			pressedAndReleased[0] = (int) (minTimeDef
					+ (float) Math.pow((attitudeAbs - attitudeThrAbs)
							/ (1 - attitudeThrAbs), exponentDef)
					* (intervalDef - 2 * minTimeDef) + 0.5f);
			// The released time takes the rest, so the two sum to (int) interval, here 50 and 50.
			pressedAndReleased[1] = (int) intervalDef - pressedAndReleased[0];
		}
	}

	public void getConstantPressedPulseControlTimes(float attitude, int[] pressedAndReleased) {
		float pressedDef = mDefaultCPTPressedTime;
		if (mCPTPressedTime != Float.MAX_VALUE)pressedDef = mCPTPressedTime;
		float minReleasedDef = mDefaultCPTMinReleasedTime;
		if (mCPTMinReleasedTime != Float.MAX_VALUE) minReleasedDef = mCPTMinReleasedTime;
		float maxReleasedDef = mDefaultCPTMaxReleasedTime;
		if (mCPTMaxReleasedTime != Float.MAX_VALUE) maxReleasedDef = mCPTMaxReleasedTime;
		float exponentDef = mDefaultCPTExponent;
		if (mCPTExponent != Float.MAX_VALUE) exponentDef = mCPTExponent;

		float intervalRelease = maxReleasedDef - minReleasedDef;
		// The pressed time is fixed and truncated to int.
		pressedAndReleased[0] = (int) pressedDef;

		float attitudeAbs = Math.abs(attitude);
		float attitudeThr = Math.abs(mAttitudeThr);
		// The release falls from maxReleased at the threshold to minReleased at |attitude| = 1.
		// With loaded defaults 5 and 95, exponent 1, threshold 0.15 and attitude 0.575, it is
		// round(5 + 90 × 0.5) = 50.
		pressedAndReleased[1] = Math.round(
				minReleasedDef + intervalRelease
						* (1 - (float) Math.pow((attitudeAbs - attitudeThr)
								/ (1 - attitudeThr), exponentDef)));
	}

	/**
	 * Restores the sentinel, so the shared defaults apply again.
	 */
	public void fillDefaultConstTime() {
		mCTMinTime = Float.MAX_VALUE;
		mCTInterval = Float.MAX_VALUE;
		mCTExponent = Float.MAX_VALUE;
	}
	
	public void fillDefaultConstPressedTime() {
		mCPTPressedTime = Float.MAX_VALUE;
		mCPTMinReleasedTime = Float.MAX_VALUE;
		mCPTMaxReleasedTime = Float.MAX_VALUE;
		mCPTExponent = Float.MAX_VALUE;
	}
	
	/**
	 * (int) applies to erroreUnit alone, so a fractional unit is truncated first; with a whole
	 * unit it gives the nearest multiple, e.g. round(26f, 10f) = 10 × (int)3.1 = 30.
	 */
	public static final int round(float value, float erroreUnit) {
		return (int) erroreUnit * (int)(value / erroreUnit + 0.5f);
	}
}
