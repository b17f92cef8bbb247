/*
 * Robolectric tests of how the app links to a PC: UDP and TCP connects through the skin's connect
 * dialog, Wi-Fi search, pings and a lost server, Bluetooth to a paired device, keys sent with no
 * connection, input errors in the dialog, the ping average and header time parsing. Most tests
 * open a TestPC in try-with-resources, so it is closed even when an assertion throws. They drive
 * the UI through TestApp with positions given as fractions of the skin, and block on pc.await
 * until the server has received a message containing the expected text. storeConnection is also
 * called by ControlsTest and DeveloperTest.
 */
package com.calriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	// Welcome's buttons, as fractions of its design (y up)
	static final float MENU_X = 0.1875f, CONNECT_X = 0.5f, TOP_ROW_Y = 0.72f, SPACE_X = 0.5f, SPACE_Y = 0.3f;

	@After
	public void tearDown() {
		// JUnit runs this after every test, passing or failing, so TestApp.finish is reached even
		// when an assertion throws.
		TestApp.finish();
	}

	/** The connection settings the connect dialog and the app read, pointing at the PC server stand-in. */
	static void storeConnection(int type, String ip) {
		// commit writes synchronously, so the values are stored before this method returns. A test
		// that never calls this starts without these keys.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(BroadcastEngine.CONNECTION_TYPE_KEY, type).putString(BroadcastEngine.INTERNET_IP_KEY, ip)
				.putInt(BroadcastEngine.UDP_PORT_KEY, 10112).putInt(BroadcastEngine.TCPIP_PORT_KEY, 10111)
				.putString("connectionTestingIPAddress", TestApp.PHONE_IP).putString("searchIPAddress", TestPC.PC_IP).commit();
	}

	/** Opens the connect dialog with the skin's connect button. */
	private static ConnectSetupDlg openConnectDialog(PGPActivity activity) {
		// CONNECT_X and TOP_ROW_Y are fractions of the skin with y counted up, not pixels.
		TestApp.press(activity, CONNECT_X, TOP_ROW_Y);
		return TestApp.dialog();
	}

	@Test
	public void udpConnectSendsConnectKeysAndDisconnect() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			PGPActivity activity = TestApp.start(null);
			// Typing PC_IP and UDP_PORT into the fields sets the address here, so this test needs
			// no storeConnection.
			ConnectSetupDlg dialog = openConnectDialog(activity);
			((EditText) dialog.findViewById(R.id.IPAddress)).setText(TestPC.PC_IP);
			((EditText) dialog.findViewById(R.id.portUDP)).setText(TestPC.UDP_PORT);
			TestApp.click(dialog, R.id.buttonConnect);
			// The server must see the serviceCode 1 message before the status is checked, so the
			// CONNECTED assertion follows the connect instead of racing it.
			pc.await("serviceCode=\"1\"");
			assertEquals(BroadcastEngine.CONNECTED, TestApp.actionEngine(activity).getStatus());

			// Down and up are sent as separate touches: the down yields the Key message for code
			// 32 and the up the empty Keyboard message.
			TestApp.touch(activity, android.view.MotionEvent.ACTION_DOWN, SPACE_X, SPACE_Y);
			pc.await("<Key code=\"32\" />");
			TestApp.touch(activity, android.view.MotionEvent.ACTION_UP, SPACE_X, SPACE_Y);
			pc.await("<Keyboard />");

			// Disconnecting goes through the skin's menu button, the menu item and its confirm
			// dialog, and the server then receives serviceCode 2.
			TestApp.press(activity, MENU_X, TOP_ROW_Y);
			TestApp.chooseMenuItem(R.string.n_menu_disconnect);
			TestApp.click(TestApp.dialog(), R.id.buttonOK);
			pc.await("serviceCode=\"2\"");
			// The status is polled rather than asserted at once, since it may reach NOT_CONNECTED
			// only after the serviceCode 2 message has left.
			TestApp.waitUntil(() -> TestApp.actionEngine(activity).getStatus() == BroadcastEngine.NOT_CONNECTED);
		}
	}

	@Test
	public void searchFindsTheServerAndFillsItsAddress() throws Exception {
		try (TestPC pc = new TestPC("Jiří-PC")) {
			// With an empty stored address, the field can only equal PC_IP once the search has
			// written it.
			storeConnection(BroadcastEngine.UDP, "");
			ConnectSetupDlg dialog = openConnectDialog(TestApp.start(null));
			TestApp.click(dialog, R.id.buttonSearchWiFi);
			pc.await("serviceCode=\"4\"");
			TestApp.waitUntil(() -> TestApp.text(dialog, R.id.IPAddress).equals(TestPC.PC_IP));
			// The toast must begin with the server's name and a space; the non-ASCII name checks
			// that it arrives intact.
			assertTrue(TestApp.toast().startsWith("Jiří-PC "));
		}
	}

	@Test
	public void pingsComeBackAndALostServerDropsTheLink() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			storeConnection(BroadcastEngine.UDP, TestPC.PC_IP);
			PGPActivity activity = TestApp.start(null);
			ActionEngine engine = TestApp.actionEngine(activity);
			TestApp.click(openConnectDialog(activity), R.id.buttonConnect);
			// After the serviceCode 3 message, the received-message count shows at least one reply
			// has come back.
			pc.await("serviceCode=\"3\"");
			TestApp.waitUntil(() -> engine.getTotalReceivedServicedMessages() > 0);
			// The test treats Float.MAX_VALUE as the no-ping value; a delta of 0 makes the
			// comparison exact.
			assertNotEquals(Float.MAX_VALUE, engine.getAvePing(), 0);

			TestApp.press(activity, MENU_X, TOP_ROW_Y);
			TestApp.chooseMenuItem(R.string.n_menu_settings);
			// Robolectric records the settings activity instead of running it, so its result is
			// faked with the ABOUT_DLG action.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
					new Intent().putExtra("action", EditPreferencesActivity.ABOUT_DLG));
			// idle(0) runs the work the result posted, so the about dialog is showing before its
			// text is read.
			TestApp.idle(0);
			assertTrue(TestApp.text(TestApp.dialog(), R.id.aveResponse).contains("ms"));
			// After the server stops, the wait covers however long the app takes to give up the
			// link.
			pc.stop();
			TestApp.waitUntil(() -> engine.getStatus() == BroadcastEngine.NOT_CONNECTED);
			assertEquals(activity.getString(R.string.BroadcastEngine_ConnectionWasLost), TestApp.text(TestApp.dialog(), R.id.message));
		}
	}

	@Test
	public void tcpMessagesGoOverTheStreamAndPingsOverUdp() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			storeConnection(BroadcastEngine.TCP_IP, TestPC.PC_IP);
			PGPActivity activity = TestApp.start(null);
			TestApp.click(openConnectDialog(activity), R.id.buttonConnect);
			// pc.await returns the received line, and a "TCP " prefix marks one that came over the
			// stream rather than UDP.
			assertTrue(pc.await("serviceCode=\"1\"").startsWith("TCP "));
			TestApp.press(activity, SPACE_X, SPACE_Y);
			assertTrue(pc.await("<Key code=\"32\" />").startsWith("TCP "));
			// Replies are still counted with TCP chosen, which the test name ascribes to pings
			// going over UDP.
			TestApp.waitUntil(() -> TestApp.actionEngine(activity).getTotalReceivedServicedMessages() > 0);
		}
	}

	@Test
	public void bluetoothConnectsToThePairedPcChosenInTheList() throws Exception {
		// The shadow adapter is switched on and given one bonded device, so the device list has a
		// single row.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice pcDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(pcDevice).setName("MY-PC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(pcDevice));

		PGPActivity activity = TestApp.start(null);
		ConnectSetupDlg dialog = openConnectDialog(activity);
		TestApp.click(dialog, R.id.bluetoothButton);
		// Clicking the device name opens a MessageDlg list; waitUntil covers it appearing only
		// after posted work runs.
		TestApp.click(dialog, R.id.deviceName);
		TestApp.waitUntil(() -> TestApp.dialog() instanceof MessageDlg);
		MessageDlg list = TestApp.dialog();
		android.widget.ListView devices = list.findViewById(R.id.List);
		// performItemClick needs the row view, so the adapter builds row 0, the single bonded
		// device.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		TestApp.idle(0);
		assertEquals("MY-PC", TestApp.text(dialog, R.id.deviceName));
		TestApp.click(dialog, R.id.buttonConnect);
		TestApp.waitUntil(() -> TestApp.actionEngine(activity).getStatus() == BroadcastEngine.CONNECTED);

		// The socket is read from the engine's private field by reflection, so renaming
		// mBluetoothSocket breaks this test.
		BluetoothSocket socket = TestApp.field(TestApp.actionEngine(activity).getBroadcastEngine(), "mBluetoothSocket");
		// The shadow's output stream sink is an InputStream of the bytes the app has written to
		// the socket.
		InputStream pcSide = shadowOf(socket).getOutputStreamSink();
		StringBuilder received = new StringBuilder();
		TestApp.press(activity, SPACE_X, SPACE_Y);
		TestApp.waitUntil(() -> {
			// Each byte becomes one char, which reads ASCII message text correctly; a read error
			// fails the test through AssertionError.
			try {
				while (pcSide.available() > 0) received.append((char) pcSide.read());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The key text must come after at least one character, and the serviceCode 1 message
			// is checked afterwards on the same bytes.
			return received.indexOf("<Key code=\"32\" />") > 0;
		});
		assertTrue(received.indexOf("serviceCode=\"1\"") > 0);
	}

	@Test
	public void anUnpairedPcEndsNotConnectedWithTheBluetoothError() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Only a stored device name is set and no bonded devices, so the name cannot be matched.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(BroadcastEngine.BLUETOOTH_NAME_KEY, "OLD-PC").commit();
		PGPActivity activity = TestApp.start(null);
		ActionEngine engine = TestApp.actionEngine(activity);
		// connectBluetooth is called on the engine directly, without the dialog.
		engine.connectBluetooth(false);
		// Both conditions are awaited together, since the error dialog and the status change need
		// not arrive at once.
		TestApp.waitUntil(() -> engine.getStatus() == BroadcastEngine.NOT_CONNECTED && TestApp.dialog() instanceof MessageDlg);
		assertTrue(TestApp.text(TestApp.dialog(), R.id.message).startsWith(activity.getString(R.string.BroadcastEngine_ConnectionErrorMessageBT)));
	}

	@Test
	public void aTabSendingWithoutConnectionSendsItsKeysToTheStoredAddress() throws Exception {
		try (TestPC pc = new TestPC("Test-PC")) {
			storeConnection(BroadcastEngine.UDP, TestPC.PC_IP);
			// The KEY_WITHOUT_CONNECTION skin sends keys with no connection opened; the press
			// lands on the middle of the screen.
			PGPActivity activity = TestApp.start(TestApp.skin("free", SkinFiles.KEY_WITHOUT_CONNECTION));
			TestApp.press(activity, 0.5f, 0.5f);
			// The key arrives in a message marked serviceCode 5, and the status afterwards shows
			// no link was opened.
			assertTrue(pc.await("<Key code=\"65\" />").contains("serviceCode=\"5\""));
			assertEquals(BroadcastEngine.NOT_CONNECTED, TestApp.actionEngine(activity).getStatus());
		}
	}

	@Test
	public void typedMistakesShowTheirMessageAndConnectNothing() {
		PGPActivity activity = TestApp.start(null);
		ConnectSetupDlg dialog = openConnectDialog(activity);
		((EditText) dialog.findViewById(R.id.IPAddress)).setText("198.51.100.300");
		// The last number, 300, is outside 0 to 255, so the address is refused with the bad
		// address toast.
		TestApp.click(dialog, R.id.buttonConnect);
		assertEquals(activity.getString(R.string.connectionSetupDlg_BadIPAddress), TestApp.toast());

		((EditText) dialog.findViewById(R.id.IPAddress)).setText(TestPC.PC_IP);
		((EditText) dialog.findViewById(R.id.portUDP)).setText("1024");
		// Port 1024 with a valid address gives the bad port message followed by 2048.
		TestApp.click(dialog, R.id.buttonConnect);
		assertEquals(activity.getString(R.string.connectionSetupDlg_BadPort) + " 2048", TestApp.toast());
		assertEquals(BroadcastEngine.NOT_CONNECTED, TestApp.actionEngine(activity).getStatus());

		// an emptied UDP field stands for the UDP default port
		((EditText) dialog.findViewById(R.id.portUDP)).setText("");
		TestApp.click(dialog, R.id.buttonCancel);
		// getInt falls back to 0 here, so reading 10112 means that port was stored even though
		// Cancel was clicked.
		assertEquals(10112, PreferenceManager.getDefaultSharedPreferences(activity).getInt(BroadcastEngine.UDP_PORT_KEY, 0));
	}

	@Test
	public void pingAveragesStartAfreshAfterAReconnect() {
		ConnectionTesting testing = new ConnectionTesting();
		for (int i = 0; i < 4; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
			// The clock advances 1000 ms per round and each header is stamped 80 ms before it, so
			// every sample is 80 ms.
			testing.onReceiveMessage("<Header time=\"" + (SystemClock.elapsedRealtime() - 80) + "\"/>");
		}
		assertEquals(80, testing.getAvePing(), 0.01);
		// After reset one 10 ms sample must give 10; had the four 80 ms samples stayed, the mean
		// would be (4 × 80 + 10) / 5 = 66.
		testing.reset();
		testing.onReceiveMessage("<Header time=\"" + (SystemClock.elapsedRealtime() - 10) + "\"/>");
		assertEquals(10, testing.getAvePing(), 0.01);
	}

	@Test
	public void sendTimesPastTheIntRangeAreRead() {
		// 3000000000 is above Integer.MAX_VALUE, 2147483647, so the time must be read as a long.
		assertEquals(3000000000L, ActionEngine.getSendReceiveTime("<Header time=\"3000000000\"/>"));
	}
}
