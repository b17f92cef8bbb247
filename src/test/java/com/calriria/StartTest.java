/*
 * Checks a cold start end to end: PGPActivity launches LauncherActivity, the splash finishes, the
 * Welcome skin set loads into the surface view, and a tap on its menu button opens CustomMenuDlg.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLauncherLoadsWelcomeAndItsMenuButtonOpensTheMenu() throws Exception {
		PGPActivity activity = Robolectric.buildActivity(PGPActivity.class).setup().get();

		// setup() has already run PGPActivity's start, so the launcher intent is already queued on
		// its shadow.
		Intent launcher = shadowOf(activity).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
		// Real time passes here, not looper time; the looper then runs whatever is due, and the
		// splash must have finished by then.
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup layout = activity.findViewById(R.id.gamepadlayout);
		PGPSurfaceView view = (PGPSurfaceView) layout.getChildAt(0);
		ArrayList<SkinTab> tabs = view.getActiveSkinList();
		assertEquals(1, tabs.size());
		assertEquals("Welcome", tabs.get(0).getName());
		// Welcome loads as a single tab of six objects, and its name is saved as the loaded skin
		// path.
		assertEquals(6, tabs.get(0).mObjects.size());
		assertEquals("Welcome", PreferenceManager.getDefaultSharedPreferences(activity).getString("loadedSkinPath", ""));

		// the menu button covers x 100..500 and y 550..750 of the 1600x900 design, y up
		float x = layout.getWidth() * 300f / 1600, y = layout.getHeight() * (1 - 650f / 900);
		// Worked example: on a 1600x900 layout the tap lands at x 300 and y 900*(1-650/900) = 250.
		// That is the middle of the button, with y flipped into screen coordinates.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof CustomMenuDlg);
		ListView list = menu.findViewById(R.id.customMenuList);
		// A fresh row is built from the adapter. Its first two cells hold the skin list and
		// connect items.
		ViewGroup firstRow = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals(activity.getString(R.string.n_menu_skin_list), ((TextView) firstRow.findViewById(R.id.name0)).getText().toString());
		assertEquals(activity.getString(R.string.n_menu_connect), ((TextView) firstRow.findViewById(R.id.name1)).getText().toString());
	}
}
