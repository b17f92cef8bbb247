/*
 * Robolectric tests of the main screen's menu and the settings screen it opens. Each test starts
 * the app through TestApp and checks what follows: menu cells, dialogs, toasts, started intents
 * and the default shared preferences. openSettings keeps the intent that started the settings
 * screen, and settingsAction answers that same intent, so openSettings must run before any
 * settingsAction call. Tests that need a live connection use a TestPC as the far end and wait for
 * the text it receives.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tests share the app's default preferences, the external data folder and the static state
 * behind TestApp, and they reset none of it except through tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The main activity of the current test; every test assigns it before calling the helpers,
	 * which all read it.
	 */
	private PGPActivity mMain;

	/**
	 * JUnit runs this after every test, pass or fail.
	 */
	@After
	public void tearDown() {
		TestApp.finish();
	}

	/**
	 * The store the tests write settings into before starting the app, and read back after a
	 * settings dialog or a restore.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The menu key. */
	private void openMenu() {
		mMain.openOptionsMenu();
		// Lets queued UI work run, so the menu dialog is up before a caller reaches it through
		// TestApp.dialog().
		TestApp.idle(0);
	}

	/** Every cell of the open menu: its title, and its cell view. */
	private static List<View> menuCells() {
		// Each list row holds three cell slots. Only visible slots are collected, so a row with
		// fewer items adds no blank cells. Order is row by row, then Layout0 to Layout2.
		ListView list = TestApp.dialog().findViewById(R.id.customMenuList);
		List<View> cells = new ArrayList<>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// A null convert view makes the adapter build a fresh row, not reuse one.
			View view = list.getAdapter().getView(row, null, list);
			for (int id : new int[] { R.id.Layout0, R.id.Layout1, R.id.Layout2 }) {
				View cell = view.findViewById(id);
				if (cell.getVisibility() == View.VISIBLE) cells.add(cell);
			}
		}
		return cells;
	}

	private static String title(View cell) {
		// Child 0 of a cell is its icon, as the ImageView casts in the tests show; child 1 is its
		// title.
		return ((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString();
	}

	/** The settings screen, started from the menu. */
	private EditPreferencesActivity openSettings() {
		openMenu();
		TestApp.chooseMenuItem(R.string.n_menu_settings);
		// The intent is kept so settingsAction can answer this same request.
		mSettingsIntent = shadowOf(mMain).getNextStartedActivity();
		// setup() runs the activity through create, start and resume, so its fragment exists on
		// return.
		return Robolectric.buildActivity(EditPreferencesActivity.class, mSettingsIntent).setup().get();
	}

	/**
	 * Set by openSettings and read by settingsAction and by the relaunch test; it is null until
	 * openSettings runs.
	 */
	private Intent mSettingsIntent;

	private static PreferenceFragment fragment(EditPreferencesActivity settings) {
		// The preference fragment fills the activity's content view, so it is looked up by that
		// id.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The settings screen returns the action; the main screen carries it out. */
	private void settingsAction(int action) {
		// Returns RESULT_OK carrying the action code under ACTION_KEY, without driving the
		// settings screen to finish.
		shadowOf(mMain).receiveResult(mSettingsIntent, Activity.RESULT_OK, new Intent().putExtra(EditPreferencesActivity.ACTION_KEY, action));
		TestApp.idle(0);
	}

	@Test
	public void theMenuShowsItsItemsAndEachStartsItsJob() throws Exception {
		mMain = TestApp.start(null);
		// Touches the menu button's spot on screen; the coordinates come from ConnectionTest.
		TestApp.press(mMain, ConnectionTest.MENU_X, ConnectionTest.TOP_ROW_Y);
		List<String> titles = new ArrayList<>();
		for (View cell : menuCells()) titles.add(title(cell));
		assertEquals(List.of("Skins", "Connect", "Settings", "Calibrate", "Developer mode", "Exit"), titles);
		// Cell 1 is Connect. The check reads the resource its icon drawable was built from.
		assertEquals(R.drawable.icon_connect_white, shadowOf(((ImageView) ((ViewGroup) menuCells().get(1)).getChildAt(0)).getDrawable()).getCreatedFromResId());

		TestApp.chooseMenuItem(R.string.n_menu_skin_list);
		assertEquals(SkinListActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		openMenu();
		TestApp.chooseMenuItem(R.string.n_menu_connect);
		assertTrue(TestApp.dialog() instanceof ConnectSetupDlg);
		// Closed so the next openMenu starts from the main screen with no dialog on top.
		TestApp.dialog().dismiss();
		openMenu();
		TestApp.chooseMenuItem(R.string.n_menu_calibrate);
		assertEquals(mMain.getString(R.string.PGPActivity_Calibrate), TestApp.text(TestApp.dialog(), R.id.headingInfo));
		TestApp.dialog().dismiss();

		// connected (UDP to this machine), Connect turns into Disconnect
		prefs().edit().putString(BroadcastEngine.INTERNET_IP_KEY, "127.0.0.1").commit();
		openMenu();
		TestApp.chooseMenuItem(R.string.n_menu_connect);
		TestApp.click(TestApp.dialog(), R.id.buttonConnect);
		// Blocks until the engine reports CONNECTED, since connecting does not finish within the
		// click.
		TestApp.waitUntil(() -> TestApp.actionEngine(mMain).getStatus() == BroadcastEngine.CONNECTED);
		openMenu();
		// The same slot, index 1, now carries the Disconnect title and icon.
		View connect = menuCells().get(1);
		assertEquals(mMain.getString(R.string.n_menu_disconnect), title(connect));
		assertEquals(R.drawable.icon_disconnect_white, shadowOf(((ImageView) ((ViewGroup) connect).getChildAt(0)).getDrawable()).getCreatedFromResId());
		TestApp.dialog().dismiss();

		// a menu without items opens empty
		CustomMenuDlg empty = new CustomMenuDlg(mMain, new CustomMenu(mMain), -1, null, null);
		empty.show();
		assertEquals(0, ((ListView) empty.findViewById(R.id.customMenuList)).getAdapter().getCount());
	}

	@Test
	public void whileConnectingTheConnectItemShowsAndActsDisabled() {
		mMain = TestApp.start(null);
		BroadcastEngine broadcast = TestApp.actionEngine(mMain).getBroadcastEngine();
		try {
			// mStatus is private, so reflection puts the engine into CONNECTING without starting a
			// connection.
			java.lang.reflect.Field status = BroadcastEngine.class.getDeclaredField("mStatus");
			status.setAccessible(true);
			status.set(broadcast, BroadcastEngine.CONNECTING);
			openMenu();
			View connect = menuCells().get(1);
			assertFalse(connect.isEnabled());
			// A disabled cell is expected at alpha 0.4, within 0.01.
			assertEquals(0.4f, connect.getAlpha(), 0.01);
			Dialog menu = TestApp.dialog();
			connect.performClick();
			TestApp.idle(0);
			// Compares by identity: the click opened no new dialog and left the menu showing.
			assertTrue(TestApp.dialog() == menu && menu.isShowing());
			// Puts the status back before tearDown.
			status.set(broadcast, BroadcastEngine.NOT_CONNECTED);
		} catch (ReflectiveOperationException e) {
			// A missing field or refused access fails the test, not errors it.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aChangedSettingRelaunchesTheAppWhichThenUsesIt() {
		mMain = TestApp.start(null);
		EditPreferencesActivity settings = openSettings();
		// Precondition: full screen is on before the change.
		assertTrue(PGPActivity.enableHideAndroidUI());
		((CheckBoxPreference) fragment(settings).findPreference("fullScreen")).setChecked(false);
		settings.onBackPressed();
		assertEquals(5, shadowOf(settings).getResultIntent().getIntExtra(EditPreferencesActivity.ACTION_KEY, 0));
		// Expects TestApp.exitStatus to report 0 for the main screen's handling of the settings
		// result.
		assertEquals(0, TestApp.exitStatus(() -> shadowOf(mMain).receiveResult(mSettingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent())));
		Intent relaunch = shadowOf(mMain).getNextStartedActivity();
		assertEquals(PGPActivity.class.getName(), relaunch.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK makes the new main screen replace the old task, not stack on
		// it.
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(mMain.getString(R.string.PGPActivity_Relaunching), TestApp.toast());

		TestApp.finish();
		// A fresh start reads the stored value, so full screen is now off.
		mMain = TestApp.start(null);
		assertFalse(PGPActivity.enableHideAndroidUI());
	}

	@Test
	public void theDialogPreferencesShowCheckAndStoreTheirValues() {
		mMain = TestApp.start(null);
		PreferenceFragment fragment = fragment(openSettings());

		Dialog dialog = show(fragment, "attitudeSensitivityDlg");
		// The pitch field first shows 42. 50 leaves OK disabled and 30 enables it, so the accepted
		// range lies between them.
		assertEquals("42", TestApp.text(dialog, R.id.editPitch));
		((EditText) dialog.findViewById(R.id.editPitch)).setText("50");
		assertFalse(dialog.findViewById(R.id.buttonOK).isEnabled());
		((EditText) dialog.findViewById(R.id.editPitch)).setText("30");
		TestApp.click(dialog, R.id.buttonOK);
		// OK stores the value as an int under the OrientationEngine key.
		assertEquals(30, prefs().getInt(OrientationEngine.KEY_MAX_PITCH_DEFLECTION, 0));

		dialog = show(fragment, "constantIntervalSetDlg");
		// The interval shows 100. A minimum time of 60 is refused and 20 accepted, then stored as
		// a float.
		assertEquals("100", TestApp.text(dialog, R.id.interval));
		((EditText) dialog.findViewById(R.id.minTime)).setText("60");
		assertFalse(dialog.findViewById(R.id.buttonOK).isEnabled());
		((EditText) dialog.findViewById(R.id.minTime)).setText("20");
		TestApp.click(dialog, R.id.buttonOK);
		assertEquals(20f, prefs().getFloat(AttitudeControl.KEY_CT_MIN_TIME, 0), 0);

		dialog = show(fragment, "constantPressedTimeSetDlg");
		((EditText) dialog.findViewById(R.id.minReleasedTime)).setText("200");
		assertFalse(dialog.findViewById(R.id.buttonOK).isEnabled());
		((EditText) dialog.findViewById(R.id.minReleasedTime)).setText("10");
		TestApp.click(dialog, R.id.buttonOK);
		assertEquals(10f, prefs().getFloat(AttitudeControl.KEY_CPT_MIN_RELEASED_TIME, 0), 0);
	}

	/**
	 * Clicking the preference inside its screen opens the dialog the way a tap would. After
	 * idling, getDialog returns that dialog.
	 */
	private static Dialog show(PreferenceFragment fragment, String key) {
		DialogPreference preference = (DialogPreference) fragment.findPreference(key);
		preference.performClick(fragment.getPreferenceScreen());
		TestApp.idle(0);
		return preference.getDialog();
	}

	@Test
	public void backupRestoreAndResetOfSettings() throws Exception {
		mMain = TestApp.start(null);
		// One string and one int are stored, so backup and restore are checked for both types.
		prefs().edit().putString("attitudeDataPeriod", "50").putInt(OrientationEngine.KEY_MAX_ROLL_DEFLECTION, 20).commit();
		openSettings();
		settingsAction(EditPreferencesActivity.BACKUP_PREFERENCES);
		MessageDlg name = TestApp.dialog();
		((EditText) name.findViewById(R.id.editText)).setText("mine");
		TestApp.click(name, R.id.buttonOK);
		// The name typed in the dialog gets .prefs added and lands in the external data folder.
		File backup = new File(Folders.getExternalDataFolder(), "mine.prefs");
		assertTrue(backup.exists());
		assertEquals(mMain.getString(R.string.PGPActivity_PreferenceBackupOK), TestApp.toast());

		// reset clears them and relaunches
		settingsAction(EditPreferencesActivity.RESET_PREFERENCES);
		MessageDlg question = TestApp.dialog();
		// Confirming the reset also gives exit status 0.
		assertEquals(0, TestApp.exitStatus(() -> TestApp.click(question, R.id.buttonOK)));
		assertFalse(prefs().contains("attitudeDataPeriod"));

		// restore lists the backups and reads the chosen one back
		settingsAction(EditPreferencesActivity.RESTORE_PREFERENCES);
		AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the first file the restore list offers, here the backup written above.
		// Restoring it also gives exit status 0.
		assertEquals(0, TestApp.exitStatus(() -> shadowOf(files).clickOnItem(0)));
		assertEquals("50", prefs().getString("attitudeDataPeriod", ""));
		// Both values come back with their original types.
		assertEquals(20, prefs().getInt(OrientationEngine.KEY_MAX_ROLL_DEFLECTION, 0));
	}

	@Test
	public void aSettingsFileThatCannotBeReadShowsItsMessage() throws Exception {
		mMain = TestApp.start(null);
		// a value of a type settings never hold
		HashMap<String, Object> map = new HashMap<>();
		// A Date, unlike the setting values stored elsewhere in these tests.
		map.put("when", new java.util.Date());
		// The file goes in the folder the restore list reads and ends in .prefs, so it is offered
		// first.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Folders.getExternalDataFolder(), "bad.prefs")))) {
			out.writeObject(map);
		}
		openSettings();
		settingsAction(EditPreferencesActivity.RESTORE_PREFERENCES);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(mMain.getString(R.string.dialogs_FileReadError), TestApp.toast());
		// The bad file leaves its key out of the preferences.
		assertFalse(prefs().contains("when"));
	}

	@Test
	public void theAboutDialogShowsTheVersionAndTheConnectionAndOpensItsLinks() throws Exception {
		// Try-with-resources closes the fake PC even when an assertion fails.
		try (TestPC pc = new TestPC("Test-PC")) {
			mMain = ControlsTest.connect(pc, "about", SkinFiles.named("About"));
			openSettings();
			settingsAction(EditPreferencesActivity.ABOUT_DLG);
			AboutDlg about = TestApp.dialog();
			assertEquals("1.0", TestApp.text(about, R.id.version));
			// The sent figure is read once now and compared after a pause of a little over a
			// second and a click on the connection row.
			String sent = TestApp.text(about, R.id.sent);
			TestApp.idle(0);
			Thread.sleep(1100);
			about.findViewById(R.id.connection).performClick();
			assertTrue(!sent.equals(TestApp.text(about, R.id.sent)));
			// Response times must read as "average N, max M ms".
			assertTrue(TestApp.text(about, R.id.aveResponse).matches(".*average [0-9]+, max [0-9]+ ms"));

			TestApp.click(about, R.id.www);
			assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
			TestApp.click(about, R.id.email);
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The email button starts a chooser; the ACTION_SEND intent sits inside it under
			// EXTRA_INTENT.
			assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		}
	}

	@Test
	public void testModeStreamsTestMessagesUntilStopped() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			mMain = ControlsTest.connect(pc, "about", SkinFiles.named("Test"));
			openSettings();
			settingsAction(EditPreferencesActivity.START_STOP_TESTING);
			pc.await("<Mouse>");
			// Testing mode sends both mouse and joystick test messages to the PC.
			pc.await("<Joystick>");
			openSettings();
			settingsAction(EditPreferencesActivity.START_STOP_TESTING);
			// Drains what was sent before the stop. Each round waits up to 100 ms for any line,
			// for at most 200 rounds, so later checks see only newer traffic.
			for (int i = 0; i < 200 && pc.find(".*", 100) != null; i++)
				;
			// No mouse test message may arrive within 300 ms after the stop.
			assertNull(pc.find(".*<Mouse>.*", 300));
		}
	}

	@Test
	public void exitAsksThenDisconnectsAndCloses() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			mMain = ControlsTest.connect(pc, "exit", SkinFiles.named("Exit"));
			// Sends both the key-down and the back press, as a real back key would.
			mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			mMain.onBackPressed();
			TestApp.idle(0);
			assertEquals(mMain.getString(R.string.dialogs_CloseApplication), TestApp.text(TestApp.dialog(), R.id.headingInfo));
			TestApp.click(TestApp.dialog(), R.id.buttonOK);
			// Waits until the PC receives the service code the app sends on exit, then expects the
			// activity to be finishing.
			pc.await("serviceCode=\"2\"");
			assertTrue(mMain.isFinishing());
		}
	}

	@Test
	public void theLanguageSettingSwitchesTheLocaleOfTheNextScreen() {
		// Stored before the start, so the first screen is created with the chosen language.
		prefs().edit().putString("languageSelect", "4").commit();
		Locale before = Locale.getDefault();
		try {
			mMain = TestApp.start(null);
			assertEquals("de", mMain.getResources().getConfiguration().locale.getLanguage());
		} finally {
			// The default locale is put back so tests that run later keep their own.
			Locale.setDefault(before);
		}
	}
}
