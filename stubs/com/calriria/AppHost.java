package com.calriria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric launches PGPActivity, the GL host stand-in
 * (stubs/com/calriria/stubs/ShadowGLSurfaceView) runs its renderer, and this prints what the main
 * screen holds. Run with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() {
		PGPActivity activity = Robolectric.buildActivity(PGPActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		ViewGroup layout = activity.findViewById(R.id.gamepadlayout);
		PGPSurfaceView view = (PGPSurfaceView) layout.getChildAt(0);
		SkinHeader header = view.getActiveSkinHeader();
		System.out.println("Main screen " + layout.getWidth() + "x" + layout.getHeight() + ", loaded skin set: "
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("loadedSkinPath", "")
				+ " (" + header.mName + " " + header.mVersionName + ": " + header.mDescription + ")");
		for (SkinTab tab : view.getActiveSkinList()) {
			System.out.println("  Tab " + tab.getName() + ", " + tab.mObjects.size() + " objects:");
			for (ObjectInterface object : tab.mObjects)
				System.out.println("    " + object.getClass().getSimpleName() + " tag=" + object.getTag());
		}
	}
}
