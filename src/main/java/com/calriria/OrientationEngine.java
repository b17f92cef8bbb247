/*
 * Reads device tilt from the gravity sensor, or from the accelerometer when there is none, and
 * feeds normalized roll and pitch to registered listeners. The sensor listener reports raw pitch
 * and roll, and onPGPSensorAttitudeChange divides them by the configured maximum deflection into
 * -1..1, applies the suspend toggle, vibrates when a limit is reached and notifies listeners when
 * the value changed enough. Sensor registration follows the activity lifecycle and reset, and
 * happens only when a sensor exists, attitude is enabled in settings and the current skin uses it.
 */
package com.calriria;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class OrientationEngine {
	
	public static final String KEY_MAX_PITCH_DEFLECTION = "MaxPitchDeflection_a";
	public static final String KEY_MAX_ROLL_DEFLECTION = "MaxRollDeflection_a";
	
    public static final int ATTITUDE_NONE = 0;
    public static final int ATTITUDE_ACC = 1;
    public static final int ATTITUDE_GRAVITY = 2;
    
    /**
     * Set by the constructor to the kind of sensor found; it is static, so every instance shares
     * it.
     */
    public static int mAttitudeType = ATTITUDE_NONE;
    /**
     * Read from settings; when true, onPause leaves the sensor registered so tilt keeps working in
     * the background.
     */
    public static boolean mEnableAttitudeonBackground = false;

    public static final int MIN_DEFLECTION = 15;
    public static final int MAX_DEFLECTION = 45;
    public static final int DEFLECTION_DEFAULT = 42;

    public static final float ATTITUDE_RESTORE_DEFLECTIN = 1;
    private Context mMainContext = null;
    private float mPitch = 0;
    private float mRoll = 0;
    private float mPrevPitch = 0;
    private float mPrevRoll = 0;
    private float mLastUsedPitch = 0;
    private float mLastUsedRoll = 0;
    private long mMaxDeflectionVibrateTime = 50;
    private long mMinTimeBetweenTwoVibrations = 500;
    private long mLastVibrateTime = 0;
    private float mMaxPitch = DEFLECTION_DEFAULT;  // these 2 values are in degrees
    private float mMaxRoll = DEFLECTION_DEFAULT;   // they can be set using preferences
    /**
     * Smallest change in normalized pitch or roll, compared with the last sent values, that
     * triggers a listener update.
     */
    private static final float MIN_ATTITUDE_CHANGE = 0.005f;
    private int mSensorsSamplingPeriod = 0;
    /**
     * Timer period handed to the sensor listener on registration; loadPreferences replaces it with
     * the setting, which defaults to 30.
     */
    private long mGetDataPeriod = 50;
    private boolean mIsSkinUsingAttitude = false;
    
    private boolean mAttitudeEnabled = false;
    /**
     * True only while the sensor listener is registered with the SensorManager, which prevents
     * double registration or unregistration.
     */
    private boolean mAttitudeListenActive = false;
    /**
     * Toggled by attitudeStartStop; while set, listeners receive zeros until an axis newly reaches
     * a limit.
     */
    private boolean mIsAttitudeSuspended = false;
    
    private SensorManager mSensorManager = null;
    private Sensor mAttitudeSensor = null;
    private PGPSensorListener mSensorListener = null;
    
    private ArrayList<OnAttitudeChangeListener> mObjectList = new ArrayList<OnAttitudeChangeListener>();


    // following are variables for vibration only. If any control is locked from the values up to -1 to 1, device should vibrate.
    private float mPrevMaxPitch = -1;
    private float mPrevMinPitch = 1;
    private float mPrevMaxRoll = -1;
    private float mPrevMinRoll = 1;
    
    // minimum value that is compared with above values to determine if a vibration should be performed
    private float MIN_PREV_VALUE_TO_VIBRATE = 0.7f;


    public OrientationEngine(Context context) {
    	mMainContext = context;
    	// 1000 ms ahead plus the 500 ms minimum gap means no vibration can happen in the first 1.5
    	// s.
    	mLastVibrateTime = SystemClock.elapsedRealtime() + 1000; // block possible vibration at first use!
    	mSensorListener = new PGPSensorListener(new PGPSensorListener.OnAttitudeChangeListener() {
			@Override
			public void attitudeChange(float pitch, float roll) {
				onPGPSensorAttitudeChange(pitch, roll);
			}
		}, mMainContext);
    	loadPreferences();
        mSensorManager = (SensorManager) mMainContext.getSystemService(Context.SENSOR_SERVICE);
        // If neither gravity nor accelerometer exists, the type stays ATTITUDE_NONE and
        // registerListeners never registers.
        mAttitudeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (mAttitudeSensor == null) { 
        	mAttitudeType = ATTITUDE_NONE;
        } else {
        	mAttitudeType = ATTITUDE_GRAVITY;          	
        }   
        if (mAttitudeType == ATTITUDE_NONE) {
            mAttitudeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAttitudeSensor == null) {
            	mAttitudeType = ATTITUDE_NONE;
            } else {
            	mAttitudeType = ATTITUDE_ACC;
            }
        }
    	mSensorListener.setSensorType(mAttitudeType);
    }
    
    public void onResume() {
    	registerListeners();
        mSensorListener.onResume();
    }

    public void onPause() {
        if(!mEnableAttitudeonBackground){
            unregisterListeners();
        }
        mSensorListener.onPause();
    }

    public void onDestroy() {
        unregisterListeners();
    }

    public void onMenuShow() {
        mSensorListener.onMenuShow();
    }

    public void onMenuClose() {
        mSensorListener.onMenuClose();
    }

    /**
     * Unregistering and registering again makes the new skin flag take effect; the listener list
     * is cleared so the new skin's objects add themselves afresh.
     */
    public void reset(boolean isAttitude) {
    	mIsSkinUsingAttitude = isAttitude;
    	unregisterListeners();
    	registerListeners();
    	synchronized (mObjectList) {
            mObjectList.clear();
        }
    }

    public void setOnAttitudeChangeListener(OnAttitudeChangeListener listener) {
        synchronized (mObjectList) {
            mObjectList.add(listener);
        }
    }

    /**
     * load the preferences/settings
     */
    public void loadPreferences() {    	
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
        mAttitudeEnabled = settings.getBoolean("AccelerometerEnabled", true);
        mMaxPitch = settings.getInt(OrientationEngine.KEY_MAX_PITCH_DEFLECTION, OrientationEngine.DEFLECTION_DEFAULT);
        mMaxRoll = settings.getInt(OrientationEngine.KEY_MAX_ROLL_DEFLECTION, OrientationEngine.DEFLECTION_DEFAULT);
        // Stored strings are parsed with Long.valueOf and Integer.valueOf, so a non-numeric value
        // throws NumberFormatException out of this method.
        mGetDataPeriod = Long.valueOf(settings.getString("attitudeDataPeriod", "30"));
        mMaxDeflectionVibrateTime = Long.valueOf(settings.getString("maxDeflectionVibrate", "50"));
        mEnableAttitudeonBackground = settings.getBoolean("enableAttitudeonBackground", false);
        mSensorListener.loadPreferences();
        int samplingPeriod = Integer.valueOf(settings.getString("attitudeSamplingPeriod", "2"));
        // A value other than 0, 1 or 2 leaves the sampling period unchanged.
        switch (samplingPeriod) {
			case 0:
				mSensorsSamplingPeriod = SensorManager.SENSOR_DELAY_NORMAL;
				break;
			case 1:
				mSensorsSamplingPeriod = SensorManager.SENSOR_DELAY_GAME;
				break;
			case 2:
				mSensorsSamplingPeriod = SensorManager.SENSOR_DELAY_FASTEST;
				break;
		}
    }
    
    private void registerListeners() {
        // All four conditions must hold; the last one keeps a second call from registering the
        // same listener twice.
        if ((mAttitudeType != ATTITUDE_NONE) && mAttitudeEnabled && mIsSkinUsingAttitude && !mAttitudeListenActive) {
        	// registerListener returns false when registration fails, which leaves the flag false
        	// and the timer unstarted.
        	if (mSensorManager.registerListener(mSensorListener, mAttitudeSensor, mSensorsSamplingPeriod)) mAttitudeListenActive = true;
        	else mAttitudeListenActive = false;
        }
        // The timer runs only while the sensor is registered.
        if (mAttitudeListenActive) mSensorListener.setTimer(mGetDataPeriod);
    }

    public void unregisterListeners() {
    	if (mAttitudeListenActive) {
        	mSensorManager.unregisterListener(mSensorListener, mAttitudeSensor);
        	mAttitudeListenActive = false;
    	}
    	// The timer is stopped even when the sensor was not registered.
    	mSensorListener.killTimer();
    }

    /**
     * check if any of the pitch/roll controls has a value of 1 or -1 and the
     * vibrator should be started
     */
    private boolean testMaxDeflectionForVibrate() {

        boolean vibrate = false;

        // vibration disabled
        if (mMaxDeflectionVibrateTime <= 0) return false;
        
        // Extremes are tracked before the time check, so samples taken during the quiet period
        // still count.
        if (mPitch < mPrevMinPitch) mPrevMinPitch = mPitch;
        if (mPitch > mPrevMaxPitch) mPrevMaxPitch = mPitch;
        if (mRoll < mPrevMinRoll) mPrevMinRoll = mRoll;
        if (mRoll > mPrevMaxRoll) mPrevMaxRoll = mRoll;
       
        if(SystemClock.elapsedRealtime() < mLastVibrateTime + mMinTimeBetweenTwoVibrations){
        	vibrate = false;
        }
        else{
        	// Example: pitch falls to 0.5, so the minimum 0.5 is below 0.7; when pitch then
        	// reaches 1 it vibrates and resets the minimum to 1, so another vibration at +1 needs
        	// pitch to drop below 0.7 first. Only the first matching axis and side is checked per
        	// call.
        	if ((mPitch ==  1) && (mPrevMinPitch < MIN_PREV_VALUE_TO_VIBRATE)) {
        		mPrevMinPitch = 1;
        		vibrate = true;
        	}
        	else if ((mPitch ==  -1) && (mPrevMaxPitch > -MIN_PREV_VALUE_TO_VIBRATE)) {
        		mPrevMaxPitch = -1;
        		vibrate = true;
        	}
        	else if ((mRoll ==  1) && (mPrevMinRoll < MIN_PREV_VALUE_TO_VIBRATE)) {
        		mPrevMinRoll = 1;
        		vibrate = true;
        	}
        	else if ((mRoll ==  -1) && (mPrevMaxRoll > -MIN_PREV_VALUE_TO_VIBRATE)) {
        		mPrevMaxRoll = -1;
        		vibrate = true;
        	}
        }      
        return vibrate;
    }
    
    private void onPGPSensorAttitudeChange(float pitch, float roll) {
        // With a maximum of 42, a pitch of 21 gives 0.5 and a pitch of 60 gives 1.43, clamped to
        // 1.
        mPitch = pitch / mMaxPitch;
        if (mPitch < -1) mPitch = -1;
        if (mPitch > 1) mPitch = 1;
        mRoll = roll / mMaxRoll;
        if (mRoll < -1) mRoll = -1;
        if (mRoll > 1) mRoll = 1;
        if (mIsAttitudeSuspended) { // sending disabled for a while
        	// Resumes only when an axis moves onto a limit from inside it, so a tilt already held
        	// at a limit does not resume output. The previous values keep tracking the real tilt
        	// even while the output is zeroed.
        	if (((mRoll >= 1) && (mPrevRoll < 1)) 
        			|| ((mRoll <= -1) && (mPrevRoll > -1)) 
        			|| ((mPitch >= 1) && (mPrevPitch < 1)) 
        			|| ((mPitch <= -1) && (mPrevPitch > -1))) {
        		mIsAttitudeSuspended = false;
        		mPrevPitch = mPitch;
            	mPrevRoll = mRoll;
        	} else {
        		mPrevPitch = mPitch;
        		mPrevRoll = mRoll;        		
        		mRoll = 0;
        		mPitch = 0;
        	}
        }
        else {
        	mPrevPitch = mPitch;
        	mPrevRoll = mRoll;
        }
        
        // perform vibrate if needed
        if (mIsSkinUsingAttitude && testMaxDeflectionForVibrate()) {
        	// Vibrator errors are ignored, so the update still reaches the listeners.
        	try {
        		Vibrator v = (Vibrator) mMainContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                	mLastVibrateTime = SystemClock.elapsedRealtime();
                	v.vibrate(mMaxDeflectionVibrateTime);
                }
        	} catch (Exception e) {
        	}
        }
        
        float deltaPitch = Math.abs(mPitch - mLastUsedPitch);
        float deltaRoll = Math.abs(mRoll - mLastUsedRoll);
        if ((deltaPitch > MIN_ATTITUDE_CHANGE) || (deltaRoll > MIN_ATTITUDE_CHANGE)) {
            synchronized (mObjectList) {
                // Listeners are called from last registered to first under the list lock, the same
                // lock that reset and setOnAttitudeChangeListener take.
                for (int i = mObjectList.size() - 1; i >= 0; i--) {
                    OnAttitudeChangeListener listener = mObjectList.get(i);
                    listener.onChange(mRoll, mPitch);
                }
            }
            // The last-used values change only when an update is sent, so slow drift accumulates
            // until it passes the threshold.
            mLastUsedPitch = mPitch;
            mLastUsedRoll = mRoll;
        }
    }
    

	public void calibrate() {
		// Calibration is passed on only while the sensor is registered.
		if (mAttitudeListenActive) {
			mSensorListener.calibrate();
		}
	}

	public void onStop() {
	}
	
	public void attitudeStartStop() {
		mIsAttitudeSuspended = !mIsAttitudeSuspended;
	}

	public boolean isAttitudeSuspended() {
		return mIsAttitudeSuspended;
	}

    public interface OnAttitudeChangeListener {
        /**
         * Arguments arrive as roll first, then pitch.
         */
        public abstract void onChange(float roll, float pitch);
    }
}
