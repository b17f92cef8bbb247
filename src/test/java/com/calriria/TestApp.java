package com.calriria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Drives the app as a user does: starts it on Wi-Fi, touches its skin, reads its dialogs. */
class TestApp {
	/**
	 * TestPC gives the host end of its veth pair this address, so the app's Wi-Fi address and the
	 * PC's route agree.
	 */
	static final String PHONE_IP = "198.51.100.1";
	static ActivityController<PGPActivity> sController;

	/** Starts PGPActivity on Wi-Fi with the phone address; a skin folder given loads instead of Welcome. */
	static PGPActivity start(String skinFolder) {
		Context context = RuntimeEnvironment.getApplication();
		if (skinFolder != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt("skinSetSource", SkinTab.SOURCE_PATH_DATA).putString("skinSetPath", skinFolder).commit();
		try {
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			shadowOf(wifi).setInetAddress(InetAddress.getByName(PHONE_IP));
			shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Wi-Fi address and connected network are set before the activity is built, so its first
		// reading already sees them.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		CustomMenuDlg.resetOpened();
		sController = Robolectric.buildActivity(PGPActivity.class).setup();
		idle(100);
		return sController.get();
	}

	/** Writes a skin folder with the given skins.xml and returns its path. */
	static String skin(String name, String xml) throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// mkdirs gives false for a folder that exists; that is ignored, so a name used twice gets
		// its skins.xml overwritten.
		folder.mkdirs();
		Files.write(new File(folder, "skins.xml").toPath(), xml.getBytes("UTF-8"));
		return folder.getPath();
	}

	/** Ends the activity and closes its connection, so that the next test finds the ports free. */
	static void finish() {
		if (sController == null) return;
		ActionEngine engine = field(sController.get(), "mActionEngine");
		engine.disconnect(false);
		waitUntil(() -> engine.getStatus() == BroadcastEngine.NOT_CONNECTED);
		sController.pause().stop().destroy();
		sController = null;
	}

	static ActionEngine actionEngine(PGPActivity activity) {
		return field(activity, "mActionEngine");
	}

	static PGPSurfaceView surface(PGPActivity activity) {
		return (PGPSurfaceView) ((ViewGroup) activity.findViewById(R.id.gamepadlayout)).getChildAt(0);
	}

	/** A touch at a point of the skin's design, given as fractions of its width and height, y up. */
	static void touch(PGPActivity activity, int action, float fx, float fy) {
		View view = surface(activity);
		long t = SystemClock.uptimeMillis();
		// fy counts up from the bottom: fy 0.25 on a view 900 high gives y 675.
		activity.onTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() * fx, view.getHeight() * (1 - fy), 0));
		idle(0);
	}

	static void press(PGPActivity activity, float fx, float fy) {
		touch(activity, MotionEvent.ACTION_DOWN, fx, fy);
		touch(activity, MotionEvent.ACTION_UP, fx, fy);
	}

	/** Runs the main looper, its clock moved on by ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits up to 10 s of real time, running the main looper meanwhile. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is tested before any sleep, so one that already holds returns at once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The looper runs between polls, so callbacks posted to the main thread that change
			// the condition get to run.
			idle(0);
		}
	}

	/** Clicks the item of the open custom menu that shows the title. */
	static void chooseMenuItem(int titleId) {
		CustomMenuDlg menu = dialog();
		ListView list = menu.findViewById(R.id.customMenuList);
		String title = menu.getContext().getString(titleId);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View view = list.getAdapter().getView(row, null, list);
			for (int cell : new int[] { R.id.Layout0, R.id.Layout1, R.id.Layout2 }) {
				ViewGroup item = view.findViewById(cell);
				// The title is read from the item's second child; only visible items count.
				if (item != null && item.getVisibility() == View.VISIBLE && title.equals(((TextView) item.getChildAt(1)).getText().toString())) {
					item.performClick();
					idle(0);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@SuppressWarnings("unchecked")
	static <T extends Dialog> T dialog() {
		return (T) ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle(0);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The text of the app's last toast (MessageDlg.Toast), or "". */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The text comes from the toast's own view, so it must contain R.id.message.
		return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}

	/** Runs the action, which ends the process as a relaunch does; returns the exit status, the JVM staying. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable action) {
		// Thrown from checkExit, this leaves System.exit and unwinds the action back to the catch
		// below.
		class Exit extends SecurityException {
			final int mStatus;

			Exit(int status) {
				mStatus = status;
			}
		}
		SecurityManager before = System.getSecurityManager();
		// From Java 18 setSecurityManager throws UnsupportedOperationException unless the JVM runs
		// with -Djava.security.manager=allow.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			action.run();
		} catch (Exit e) {
			return e.mStatus;
		} finally {
			System.setSecurityManager(before);
		}
		// Reached only when the action returns without calling System.exit.
		throw new AssertionError("the process did not end");
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField searches only the object's own class; a field from a superclass
			// fails as an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
