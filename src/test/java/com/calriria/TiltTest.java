/*
 * Drives tilt control end to end. A shadow sensor feeds gravity or accelerometer readings to the
 * app, which runs on the TILT skin and is connected to a TestPC server. Each test reads the
 * server's printed messages for axis values and key codes. Settings go into the default
 * preferences before start.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TiltTest {
	/**
	 * A level device sends 16383 for both axis 1 and axis 2, printed next to each other in one
	 * message.
	 */
	private static final String LEVEL = ".*Axis name=\"1\" value=\"16383\" /><Axis name=\"2\" value=\"16383\".*";
	private Sensor mSensor;

	@After
	public void tearDown() {
		TestApp.finish();
		// mScreenRotation is static and outlives the activity, so a test that turns the screen
		// would otherwise turn it for the next test.
		PGPActivity.mScreenRotation = Surface.ROTATION_0;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The device gets a sensor of the type; the app starts on the TILT skin, connected to the PC. */
	private PGPActivity start(TestPC pc, int sensorType) throws Exception {
		// The sensor is added before the app starts, so it is already present when the app starts.
		mSensor = ShadowSensor.newInstance(sensorType);
		shadowOf(sensorManager()).addSensor(mSensor);
		return ControlsTest.connect(pc, "tilt", SkinFiles.TILT);
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Gravity readings for a tilt in degrees, the pitch relative to the default calibration (-36). */
	private void tilt(double roll, double pitch) {
		// The device's angle from vertical is 36 - pitch degrees. At pitch 0 and roll 0, gravity
		// is (0, 9.81 cos 36°, 9.81 sin 36°), about (0, 7.94, 5.77), which the default calibration
		// reads as neutral.
		double a = Math.toRadians(36 - pitch), r = Math.toRadians(roll);
		float[] g = { (float) (9.81 * Math.sin(r)), (float) (9.81 * Math.cos(a) * Math.cos(r)), (float) (9.81 * Math.sin(a) * Math.cos(r)) };
		for (int i = 0; i < 6; i++)
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mSensor, g).setTimestamp(i).build());
	}

	private static int axis(String line, String name) {
		// Keeps only the digits of the named axis. A line without that axis comes back from
		// replaceAll unchanged, and parseInt then throws.
		return Integer.parseInt(line.replaceAll(".*Axis name=\"" + name + "\" value=\"([0-9]+)\".*", "$1"));
	}

	@Test
	public void tiltAxesFollowTheTiltWithinTheSensitivityAndVibrateAtFullDeflection() throws Exception {
		// With 30° as full roll, 15° is half way: 8191, about half of 16383, within 100. At 40°
		// the roll is past full and gives 0.
		prefs().edit().putInt(OrientationEngine.KEY_MAX_ROLL_DEFLECTION, 30).commit();
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = start(pc, Sensor.TYPE_GRAVITY);
			tilt(15, 0);
			assertEquals(8191, axis(pc.awaitMatching(".*Axis name=\"1\" value=\"8[0-9]{3}\".*"), "1"), 100);
			tilt(0, 0);
			pc.awaitMatching(LEVEL);
			TestApp.idle(2000);
			tilt(40, 0);
			assertEquals(0, axis(pc.awaitMatching(".*Axis name=\"1\" value=\"0\".*"), "1"));
			assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		}
	}

	@Test
	public void tiltButtonsPressAndReleaseAtTheirThresholdAndTheIndicatorFollows() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = start(pc, Sensor.TYPE_GRAVITY);
			tilt(10, 0);
			// At 10° the axis moves. At 20° the roll crosses the threshold and presses key 76, 5°
			// releases it with an empty Keyboard message, and -20° presses key 82.
			pc.await("name=\"1\" value=");
			tilt(20, 0);
			pc.await("<Key code=\"76\" />");
			// The fifth object of the TILT tab is the attitude indicator; its button shift is
			// positive while key 76 is held.
			ObjectAttitudeIndicator indicator = (ObjectAttitudeIndicator) TestApp.surface(activity).getActiveSkinList().get(0).mObjects.get(4);
			assertTrue((Float) TestApp.field(indicator, "mButtonXShiftGL") > 0);
			tilt(5, 0);
			pc.await("<Keyboard />");
			tilt(-20, 0);
			pc.await("<Key code=\"82\" />");
		}
	}

	@Test
	public void calibrateMakesThePositionNeutralAndKeepsIt() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = start(pc, Sensor.TYPE_GRAVITY);
			tilt(0, 20);
			assertNotEquals(16383, axis(pc.await("name=\"2\" value="), "2"));
			ControlsTest.press(activity, SkinFiles.cell(2, 0));
			TestApp.click(TestApp.dialog(), R.id.buttonOK);
			// Calibrating at 20° of pitch moves the stored pitch from the default -36 to -16, and
			// the same position then reads as level.
			assertEquals(-16, prefs().getFloat("CalibratedPitch", 0), 0.5);
			pc.awaitMatching(LEVEL);
		}
	}

	@Test
	public void startStopTheTableTheMenuAndLeavingTheAppStopTilt() throws Exception {
		prefs().edit().putBoolean("enableAttitudeonBackground", true).commit();
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = start(pc, Sensor.TYPE_GRAVITY);
			tilt(20, 0);
			pc.awaitMatching(".*Axis name=\"1\" value=\"[0-9]{4}\".*");
			// Cell (3, 0) toggles tilt. While it is off, a 25° roll still sends level, and a
			// second press brings the 20° roll back.
			ControlsTest.press(activity, SkinFiles.cell(3, 0));
			tilt(25, 0);
			pc.awaitMatching(LEVEL);
			ControlsTest.press(activity, SkinFiles.cell(3, 0));
			tilt(20, 0);
			pc.awaitMatching(".*Axis name=\"1\" value=\"[0-9]{4}\".*");

			// kept on in the background, tilt still stops while the menu is open
			activity.openOptionsMenu();
			TestApp.idle(0);
			assertTrue(TestApp.dialog() instanceof CustomMenuDlg);
			tilt(10, 0);
			pc.awaitMatching(LEVEL);
			TestApp.dialog().dismiss();
			TestApp.idle(0);
			tilt(20, 0);
			pc.awaitMatching(".*Axis name=\"1\" value=\"[0-9]{4}\".*");

			// lying on the table
			float[] flat = { 0, 0, 9.81f };
			// Gravity straight along z, as on a table, sent 40 times 5 ms apart, brings the axes
			// back to level.
			for (int i = 0; i < 40; i++) {
				shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mSensor, flat).build());
				Thread.sleep(5);
			}
			pc.awaitMatching(LEVEL);
		}
	}

	@Test
	public void leavingTheAppResetsTheTiltAxes() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			start(pc, Sensor.TYPE_GRAVITY);
			tilt(20, 0);
			pc.await("name=\"1\" value=");
			TestApp.sController.pause().stop();
			// Stopping the activity releases keys and resets axis 1 to 16383, with the Keyboard
			// part before the axis in one message.
			pc.awaitMatching(".*<Keyboard />.*Axis name=\"1\" value=\"16383\".*");
			// Brought back to resumed, so that tearDown's finish can pause, stop and destroy it.
			TestApp.sController.start().resume();
		}
	}

	@Test
	public void tiltSettingsShapeIt() throws Exception {
		// an accelerometer device with averaging over 10 readings
		prefs().edit().putString("accSensorAveraging", "10").commit();
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = start(pc, Sensor.TYPE_ACCELEROMETER);
			Object listener = TestApp.field(TestApp.field(activity, "mOrientationEngine"), "mSensorListener");
			// An averaging setting of 10 sizes the accelerometer X buffer to 10 readings. On this
			// device the settings screen offers accelerometer averaging but not gravity averaging.
			assertEquals(10, ((float[]) TestApp.field(TestApp.field(listener, "mAccX"), "mValues")).length);
			EditPreferencesActivity settings = Robolectric.buildActivity(EditPreferencesActivity.class).setup().get();
			android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
			assertTrue(fragment.findPreference("accSensorAveraging") != null);
			assertNull(fragment.findPreference("gravitySensorAveraging"));
		}
		TestApp.finish();
		// tilt control off: no sensor is listened to and nothing is sent as a tilt
		prefs().edit().putBoolean("AccelerometerEnabled", false).commit();
		try (TestPC pc = new TestPC("Test-PC")) {
			start(pc, Sensor.TYPE_GRAVITY);
			// With tilt disabled, no listener is registered, and no Joystick message reaches the
			// server within 500 ms.
			assertFalse(shadowOf(sensorManager()).getListeners().size() > 0);
			assertNull(pc.find(".*Joystick.*", 500));
		}
	}

	@Test
	public void nothingIsSentAsATiltBeforeThereAreReadings() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			start(pc, Sensor.TYPE_GRAVITY);
			assertNull(pc.find(".*(Joystick|Key ).*", 500));
		}
	}

	@Test
	public void aScreenTurnedHalfRoundMirrorsTheRoll() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			start(pc, Sensor.TYPE_GRAVITY);
			// With the screen turned 180°, a +20° roll presses key 82, which an unturned screen
			// gives only at -20°.
			PGPActivity.mScreenRotation = Surface.ROTATION_180;
			tilt(20, 0);
			pc.await("<Key code=\"82\" />");
		}
	}
}
