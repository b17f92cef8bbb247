package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Starts the app on a test skin, connected by UDP to the PC server stand-in. */
	static PGPActivity connect(TestPC pc, String name, String skin) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(BroadcastEngine.CONNECTION_TYPE_KEY, BroadcastEngine.UDP).putString(BroadcastEngine.INTERNET_IP_KEY, TestPC.PC_IP)
				.putInt(BroadcastEngine.UDP_PORT_KEY, 10112).putString("connectionTestingIPAddress", TestApp.PHONE_IP).commit();
		PGPActivity activity = TestApp.start(TestApp.skin(name, skin));
		TestApp.actionEngine(activity).getBroadcastEngine().connectionDialog(null, null);
		TestApp.click(TestApp.dialog(), R.id.buttonConnect);
		pc.await("serviceCode=\"3\"");
		return activity;
	}

	static void touch(PGPActivity activity, int action, float[] at) {
		TestApp.touch(activity, action, at[0], at[1]);
	}

	static void press(PGPActivity activity, float[] at) {
		TestApp.press(activity, at[0], at[1]);
	}

	static String activeTab(PGPActivity activity) {
		Object skins = TestApp.field(TestApp.field(TestApp.surface(activity), "mRenderer"), "mSkins");
		return ((SkinTab) TestApp.field(skins, "mActiveTab")).getName();
	}

	@Test
	public void buttonsSendTheirActionsAndRunTheirCommands() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enabled_button_click", true).commit();
			PGPActivity activity = connect(pc, "buttons", SkinFiles.BUTTONS);

			touch(activity, MotionEvent.ACTION_DOWN, SkinFiles.cell(0, 0));
			pc.await("<Key code=\"65\" />");
			touch(activity, MotionEvent.ACTION_UP, SkinFiles.cell(0, 0));
			pc.await("<Keyboard />");
			touch(activity, MotionEvent.ACTION_DOWN, SkinFiles.cell(1, 0));
			pc.await("<Key code=\"281\" />");
			touch(activity, MotionEvent.ACTION_UP, SkinFiles.cell(1, 0));
			pc.await("<Keyboard />");
			touch(activity, MotionEvent.ACTION_DOWN, SkinFiles.cell(2, 0));
			pc.await("<Key code=\"66\" pressedTime=\"50\" releasedTime=\"50\" />");
			touch(activity, MotionEvent.ACTION_UP, SkinFiles.cell(2, 0));
			pc.await("<Keyboard />");

			long before = SystemClock.uptimeMillis();
			touch(activity, MotionEvent.ACTION_DOWN, SkinFiles.cell(3, 1));
			assertTrue(SystemClock.uptimeMillis() - before >= 300);
			pc.await("<Key code=\"67\" />");
			pc.await("<Keyboard />");
			touch(activity, MotionEvent.ACTION_UP, SkinFiles.cell(3, 1));

			press(activity, SkinFiles.cell(3, 0));
			assertEquals("Second", activeTab(activity));
			press(activity, SkinFiles.cell(0, 0));
			assertEquals("Main", activeTab(activity));
			press(activity, SkinFiles.cell(0, 1));
			assertEquals(activity.getString(R.string.PGPActivity_SkinNotFound) + " Nowhere", TestApp.toast());
			assertEquals("Main", activeTab(activity));

			List<MediaPlayer> players = new CopyOnWriteArrayList<>();
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
			press(activity, SkinFiles.cell(1, 1));
			assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			TestApp.waitUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);

			press(activity, SkinFiles.cell(2, 1));
			Intent link = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://example.com/help", link.getDataString());

			press(activity, SkinFiles.cell(0, 2));
			assertTrue(TestApp.dialog() instanceof CustomMenuDlg);
			TestApp.dialog().dismiss();
			press(activity, SkinFiles.cell(1, 2));
			assertEquals(activity.getString(R.string.dialogs_CloseApplication), TestApp.text(TestApp.dialog(), R.id.headingInfo));
			press(activity, SkinFiles.cell(2, 2));
			assertEquals(activity.getString(R.string.PGPActivity_Calibrate), TestApp.text(TestApp.dialog(), R.id.headingInfo));
			OrientationEngine orientation = TestApp.field(activity, "mOrientationEngine");
			press(activity, SkinFiles.cell(3, 2));
			assertTrue(orientation.isAttitudeSuspended());
			press(activity, SkinFiles.cell(3, 2));
			assertFalse(orientation.isAttitudeSuspended());
		}
	}
}
