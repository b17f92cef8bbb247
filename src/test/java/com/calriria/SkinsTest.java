/*
 * Robolectric tests of the skin list screen and the skin menu items on the main screen. Skins are
 * written to the internal and external skin folders, the list is opened from the menu, and context
 * items are sent to the list fragment with a chosen row. Results travel by hand from each child
 * screen back through the intent that started it: file screen or detail screen to the list, then
 * the list to the main screen. Workers update the lists in the background; the tests wait for an
 * adapter, a handler message or a progress dialog to close before checking.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * All tests write into the same skin folders, and TestApp state is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
	private PGPActivity mMain;
	/**
	 * The intent that started the list, kept so the list's result can be handed to the main
	 * screen.
	 */
	private Intent mListIntent;
	private SkinListActivity mList;
	private SkinListFragment mFragment;
	/**
	 * The intent that started the latest file screen, set by fileScreen and used by
	 * finishFileScreen.
	 */
	private Intent mFileIntent;

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Skins in the app folder (Beta) and the external folder (Alpha, and DoNotShow). */
	private void writeSkins() throws Exception {
		write(new File(Folders.getInternalDataSkinFolder(), "beta"), SkinFiles.named("Beta"));
		write(new File(Folders.getExternalDataSkinFolder(), "alpha"), SkinFiles.named("Alpha"));
		// The list test below expects DoNotShow to be absent from the names shown.
		write(new File(Folders.getExternalDataSkinFolder(), "hidden"), SkinFiles.named("DoNotShow"));
	}

	private static void write(File folder, String xml) throws Exception {
		// mkdirs creates the skin folder and any missing parents.
		folder.mkdirs();
		Files.write(new File(folder, "skins.xml").toPath(), xml.getBytes("UTF-8"));
	}

	/** The main screen's menu opens the skin list; returns it once filled. */
	private void openList() {
		mMain.openOptionsMenu();
		TestApp.idle(0);
		TestApp.chooseMenuItem(R.string.n_menu_skin_list);
		mListIntent = shadowOf(mMain).getNextStartedActivity();
		mList = Robolectric.buildActivity(SkinListActivity.class, mListIntent).setup().get();
		// The fragment is looked up by its layout id in the support fragment manager.
		mFragment = (SkinListFragment) mList.getSupportFragmentManager().findFragmentById(R.id.skinListFragment);
		// A worker fills the list, so this waits until the adapter has been set.
		TestApp.waitUntil(() -> mFragment.getListAdapter() != null);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = mFragment.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) names.add(((SkinHeader) adapter.getItem(i)).mName);
		return names;
	}

	private int position(String name) {
		// Gives -1 when no shown skin has that name.
		return names().indexOf(name);
	}

	private void contextItem(int id, String skin) {
		final int position = position(skin);
		// The fragment reads the row from the menu info, so this item supplies the row position a
		// long press would give. The view is null and the id is 0.
		mFragment.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		// Lets the dialog, toast or started activity the item causes appear before the caller
		// checks.
		TestApp.idle(0);
	}

	/** Runs the file screen the list started, types or picks a name and presses OK; hands its result back. */
	private FileActivity fileScreen() {
		// Takes the activity the list started last, so the list must have started the file screen
		// just before this call.
		mFileIntent = shadowOf(mList).getNextStartedActivity();
		return Robolectric.buildActivity(FileActivity.class, mFileIntent).setup().get();
	}

	private void finishFileScreen(FileActivity files) {
		// OK is pressed only once the file list has loaded.
		TestApp.waitUntil(() -> files.getListAdapter() != null);
		files.onOKPressed(null);
		TestApp.idle(0);
		assertTrue(files.isFinishing());
		// The file screen's result returns through the intent that started it.
		shadowOf(mList).receiveResult(mFileIntent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
	}

	/** Waits, the UI thread not running, until the worker has sent the handler its refresh (message 10). */
	private static void awaitRefreshSent(Object owner, String handler) throws InterruptedException {
		// Reads the private handler field through TestApp.field.
		Handler refresh = TestApp.field(owner, handler);
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms and fails after 10 s. It returns once message 10 is queued and does
		// not run it, so callers can see the list before the refresh lands.
		while (!refresh.hasMessages(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static TreeMap<String, String> zipContents(File zip) throws Exception {
		// A TreeMap sorts entries by name, so the key order compared in the export test does not
		// depend on zip order.
		TreeMap<String, String> files = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
			// readAllBytes stops at the end of the current entry, giving each entry's text as
			// UTF-8.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) files.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
		}
		return files;
	}

	@Test
	public void theListShowsEverySourceSortedWithTheLoadedSkinMarked() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		openList();
		// Names are sorted across sources; Welcome is the built-in skin loaded at start.
		assertEquals(List.of("Alpha", "Beta", "Welcome"), names());
		ListView list = mFragment.getListView();
		View welcome = mFragment.getListAdapter().getView(2, null, list);
		// The loaded skin's name uses the selected colour, the others the normal colour.
		assertEquals(mMain.getResources().getColor(R.color.textView_text_selected), ((TextView) welcome.findViewById(R.id.skinName)).getCurrentTextColor());
		View alpha = mFragment.getListAdapter().getView(0, null, list);
		assertEquals(mMain.getResources().getColor(R.color.textView_text_normal), ((TextView) alpha.findViewById(R.id.skinName)).getCurrentTextColor());
		// Alpha comes from the external folder and shows that source's icon.
		assertEquals(R.drawable.icon_external_source, shadowOf(((android.widget.ImageView) alpha.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingASkinShowsItsDetailsAndPlayAppliesIt() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		openList();
		ListView list = mFragment.getListView();
		list.performItemClick(null, position("Beta"), 0);
		Intent detailIntent = shadowOf(mList).getNextStartedActivity();
		SkinDetailActivity detail = Robolectric.buildActivity(SkinDetailActivity.class, detailIntent).setup().get();
		assertEquals("Beta", ((TextView) detail.findViewById(R.id.skinName)).getText().toString());
		assertEquals("Beta skin", ((TextView) detail.findViewById(R.id.description)).getText().toString());

		// turned, the screen keeps one details view, also in a new process where no list item was pressed
		SkinHeader pressed = SkinListFragment.mPressedSkinListItem;
		// The static pressed item is cleared, as in a new process, then recreated. The layout must
		// still hold exactly one details view.
		SkinListFragment.mPressedSkinListItem = null;
		SkinDetailActivity turned = Robolectric.buildActivity(SkinDetailActivity.class, detailIntent).setup().recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.skinDetailLayout)).getChildCount());
		// Put back so the Play button below has its skin.
		SkinListFragment.mPressedSkinListItem = pressed;
		detail.findViewById(R.id.buttonPlay).performClick();
		shadowOf(mList).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertTrue(mList.isFinishing());
		// Play's result reaches the list, which finishes, and the list's result reaches the main
		// screen.
		shadowOf(mMain).receiveResult(mListIntent, Activity.RESULT_OK, shadowOf(mList).getResultIntent());
		TestApp.idle(20);
		// The first tab of the applied skin is "Main", the tab name every SkinFiles skin uses.
		assertEquals("Main", TestApp.surface(mMain).getActiveSkinList().get(0).getName());
		assertEquals("Beta", TestApp.surface(mMain).getActiveSkinHeader().mName);

		// still the selected skin set after a restart
		TestApp.finish();
		// After a restart the stored selection still names Beta.
		mMain = TestApp.start(null);
		assertEquals("Beta", TestApp.surface(mMain).getActiveSkinHeader().mName);
	}

	@Test
	public void anExportedSkinImportsBackWithTheAcceptedFilesOnly() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		// Two extra files in Beta's folder. The export keeps both, but the import later keeps only
		// click.wav.
		Files.write(new File(Folders.getInternalDataSkinFolder(), "beta/notes.txt").toPath(), "x".getBytes());
		Files.write(new File(Folders.getInternalDataSkinFolder(), "beta/click.wav").toPath(), "RIFF".getBytes());
		openList();

		// export asks for a file name; .pgpad is added
		contextItem(100, "Beta");
		FileActivity files = fileScreen();
		EditText name = files.findViewById(R.id.fileName);
		// The file name field starts with the skin's name.
		assertEquals("Beta", name.getText().toString());
		name.setText("");
		TestApp.waitUntil(() -> files.getListAdapter() != null);
		// An empty name is refused with a toast, and the file screen stays open.
		files.onOKPressed(null);
		TestApp.idle(0);
		assertEquals(mMain.getString(R.string.FileActivity_BadFileName), TestApp.toast());
		assertFalse(files.isFinishing());
		name.setText("beta-export");
		finishFileScreen(files);
		// ".pgpad" is added to the typed name, and the file goes in the external data folder.
		File zip = new File(Folders.getExternalDataFolder(), "beta-export.pgpad");
		// The export ends when the fragment clears its progress dialog; the zip is read only after
		// that.
		TestApp.waitUntil(() -> TestApp.field(mFragment, "mProgressDialog") == null);
		TreeMap<String, String> exported = zipContents(zip);
		// Entry names keep the skin's folder as a prefix.
		assertEquals(List.of("beta/click.wav", "beta/notes.txt", "beta/skins.xml"), new ArrayList<>(exported.keySet()));

		// move it one folder down, delete the skin, and import it from there; the lists shown
		// change only on the UI thread, when their workers are done
		File sub = new File(Folders.getExternalDataFolder(), "exports");
		sub.mkdirs();
		// Moves the export into a subfolder, so the picker has to enter that folder.
		assertTrue(zip.renameTo(new File(sub, "beta-export.pgpad")));
		contextItem(101, "Beta");
		TestApp.dialog().findViewById(R.id.buttonOK).performClick();
		awaitRefreshSent(mFragment, "mFragmentHandler");
		// The refresh is queued but not yet run, so Beta still shows until the UI thread handles
		// it.
		assertTrue(names().contains("Beta"));
		TestApp.waitUntil(() -> !names().contains("Beta"));
		mList.findViewById(R.id.buttonImport).performClick();
		FileActivity picker = fileScreen();
		TestApp.waitUntil(() -> picker.getListAdapter() != null && picker.getListAdapter().getCount() > 0);
		// Opens the "exports" row; the picker reloads its list on a worker.
		picker.getListView().performItemClick(null, fileNames(picker).indexOf("exports"), 0);
		awaitRefreshSent(picker, "mActivityHandler");
		// Same pattern: the old list is still shown until the queued refresh runs and the path
		// label ends in /exports.
		assertTrue(fileNames(picker).contains("exports"));
		TestApp.waitUntil(() -> ((TextView) picker.findViewById(R.id.path)).getText().toString().endsWith("/exports"));
		clickFile(picker, "beta-export.pgpad");
		// Choosing a file fills the name field with its name.
		assertEquals("beta-export.pgpad", ((EditText) picker.findViewById(R.id.fileName)).getText().toString());
		finishFileScreen(picker);
		awaitRefreshSent(mFragment, "mFragmentHandler");
		// Until the import's refresh runs, Beta is still missing; it appears once the progress
		// dialog has closed.
		assertFalse(names().contains("Beta"));
		TestApp.waitUntil(() -> TestApp.field(mFragment, "mProgressDialog") == null);
		assertTrue(names().contains("Beta"));
		File imported = new File(Folders.getInternalDataSkinFolder(), "beta");
		// skins.xml comes back byte for byte as exported.
		assertEquals(exported.get("beta/skins.xml"), new String(Files.readAllBytes(new File(imported, "skins.xml").toPath()), "UTF-8"));
		assertTrue(new File(imported, "click.wav").exists());
		assertFalse(new File(imported, "notes.txt").exists());
	}

	private static List<String> fileNames(FileActivity files) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getListAdapter().getCount(); i++) names.add(((FileActivity.FileItem) files.getListAdapter().getItem(i)).mName);
		return names;
	}

	/**
	 * Builds each row and matches on text containing the name, so a longer label that includes it
	 * also matches. The row, its position and the position as id go to the click; no match fails
	 * the test.
	 */
	private static void clickFile(FileActivity files, String name) {
		ListAdapter adapter = files.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, files.getListView());
			if (((TextView) row.findViewById(R.id.name)).getText().toString().contains(name)) {
				files.getListView().performItemClick(row, i, i);
				TestApp.idle(0);
				return;
			}
		}
		throw new AssertionError("no file " + name);
	}

	@Test
	public void deleteRemovesASkinAndRefusesBuiltInAndLoadedOnes() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		openList();
		contextItem(101, "Welcome");
		// Welcome ships inside the app, so deleting it is refused with a toast.
		assertEquals(mMain.getString(R.string.SkinListFragment_DeleteAssets), TestApp.toast());
		contextItem(101, "Alpha");
		TestApp.click(TestApp.dialog(), R.id.buttonOK);
		TestApp.waitUntil(() -> !names().contains("Alpha"));
		// A confirmed delete removes Alpha's folder from disk as well as from the list.
		assertFalse(new File(Folders.getExternalDataSkinFolder(), "alpha").exists());

		// the loaded skin can't be deleted
		TestApp.finish();
		// The stored skin source and path point at Beta's folder before the restart, so the new
		// main screen loads Beta.
		PreferenceManager.getDefaultSharedPreferences(mMain).edit().putInt("skinSetSource", 1)
				.putString("skinSetPath", new File(Folders.getInternalDataSkinFolder(), "beta").getPath()).commit();
		mMain = TestApp.start(null);
		openList();
		contextItem(101, "Beta");
		assertEquals(mMain.getString(R.string.SkinListFragment_DeleteActiveSkin), TestApp.toast());
		// Deleting the loaded skin is refused, and its folder stays.
		assertTrue(new File(Folders.getInternalDataSkinFolder(), "beta").exists());
	}

	@Test
	public void duplicateCopiesASkinIntoTheChosenFolder() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		openList();
		contextItem(104, "Welcome");
		SkinSaveAsDlg dialog = TestApp.dialog();
		assertEquals(mMain.getString(R.string.SkinSaveAsDlg_Title_Duplicate), TestApp.text(dialog, R.id.title));
		((EditText) dialog.findViewById(R.id.editFolderName)).setText("welcome2");
		// The copy is sent to the external folder; it must equal the Welcome asset file.
		TestApp.click(dialog, R.id.external);
		TestApp.click(dialog, R.id.buttonOK);
		File copy = new File(Folders.getExternalDataSkinFolder(), "welcome2/skins.xml");
		TestApp.waitUntil(copy::exists);
		assertEquals(new String(mMain.getAssets().open("skins/Welcome/skins.xml").readAllBytes(), "UTF-8"),
				new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

		contextItem(104, "Beta");
		dialog = TestApp.dialog();
		((EditText) dialog.findViewById(R.id.editFolderName)).setText("beta2");
		// Without choosing external, the copy of Beta is expected in the internal skin folder.
		TestApp.click(dialog, R.id.buttonOK);
		TestApp.waitUntil(new File(Folders.getInternalDataSkinFolder(), "beta2/skins.xml")::exists);
	}

	@Test
	public void editXmlHandsTheFileToAnEditor() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		openList();
		contextItem(102, "Alpha");
		Intent edit = shadowOf(mList).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("file://" + Folders.getExternalDataSkinFolder() + "/alpha/skins.xml", edit.getDataString());
	}

	@Test
	public void saveWritesTheEditedActionsAndSaveAsCopiesAndApplies() throws Exception {
		mMain = TestApp.start(null);
		writeSkins();
		// a built-in skin is refused
		TestApp.<ActionEngine>field(mMain, "mActionEngine").setDeveloperMode(true);
		TestApp.press(mMain, ConnectionTest.MENU_X, ConnectionTest.TOP_ROW_Y);
		TestApp.chooseMenuItem(R.string.n_menu_save);
		// Saving the built-in skin is refused with a toast.
		assertEquals(mMain.getString(R.string.PGPActivity_OriginalSkinCannotBeChanged), TestApp.toast());

		// save as: a bad version code, then a copy in the app folder that is applied
		TestApp.press(mMain, ConnectionTest.MENU_X, ConnectionTest.TOP_ROW_Y);
		TestApp.chooseMenuItem(R.string.n_menu_save_as);
		SkinSaveAsDlg dialog = TestApp.dialog();
		((EditText) dialog.findViewById(R.id.editVersionCode)).setText("x");
		TestApp.click(dialog, R.id.buttonOK);
		// A version code that is not a number is refused, and the dialog stays open for the fields
		// set next.
		assertEquals(mMain.getString(R.string.SkinSaveAsDlg_BadVersionCode), TestApp.toast());
		((EditText) dialog.findViewById(R.id.editVersionCode)).setText("2");
		((EditText) dialog.findViewById(R.id.editName)).setText("Mine");
		((EditText) dialog.findViewById(R.id.editFolderName)).setText("mine");
		TestApp.click(dialog, R.id.buttonOK);
		File mine = new File(Folders.getInternalDataSkinFolder(), "mine");
		// Save As finishes when the progress dialog clears; the copy is then the active skin, with
		// its name and version code.
		TestApp.waitUntil(() -> TestApp.field(mMain, "mProgressDialog") == null);
		assertEquals("Mine", TestApp.surface(mMain).getActiveSkinHeader().mName);
		assertEquals(2, TestApp.surface(mMain).getActiveSkinHeader().mVersionCode);

		// an edited action is saved into the loaded skin, keeping skins.xml.old
		ObjectPolygon space = (ObjectPolygon) TestApp.surface(mMain).getActiveSkinList().get(0).mObjects.get(4);
		// Object 4 of the first tab is cast to a polygon, and the key of its first pressed command
		// is changed in memory.
		space.mAction[0].mCommands.get(0).mKeyDown = 0x42;
		TestApp.press(mMain, ConnectionTest.MENU_X, ConnectionTest.TOP_ROW_Y);
		TestApp.chooseMenuItem(R.string.n_menu_save);
		TestApp.waitUntil(() -> TestApp.field(mMain, "mProgressDialog") == null);
		// Saving keeps the previous file as skins.xml.old; the new one holds the changed key and
		// the name.
		assertTrue(new File(mine, "skins.xml.old").exists());
		String saved = new String(Files.readAllBytes(new File(mine, "skins.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("keyDown=\"vk_b\""));
		assertTrue(saved.contains("name=\"Mine\""));

		// a skins.xml that can't be written is told
		new File(mine, "skins_temp.xml").mkdir();
		TestApp.press(mMain, ConnectionTest.MENU_X, ConnectionTest.TOP_ROW_Y);
		TestApp.chooseMenuItem(R.string.n_menu_save);
		TestApp.waitUntil(() -> TestApp.field(mMain, "mProgressDialog") == null);
		assertEquals(mMain.getString(R.string.PGPActivity_FileExportError), TestApp.toast());
	}
}
