/*
 * Turns accelerometer or gravity readings into pitch and roll angles in degrees for a listener.
 * Each event is remapped to the current screen rotation and added to three running averages. A
 * Timer started by setTimer calls sendAttitude periodically, and sendAttitude reads the averages.
 * It computes angles, unless the device lies flat on a table, is paused, a menu is shown or
 * attitude is disabled elsewhere. In those cases it sends a single 0,0 pair, followed by a second
 * one 40 ms later. Preferences supply the averaging window, the table switch and a stored pitch
 * offset that calibrate writes.
 */
package com.calriria;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Surface;

import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------------------
class PGPSensorListener implements SensorEventListener 
{
/**
 * attitudeChange is called from the Timer thread, from onPause's caller and from a short helper
 * thread, so it has to accept calls off the UI thread.
 */
private OnAttitudeChangeListener mListener = null;
private Context mMainContext               = null;

private static final int X	= 0;
private static final int Y	= 1;
private static final int Z	= 2;

private static final String CALIBRATED_PITCH_KEY = "CalibratedPitch";
private static final float DEFAULT_CALIBRATED_PITCH = -36.0f;

/**
 * Raw pitch that should read as zero; it is subtracted from every computed pitch.
 */
private float mCalibratedPitch           = DEFAULT_CALIBRATED_PITCH;  // in degrees
/**
 * Counts sensor events since the last setTimer call.
 */
private long  mAccEvents                 = 0;

private Timer mSendDataTimer = null;
private long mTimerStartTime = 0;

/**
 * Window size for each average.
 */
private int mAccAverageNum                  = 5;
private boolean mSwitchOffWhenOnTheTable    = true;
private boolean mSwitchOffWhenMenuIsShown   = true;
private boolean mIsPause                    = false;
private boolean mIsMenuShown                = false;
private int mAttitudeType	                = OrientationEngine.ATTITUDE_ACC; // changed via setSensorType ()

private AveValues mAccX  = null;
private AveValues mAccY  = null;
private AveValues mAccZ  = null;

private boolean mSendedTablePosition = false;

/**
 * Table states: HAND means not flat, TEST means collecting flat readings to check stillness, and
 * TABLE means confirmed lying still.
 */
private final static int TEST  = 1;
private final static int HAND  = 0;
private final static int TABLE = 2;

private final static double MAX_X = 1.0;
private final static double MAX_Y = 1.0;
private final static double MIN_Z = 7.5;

private int mTableStatus = HAND;
private int mTableOKCount = 0;
private final static int MIN_TABLE_OK_NUM = 10;

private final static double MAX_HAND_SPREAD = 0.04; // max acc difference while testing for the table
private final static double MAX_TABLE_SPREAD = 0.5; // max acc difference once lying on the table
   
/**
 * Current stillness threshold. It widens once TABLE is reached, so small movements do not drop the
 * device back to HAND.
 */
private double mSpread = MAX_HAND_SPREAD;

/**
 * Range of x and y seen since the current TEST began. It is not reset while the state stays TEST
 * or TABLE.
 */
private double mMinX;
private double mMinY;
private double mMaxX;
private double mMaxY;

//--------------------------------------------------------------------------------------------------
public interface OnAttitudeChangeListener
{
	void attitudeChange (float fPitch, float fRoll);
}

//--------------------------------------------------------------------------------------------------
public PGPSensorListener (OnAttitudeChangeListener listener, Context c)
{
	mListener = listener;
	mMainContext = c;
	
	loadPreferences ();
}

//--------------------------------------------------------------------------------------------------
@Override
public void onSensorChanged (SensorEvent e) 
{
	// Gravity and accelerometer events feed the same averages; all other sensor types are ignored.
	switch (e.sensor.getType ())
	{
	default:
	   break;

	case Sensor.TYPE_GRAVITY:
	case Sensor.TYPE_ACCELEROMETER:
	{
		mAccEvents += 1;	
		onAccChanged (e);
	}	
	break;		
	}
}

//--------------------------------------------------------------------------------------------------
@Override
public void onAccuracyChanged (Sensor sensor, int accuracy) 
{
}

//--------------------------------------------------------------------------------------------------
public void onPause ()
{
	// Sends right away with mIsPause set. When background attitude is off, the listener gets the
	// 0,0 pair now rather than at the next tick.
	mIsPause = true;

	sendAttitude ();
}

//--------------------------------------------------------------------------------------------------
public void onResume ()
{
	mIsPause = false;
}

//--------------------------------------------------------------------------------------------------
public void setSensorType (int type)
{
	// Reloading rebuilds the averages with the window size for the new sensor type.
	mAttitudeType = type;
	
	loadPreferences ();
}

//--------------------------------------------------------------------------------------------------
public void onMenuShow ()
{
	mIsMenuShown = true;
}

//--------------------------------------------------------------------------------------------------
public void onMenuClose ()
{
	mIsMenuShown = false;
}

//--------------------------------------------------------------------------------------------------
private void onAccChanged (SensorEvent e)
{
	// Axes are rotated into screen coordinates; for example, at ROTATION_90 the device's -y
	// becomes x and its x becomes y. Z is never changed. Any other rotation value adds nothing.
	switch (PGPActivity.mScreenRotation)
	{
	case Surface.ROTATION_0:
	{
		mAccX.addValue (e.values [X]);
		mAccY.addValue (e.values [Y]);
		mAccZ.addValue (e.values [Z]);
	}
	break;			

	case Surface.ROTATION_90:
	{
		mAccX.addValue (-e.values [Y]);
		mAccY.addValue (+e.values [X]);
		mAccZ.addValue (+e.values [Z]);
	}
	break;			

	case Surface.ROTATION_180:
	{
		mAccX.addValue (-e.values [X]);
		mAccY.addValue (-e.values [Y]);
		mAccZ.addValue (+e.values [Z]);
	}
	break;			

	case Surface.ROTATION_270:
	{
		mAccX.addValue (+e.values [Y]);
		mAccY.addValue (-e.values [X]);
		mAccZ.addValue (+e.values [Z]);
	}
	break;			
	}
}

//--------------------------------------------------------------------------------------------------
public void loadPreferences ()
{		
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (mMainContext);
	
	mCalibratedPitch = prefs.getFloat (CALIBRATED_PITCH_KEY, DEFAULT_CALIBRATED_PITCH);
	
	// The gravity sensor uses the gravity averaging setting, with a default of 1 sample. The value
	// is parsed from a string preference, so a non-numeric entry throws.
	if (mAttitudeType == OrientationEngine.ATTITUDE_GRAVITY)
		mAccAverageNum = Integer.valueOf (prefs.getString ("gravitySensorAveraging", "1"));
	else
		mAccAverageNum = Integer.valueOf (prefs.getString ("accSensorAveraging", "5"));

	mSwitchOffWhenOnTheTable = prefs.getBoolean ("switchOffWhenOnTheTable", true);
	
	// New averages of the new window size replace the old ones, so earlier samples are not carried
	// over.
	createAccAveValues ();
}

//--------------------------------------------------------------------------------------------------
public void setTimer (long timer /* in milliseconds */)
{
	// The start time and event count are reset on every call. A timer is created only when none
	// exists, so a later call while one runs keeps the old period.
	mTimerStartTime = SystemClock.elapsedRealtime ();
	mAccEvents      = 0;
	
    try	{
	    if (mSendDataTimer == null) {
	    	mSendDataTimer = new Timer();
	    	
	    	// First tick at once, then fixed-delay repeats every timer ms on the Timer's own
	    	// thread.
	    	mSendDataTimer.schedule (new TimerTask() {
				@Override public void run()	{ sendAttitude (); } }, 
	    	                         0,  
	    		                     timer);
	    }
	}
	catch (Exception e) {
		e.printStackTrace();
		// A period of 0 or less makes schedule throw. No timer is then kept, so a later setTimer
		// can retry.
		mSendDataTimer = null;
	}

}

//--------------------------------------------------------------------------------------------------
public void killTimer ()
{
    try	{
	    if (mSendDataTimer != null) {
	    	// cancel stops future ticks; a tick already running still finishes.
	    	mSendDataTimer.cancel();
	    	mSendDataTimer  = null; 
	    	mTimerStartTime = 0;
	    }
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

//--------------------------------------------------------------------------------------------------
private void sendAttitude ()
{
	double fX = mAccX.getValue();
	double fY = mAccY.getValue();
	double fZ = mAccZ.getValue();

	// Nothing is sent until the averages hold readings.
	if (fX == AveValues.NONE_VALUE || fY == AveValues.NONE_VALUE || fZ == AveValues.NONE_VALUE) return;

	// A table position and each of the other conditions all lead to the same 0,0 output.
	if (testIfDeviceOnTable (fX, fY, fZ) || 
		(!OrientationEngine.mEnableAttitudeonBackground && mIsPause) ||
		(mSwitchOffWhenMenuIsShown && mIsMenuShown) || 
		MessageDlg.isAttitudeDisabled())
	{
		// The flag limits the zeros to one burst per stretch; the next computed attitude clears
		// it.
		if (!mSendedTablePosition) {
			mSendedTablePosition = true;
			
			mListener.attitudeChange (0, 0);

			// A second 0,0 goes out about 40 ms later from a new thread. An interrupt only makes
			// it arrive sooner.
			new Thread () {
				@Override
				public void run () {
					try {
						sleep (40);
					} catch (InterruptedException e) {
					}
					
					mListener.attitudeChange (0, 0);
				}
			}.start ();						
		}
	}
	else {		
		float fPitch = 0;
		float fRoll  = 0;
		
		// Magnitude of gravity in the y-z plane, so roll is measured against it rather than
		// against z alone.
		double fDiv = Math.sqrt (fY * fY + fZ * fZ);	
		
		// For example, upright in portrait (fY=9.8, fZ=0) gives 0 - (-36) = 36 degrees with the
		// default offset. Flat face up (fY=0, fZ=9.8) gives -90 + 36 = -54. Roll is 45 when fX
		// equals fDiv.
		fPitch      = (float)(Math.toDegrees (-Math.atan2 (fZ, fY)) - mCalibratedPitch);
		fRoll       = (float)Math.toDegrees (+Math.atan2 (fX, fDiv));	
		
		mSendedTablePosition = false;
		mListener.attitudeChange (fPitch, fRoll);
	}
}
	
//--------------------------------------------------------------------------------------------------
public void calibrate ()
{
	double fY = mAccY.getValue();
	double fZ = mAccZ.getValue();

	if (fY != Float.MAX_VALUE && fZ != Float.MAX_VALUE)
	{
		// Stores the current raw pitch, so this position later reports a pitch of 0. commit writes
		// it synchronously.
		mCalibratedPitch = (float)Math.toDegrees (-Math.atan2 (fZ, fY));
		
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences (mMainContext).edit ();
		edit.putFloat (CALIBRATED_PITCH_KEY, mCalibratedPitch);
		edit.commit ();
	}
}

//--------------------------------------------------------------------------------------------------
private void createAccAveValues ()
{
	mAccX = new AveValues (mAccAverageNum);
	mAccY = new AveValues (mAccAverageNum);
	mAccZ = new AveValues (mAccAverageNum);		
}

//--------------------------------------------------------------------------------------------------
private boolean testIfDeviceOnTable (double x, double y, double z) 
{
	// With the switch off the device never counts as on the table, and mTableStatus is left
	// unchanged.
	if (!mSwitchOffWhenOnTheTable) {
		return false;
	}
	
	// Readings below -8 go straight to TABLE without the stillness test.
	if (z < -8.0) { // Z < 0 = on the table and axis directed up
		mTableStatus = TABLE;
	}
	else {
		// Only z of at least 7.5, or z from -8 to -7.5, with |x| and |y| both within 1, counts as
		// flat.
		if ((z > -7.5 && z < 7.5) ||
			(x < -MAX_X) || (x > MAX_X) ||
			(y < -MAX_Y) || (y > MAX_Y)) { // not on the table
			mTableStatus = HAND;
		}
		else {
			switch (mTableStatus)
			{
			case HAND:
			{
				// The first flat reading seeds the range and starts counting with the tight
				// threshold.
				mMinX = mMaxX = x;
				mMinY = mMaxY = y;
				mTableOKCount = 0;
				mTableStatus = TEST;
				mSpread = MAX_HAND_SPREAD;
			}
			break;
		
			case TEST:
			case TABLE:
			{
				if (x<mMinX) mMinX = x;
				if (x>mMaxX) mMaxX = x;
				if (y<mMinY) mMinY = y;
				if (y>mMaxY) mMaxY = y;
				
				double xSpread = mMaxX - mMinX;
				double ySpread = mMaxY - mMinY;
				
				// In TEST, 0.04 demands near stillness. Every reading after the seed that stays
				// within range increments the count. The 11th such reading, which is the 12th flat
				// reading overall, switches to TABLE and widens the threshold to 0.5.
				if (xSpread > mSpread || ySpread > mSpread) {
					mTableStatus = HAND;
					mSpread = MAX_HAND_SPREAD;
				}
				else
				{
					if (++mTableOKCount > MIN_TABLE_OK_NUM) {
						mSpread = MAX_TABLE_SPREAD;						
						mTableStatus = TABLE;
					}							
				}
			}
			break;
			}
		}
	}
		
	return mTableStatus == TABLE ? true : false;
}

} // class
