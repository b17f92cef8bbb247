/*
 * Robolectric tests of developer mode and the control editor. switchDeveloperMode toggles the mode
 * through the options menu and its confirm dialog, so calling it twice switches it back.
 * openEditor presses a control, checks that this started EditActionActivity, and builds that
 * activity from the captured intent, since Robolectric records started activities without running
 * them. Edits reach the main screen only when a test hands the editor's result to the main
 * activity with receiveResult. space reads the object the tests check after editing the control at
 * SPACE_X, SPACE_Y.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeveloperTest {
	/**
	 * ConnectionTest's fractions locate the menu button and the top row.
	 */
	private static final float MENU_X = ConnectionTest.MENU_X, TOP_Y = ConnectionTest.TOP_ROW_Y;

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Developer mode switched with the menu item and its question. */
	private static void switchDeveloperMode(PGPActivity activity) {
		// idle(0) runs the work openOptionsMenu posts before an item is chosen.
		activity.openOptionsMenu();
		TestApp.idle(0);
		TestApp.chooseMenuItem(R.string.n_menu_developer_mode);
		TestApp.click(TestApp.dialog(), R.id.buttonOK);
	}

	/** Releasing a control at the point opens the editor on it. */
	private static EditActionActivity openEditor(PGPActivity activity, float x, float y) {
		TestApp.press(activity, x, y);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActionActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the editor's views exist when it is returned.
		return Robolectric.buildActivity(EditActionActivity.class, intent).setup().get();
	}

	/** Picks the key on the editor's key-down button, applying nothing. */
	private static void chooseKey(EditActionActivity editor, String key) {
		editor.findViewById(R.id.keyDownButton).performClick();
		// The list item index is the key's position in XMLDecode.ALL_KEYS; a name not in it gives
		// -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(XMLDecode.ALL_KEYS).indexOf(key));
	}

	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	private static ObjectPolygon space(PGPActivity activity) {
		// Index 4 of the first active skin's objects; the cast fails if that skin's order changes.
		return (ObjectPolygon) TestApp.surface(activity).getActiveSkinList().get(0).mObjects.get(4);
	}

	@Test
	public void developerModeClosesTheConnectionRefusesConnectingAndShowsItsMenu() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			ConnectionTest.storeConnection(BroadcastEngine.UDP, TestPC.PC_IP);
			PGPActivity activity = TestApp.start(null);
			TestApp.press(activity, ConnectionTest.CONNECT_X, TOP_Y);
			TestApp.click(TestApp.dialog(), R.id.buttonConnect);
			pc.await("serviceCode=\"1\"");

			switchDeveloperMode(activity);
			// Turning developer mode on closes the link, seen as serviceCode 2 at the server.
			pc.await("serviceCode=\"2\"");
			assertTrue(TestApp.actionEngine(activity).isDeveloperMode());
			// Connecting is refused in developer mode with a toast, and the status stays
			// NOT_CONNECTED.
			TestApp.press(activity, ConnectionTest.CONNECT_X, TOP_Y);
			assertEquals(activity.getString(R.string.PGPActivity_DeveloperModeOnConnection), TestApp.toast());
			assertEquals(BroadcastEngine.NOT_CONNECTED, TestApp.actionEngine(activity).getStatus());

			activity.openOptionsMenu();
			TestApp.idle(0);
			// In developer mode the options menu offers Save as, which opens SkinSaveAsDlg.
			TestApp.chooseMenuItem(R.string.n_menu_save_as);
			assertTrue(TestApp.dialog() instanceof SkinSaveAsDlg);
			TestApp.dialog().dismiss();
			switchDeveloperMode(activity);
			assertFalse(TestApp.actionEngine(activity).isDeveloperMode());
		}
	}

	@Test
	public void developerModeIsRefusedUnlessTheLoadedSkinIsTheSelectedOne() {
		// The selected skin is a data path that does not exist, so the loaded skin differs from
		// the selected one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("skinSetSource", SkinTab.SOURCE_PATH_DATA).putString("skinSetPath", "/no/such/skin").commit();
		PGPActivity activity = TestApp.start(null);
		activity.openOptionsMenu();
		TestApp.idle(0);
		TestApp.chooseMenuItem(R.string.n_menu_developer_mode);
		// The mode is refused with the skin-reading error toast.
		assertEquals(activity.getString(R.string.PGPActivity_ErrorWhenReadingSkin), TestApp.toast());
		assertFalse(TestApp.actionEngine(activity).isDeveloperMode());
	}

	@Test
	public void theEditorChangesACommandAndTheMainScreenUsesItAtOnce() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			ConnectionTest.storeConnection(BroadcastEngine.UDP, TestPC.PC_IP);
			PGPActivity activity = TestApp.start(null);
			switchDeveloperMode(activity);
			EditActionActivity editor = openEditor(activity, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
			assertEquals("space", text(editor, R.id.tagText));

			ListView commands = editor.getListView();
			// Row 0 is the first pressed command, whose key button shows vk_space_bar.
			commands.performItemClick(null, 0, 0);
			assertEquals("vk_space_bar", text(editor, R.id.keyDownButton));
			chooseKey(editor, "vk_b");
			((android.widget.CheckBox) editor.findViewById(R.id.pulse)).setChecked(true);
			((EditText) editor.findViewById(R.id.pulseInterval)).setText("200");
			((EditText) editor.findViewById(R.id.editVibrateTime)).setText("30");
			// Apply stores vk_b with a 200 ms pulse interval and 30 ms vibration.
			editor.onApplyChangesPressed(null);

			// a new command, then deleted again with its question
			editor.onNewCommandButtonPressed(null);
			assertEquals(2, commands.getAdapter().getCount());
			// A RoboMenuItem with id 10000 and menu info for row 1 is handed in as the context
			// menu choice; the count drops to 1 only after OK in the question dialog.
			editor.onContextItemSelected(new RoboMenuItem(10000) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
				}
			});
			TestApp.click(TestApp.dialog(), R.id.buttonOK);
			assertEquals(1, commands.getAdapter().getCount());

			// tilt control with its settings dialog
			editor.findViewById(R.id.attitudeControl).performClick();
			AttitudeControlSettingsDlg tilt = TestApp.dialog();
			// OK with no direction chosen is refused with a toast.
			TestApp.click(tilt, R.id.buttonOK);
			assertEquals(editor.getString(R.string.AttitudeControlSetDlg_NoDirection), TestApp.toast());
			TestApp.click(tilt, R.id.rollLeft);
			((SeekBar) tilt.findViewById(R.id.seekbarThreshold)).setProgress(19);
			// Progress 19 becomes threshold 0.2, that is (19 + 1) / 100; a valid OK closes the
			// dialog.
			TestApp.click(tilt, R.id.buttonOK);
			assertFalse(tilt.isShowing());

			editor.onOKPressed(null);
			// The editor's result is handed to the main activity by hand, after which the space
			// polygon shows the change.
			shadowOf(activity).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
			ObjectPolygon space = space(activity);
			// Roll left is stored as direction 1.
			assertEquals(1, space.mAttitudeControl.mDirection);
			assertEquals(0.2f, space.mAttitudeControl.mAttitudeThr, 0.001);

			switchDeveloperMode(activity);
			TestApp.press(activity, ConnectionTest.CONNECT_X, TOP_Y);
			TestApp.click(TestApp.dialog(), R.id.buttonConnect);
			pc.await("serviceCode=\"1\"");
			TestApp.touch(activity, android.view.MotionEvent.ACTION_DOWN, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
			// After leaving developer mode and connecting, the control sends code 66, 0x42 for
			// vk_b, and the 200 ms pulse shows as pressedTime 100 and releasedTime 100.
			pc.await("<Key code=\"66\" pressedTime=\"100\" releasedTime=\"100\" />");
			TestApp.touch(activity, android.view.MotionEvent.ACTION_UP, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
			pc.await("<Keyboard />");
		}
	}

	@Test
	public void theTiltSettingsDialogRefusesBadPulseTimes() {
		PGPActivity activity = TestApp.start(null);
		switchDeveloperMode(activity);
		EditActionActivity editor = openEditor(activity, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
		editor.findViewById(R.id.attitudeControl).performClick();
		AttitudeControlSettingsDlg tilt = TestApp.dialog();
		TestApp.click(tilt, R.id.pitchFront);
		TestApp.click(tilt, R.id.constantInterval);
		((android.widget.CheckBox) tilt.findViewById(R.id.useDefault)).setChecked(false);
		((EditText) tilt.findViewById(R.id.minTime)).setText("60");
		((EditText) tilt.findViewById(R.id.interval)).setText("100");
		// With constant interval, minimum time 60 and interval 100 are refused with the bad value
		// toast, and the dialog stays open.
		TestApp.click(tilt, R.id.buttonOK);
		assertEquals(editor.getString(R.string.AttitudeControlSetDlg_BadValue), TestApp.toast());
		assertTrue(tilt.isShowing());

		// the highest threshold, 99 %, is still there when the dialog opens again
		TestApp.click(tilt, R.id.noPulseControl);
		((SeekBar) tilt.findViewById(R.id.seekbarThreshold)).setProgress(98);
		// Progress 98 is shown as 99 when the dialog opens again.
		TestApp.click(tilt, R.id.buttonOK);
		editor.onAttitudeControllingClick(null);
		assertEquals("99", TestApp.text(TestApp.dialog(), R.id.textViewThreshold));
	}

	@Test
	public void theEditorKeepsUnappliedEditsAndPairsOnlyCommandsWithAKey() {
		PGPActivity activity = TestApp.start(null);
		switchDeveloperMode(activity);
		EditActionActivity editor = openEditor(activity, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
		ObjectPolygon polygon = TestApp.field(editor, "mPolygon");
		// a released command with no key
		editor.onActionUpClick(null);
		// onActionUpClick switched to the released action, mAction[1], so the new command there
		// has no key; onActionDownClick returns to mAction[0].
		editor.onNewCommandButtonPressed(null);
		Action.Command empty = polygon.mAction[1].mCommands.get(polygon.mAction[1].mCommands.size() - 1);
		editor.onActionDownClick(null);

		editor.getListView().performItemClick(null, 0, 0);
		// vk_b is chosen but not applied; adding a command must keep it, so mKeyDown reads 0x42.
		chooseKey(editor, "vk_b");
		editor.onNewCommandButtonPressed(null);
		assertEquals(0x42, polygon.mAction[0].mCommands.get(0).mKeyDown);
		// the new command's first key changes no released command
		chooseKey(editor, "vk_c");
		// Choosing vk_c and applying affects only the new pressed command, so the released
		// command's mKeyUp stays 0.
		editor.onApplyChangesPressed(null);
		assertEquals(0, empty.mKeyUp);

		// a polygon read alone keeps its appearance and takes its actions
		ObjectPolygon alone = new ObjectPolygon(activity, activity);
		// decodeSinglePolygon returns true for a polygon with one idle appearance and a pressed
		// action, and its vk_a command reads back as 0x41.
		assertTrue(new XMLDecode().decodeSinglePolygon("<Polygon clickable=\"true\" coordinates=\"0,0 9,0 9,9\"><Appearance state=\"idle\">"
				+ "<Shape color=\"grey\"/></Appearance><Action type=\"pressedAction\"><Command keyDown=\"vk_a\"/></Action></Polygon>", alone));
		assertEquals(0x41, alone.mAction[0].mCommands.get(0).mKeyDown);
	}

	@Test
	public void aCancelledEditChangesNothing() {
		PGPActivity activity = TestApp.start(null);
		switchDeveloperMode(activity);
		EditActionActivity editor = openEditor(activity, ConnectionTest.SPACE_X, ConnectionTest.SPACE_Y);
		editor.getListView().performItemClick(null, 0, 0);
		chooseKey(editor, "vk_b");
		editor.onCancelPressed(null);
		// RESULT_CANCELED is passed on, and the space polygon keeps its earlier 0x20.
		shadowOf(activity).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, shadowOf(editor).getResultIntent());
		assertEquals(0x20, space(activity).mAction[0].mCommands.get(0).mKeyDown);
	}

	@Test
	public void anUntaggedControlThatTakesNoTouchesOpensInTheEditor() throws Exception {
		PGPActivity activity = TestApp.start(TestApp.skin("plain", SkinFiles.PLAIN_CONTROL));
		switchDeveloperMode(activity);
		// The editor opens for an untagged control that is not clickable, and does not finish
		// itself.
		EditActionActivity editor = openEditor(activity, 0.5f, 0.5f);
		assertFalse(editor.isFinishing());
		assertFalse(((android.widget.CheckBox) editor.findViewById(R.id.isClickable)).isChecked());
	}
}
