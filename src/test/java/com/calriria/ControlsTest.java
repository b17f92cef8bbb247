/*
 * Robolectric tests of skin controls sending to a TestPC over UDP: buttons and their commands,
 * seek bars, the touch pad, pointing stick and wheel, hat switches, the ping indicator, a text
 * view's texture, two-pointer touches, surface resizing and padding conversion. connect stores the
 * UDP settings with ConnectionTest.storeConnection, starts the app on a named test skin from
 * SkinFiles, connects, and waits for the serviceCode 3 message before the test's touches begin.
 * Touch positions are fractions of the surface with y counted up; at converts CONTROLS design
 * points plus pixel offsets into them. Several checks read private fields by reflection through
 * TestApp.field, so they depend on those field names.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.calriria.stubs.ShadowGLUtils;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Starts the app on a test skin, connected by UDP to the PC server stand-in. */
	static PGPActivity connect(TestPC pc, String name, String skin) throws Exception {
		ConnectionTest.storeConnection(BroadcastEngine.UDP, TestPC.PC_IP);
		PGPActivity activity = TestApp.start(TestApp.skin(name, skin));
		// The connect dialog is opened straight from the broadcast engine, not by pressing a skin
		// button.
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

	/** A design point of CONTROLS (1600 x 900, y up) moved by screen pixels (y up), as fractions. */
	static float[] at(PGPActivity activity, float x, float y, float dxPx, float dyPx) {
		// Example: on a 1000 px wide surface, x 250 with dxPx 20 gives 250 / 1600 + 20 / 1000 =
		// 0.15625 + 0.02 = 0.17625; y uses 900 and the surface height the same way.
		return new float[] { x / 1600 + dxPx / TestApp.surface(activity).getWidth(), y / 900 + dyPx / TestApp.surface(activity).getHeight() };
	}

	/** The value the server next receives for the joystick axis. */
	static int axis(TestPC pc, String name) throws Exception {
		// The regex keeps only the digits after value=; a line without a plain digit value, such
		// as a negative one, stays whole and parseInt throws NumberFormatException.
		return Integer.parseInt(pc.await("Axis name=\"" + name + "\"").replaceAll(".*Axis name=\"" + name + "\" value=\"([0-9]+)\".*", "$1"));
	}

	static String activeTab(PGPActivity activity) {
		// The active tab is reached through three private fields: the surface's renderer, its
		// skins and their active tab.
		Object skins = TestApp.field(TestApp.field(TestApp.surface(activity), "mRenderer"), "mSkins");
		return ((SkinTab) TestApp.field(skins, "mActiveTab")).getName();
	}

	@Test
	public void buttonsSendTheirActionsAndRunTheirCommands() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			// With button clicks enabled, the click sound is one of the two MediaPlayers counted
			// later.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enabled_button_click", true).commit();
			PGPActivity activity = connect(pc, "buttons", SkinFiles.BUTTONS);

			// Each down sends its cell's Key and each up the empty Keyboard message; cell (2,0)
			// also carries pressedTime and releasedTime of 50.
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

			// uptimeMillis follows Robolectric's clock, so a gap of at least 300 ms shows the down
			// at cell (3,1) advanced it, and both its messages arrive before the finger lifts.
			long before = SystemClock.uptimeMillis();
			touch(activity, MotionEvent.ACTION_DOWN, SkinFiles.cell(3, 1));
			assertTrue(SystemClock.uptimeMillis() - before >= 300);
			pc.await("<Key code=\"67\" />");
			pc.await("<Keyboard />");
			touch(activity, MotionEvent.ACTION_UP, SkinFiles.cell(3, 1));

			// Cell (3,0) switches to the tab named Second and cell (0,0) of that tab back to Main;
			// cell (0,1) names a missing tab, Nowhere, giving a toast and leaving Main active.
			press(activity, SkinFiles.cell(3, 0));
			assertEquals("Second", activeTab(activity));
			press(activity, SkinFiles.cell(0, 0));
			assertEquals("Main", activeTab(activity));
			press(activity, SkinFiles.cell(0, 1));
			assertEquals(activity.getString(R.string.PGPActivity_SkinNotFound) + " Nowhere", TestApp.toast());
			assertEquals("Main", activeTab(activity));

			// A CopyOnWriteArrayList lets the create listener add players while the wait iterates
			// over them.
			List<MediaPlayer> players = new CopyOnWriteArrayList<>();
			// Every player reports a 100 ms duration, so the later 200 ms of idle time runs each
			// past its end.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
			press(activity, SkinFiles.cell(1, 1));
			// The same press also vibrates for 200 ms.
			assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			TestApp.waitUntil(() -> players.size() == 2 && players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
			// the click and the skin's sound each free their player once played
			TestApp.idle(200);
			for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

			press(activity, SkinFiles.cell(2, 1));
			// Robolectric records the started activity instead of opening the link, so its action
			// and URL are read back from the intent.
			Intent link = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://example.com/help", link.getDataString());

			press(activity, SkinFiles.cell(0, 2));
			// Row 2 holds the custom menu, the close question and the calibration dialog, told
			// apart by heading text; cell (3,2) toggles attitude suspension, so two presses
			// restore it.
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

	@Test
	public void seekBarsSendTheirAxisSnapAndReturnToDefault() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "controls", SkinFiles.CONTROLS);
			// Near the bar's left end the axis reads under 1000; at x 450 it is about 24575, three
			// quarters of 32767, within 300; on release it returns to 16383, half of 32767 rounded
			// down.
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 10, 750, 0, 0));
			assertTrue(axis(pc, "1") < 1000);
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 450, 750, 0, 0));
			assertEquals(24575, axis(pc, "1"), 300);
			touch(activity, MotionEvent.ACTION_UP, at(activity, 450, 750, 0, 0));
			assertEquals(16383, axis(pc, "1"));

			// the second bar snaps to its scale -1 0 1
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 1390, 750, 0, 0));
			// Bar 2 pressed at x 1390 snaps to the top of its scale, 32767, and at x 1150 to the
			// middle, 16383; no value is awaited after its release.
			assertEquals(32767, axis(pc, "2"));
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 1150, 750, 0, 0));
			assertEquals(16383, axis(pc, "2"));
			touch(activity, MotionEvent.ACTION_UP, at(activity, 1150, 750, 0, 0));
		}
	}

	@Test
	public void touchPadMovesTheMouseAndClicksOnATap() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "controls", SkinFiles.CONTROLS);
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 250, 450, 0, 0));
			// A 20 px move to the right must give a positive dX and zero dY.
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 250, 450, 20, 0));
			pc.awaitMatching(".*<Mouse>.*dX=\"[1-9][0-9]*\".*dY=\"0\".*");
			touch(activity, MotionEvent.ACTION_UP, at(activity, 250, 450, 20, 0));

			// A press without movement counts as a tap and sends Key code 1, then the Keyboard
			// release.
			press(activity, at(activity, 250, 450, 0, 0));
			pc.await("<Key code=\"1\" />");
			pc.await("<Keyboard />");
		}
	}

	@Test
	public void pointingStickMovesWhileHeldAndTheWheelScrolls() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "controls", SkinFiles.CONTROLS);
			// held off its centre, the stick keeps moving the mouse
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 1000, 450, 3, 0));
			// The finger starts 3 px right of the stick centre and moves 25 px up; two Mouse
			// messages with zero dX show it keeps sending while the finger stays still.
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 1000, 450, 3, 25));
			pc.awaitMatching(".*<Mouse>.*dX=\"0\".*dY=\"[1-9][0-9]*\".*");
			pc.awaitMatching(".*<Mouse>.*dX=\"0\".*dY=\"[1-9][0-9]*\".*");
			touch(activity, MotionEvent.ACTION_UP, at(activity, 1000, 450, 3, 25));

			// The wheel dragged 40 px up sends a positive scrollY.
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 650, 350, 0, 0));
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 650, 350, 0, 40));
			pc.awaitMatching(".*scrollY=\"[1-9][0-9]*\".*");
			touch(activity, MotionEvent.ACTION_UP, at(activity, 650, 350, 0, 40));
		}
	}

	@Test
	public void hatSwitchesSendTheirDirectionAndMinusOneOnRelease() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "controls", SkinFiles.CONTROLS);
			// Offsets are screen pixels with y up: +20,+20 gives value 0 on hat 1, +20,-10 gives
			// 9000, and release sends -1.
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 1350, 450, 20, 20));
			pc.await("<HatSwitch name=\"1\" value=\"0\" />");
			touch(activity, MotionEvent.ACTION_MOVE, at(activity, 1350, 450, 20, -10));
			pc.await("<HatSwitch name=\"1\" value=\"9000\" />");
			touch(activity, MotionEvent.ACTION_UP, at(activity, 1350, 450, 20, -10));
			pc.await("<HatSwitch name=\"1\" value=\"-1\" />");

			// Hat 2 gives exactly 4500 for the same offset.
			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 150, 150, 20, 20));
			pc.await("<HatSwitch name=\"2\" value=\"4500\" />");
			touch(activity, MotionEvent.ACTION_UP, at(activity, 150, 150, 20, 20));
			pc.await("<HatSwitch name=\"2\" value=\"-1\" />");

			touch(activity, MotionEvent.ACTION_DOWN, at(activity, 450, 150, 20, 20));
			String line = pc.await("<HatSwitch name=\"3\"");
			// Hat 3 is only checked within 100 of 4500; the regex takes a minus sign so -1 still
			// parses.
			assertEquals(4500, Integer.parseInt(line.replaceAll(".*name=\"3\" value=\"(-?[0-9]+)\".*", "$1")), 100);
			touch(activity, MotionEvent.ACTION_UP, at(activity, 450, 150, 20, 20));
		}
	}

	@Test
	public void thePingIndicatorShowsTheMeasuredPing() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "controls", SkinFiles.CONTROLS);
			ActionEngine engine = TestApp.actionEngine(activity);
			// Float.MAX_VALUE marks no measured ping yet.
			TestApp.waitUntil(() -> engine.getAvePing() != Float.MAX_VALUE);
			TestApp.idle(20);
			// Object 8 of the first active skin is the ping indicator in CONTROLS, and its private
			// mLastPing must equal the engine's average exactly.
			ObjectPingIndicator indicator = (ObjectPingIndicator) TestApp.surface(activity).getActiveSkinList().get(0).mObjects.get(8);
			assertEquals(engine.getAvePing(), (Float) TestApp.field(indicator, "mLastPing"), 0);
			// <Bar padding="7"></Bar>
			assertEquals(7, indicator.mIndiPaddingRectPx.getPaddingLeft(), 0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTextViewShowsItsText() throws Exception {
		// The NATIVE graphics mode on this test gives Bitmaps real pixel data, which the
		// white-pixel count needs.
		PGPActivity activity = TestApp.start(TestApp.skin("controls", SkinFiles.CONTROLS));
		ObjectTextView label = (ObjectTextView) TestApp.surface(activity).getActiveSkinList().get(0).mObjects.get(10);
		// ShadowGLUtils.TEXTURES maps a GL texture id to the Bitmap uploaded for it.
		Bitmap texture = ShadowGLUtils.TEXTURES.get(label.mTexture[0]);
		int white = 0, elsewhere = 0;
		for (int y = 0; y < texture.getHeight(); y++)
			for (int x = 0; x < texture.getWidth(); x++)
				if (texture.getPixel(x, y) == Color.WHITE) {
					// Bitmap y grows downward, so the text's white pixels must all lie in the
					// top-left 250 x 200 corner: more than 100 there and none elsewhere.
					if (x < 250 && y < 200) white++;
					else elsewhere++;
				}
		assertTrue(white > 100);
		assertEquals(0, elsewhere);
	}

	@Test
	public void twoPointersOnTwoButtonsBothAct() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = connect(pc, "buttons", SkinFiles.BUTTONS);
			View view = TestApp.surface(activity);
			float[] a = SkinFiles.cell(0, 0), b = SkinFiles.cell(1, 0);
			MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] points = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			for (int i = 0; i < 2; i++) {
				ids[i].id = i;
				float[] p = i == 0 ? a : b;
				// MotionEvent coordinates are pixels with y down, so cell fractions counted up are
				// flipped with 1 - p[1].
				points[i].x = view.getWidth() * p[0];
				points[i].y = view.getHeight() * (1 - p[1]);
			}
			long t = SystemClock.uptimeMillis();
			// Pointer 0 goes down with pointerCount 1, then pointer 1 with ACTION_POINTER_DOWN,
			// its index shifted into the action, and pointerCount 2.
			activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
			activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
			TestApp.idle(0);
			// Both held keys arrive together in one message.
			pc.await("<Key code=\"65\" /><Key code=\"281\" />");

			// a gesture the system cancels releases both, and the next touch is a new press
			activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
			TestApp.idle(0);
			// The cancel releases both keys with one Keyboard message, and a fresh down on b sends
			// code 281 again.
			pc.await("<Keyboard />");
			touch(activity, MotionEvent.ACTION_DOWN, b);
			pc.await("<Key code=\"281\" />");
		}
	}

	@Test
	public void aTexturedCircleThatTakesNoTouchesLoads() throws Exception {
		// Loading is the whole check: the app reaches the Main tab with a textured circle that
		// takes no touches.
		PGPActivity activity = TestApp.start(TestApp.skin("circle", SkinFiles.TEXTURED_CIRCLE));
		assertEquals("Main", activeTab(activity));
	}

	@Test
	public void aSurfaceChangingInOneDimensionIsReloaded() {
		PGPActivity activity = TestApp.start(null);
		View view = TestApp.surface(activity);
		// Only the height changes, halved; after idle time the touch engine's mHeightPx must match
		// the new view height.
		view.layout(0, 0, view.getWidth(), view.getHeight() / 2);
		TestApp.idle(20);
		TouchEngine touch = TestApp.field(activity, "mTouchEngine");
		assertEquals(view.getHeight(), (Double) TestApp.field(touch, "mHeightPx"), 0);
	}

	@Test
	public void verticalTexturePaddingScalesWithTheHeight() {
		// a 2340 x 1080 surface (landscape) and a 1920 x 1080 design
		PGPRenderer.mMaxVisibleY = 1.661f / (2340f / 1080);
		// mMaxVisibleY is 1.661 / (2340 / 1080), about 0.767, and mMaxVisibleX that times the
		// aspect, 1.661; setting these statics needs no surface.
		PGPRenderer.mMaxVisibleX = PGPRenderer.mMaxVisibleY * 2340f / 1080;
		PaddingRect padding = new PaddingRect();
		padding.setPaddings(40, 40, 40, 40);
		padding.convertPaddingsToGL(1920, 1080);
		// With a 1080 design height, a 40 px top padding must convert exactly as heightToGL(40,
		// 1080), within 1e-6.
		assertEquals(PGPRenderer.heightToGL(40, 1080), padding.getPaddingTop(), 1e-6);
	}
}
