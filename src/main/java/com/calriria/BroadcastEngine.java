package com.calriria;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Sends UI action messages to the connected server over TCP/IP, Bluetooth or UDP.
 * 
 */
public class BroadcastEngine {

	public interface OnPCInfoListener {
		void info(PCInfo info);
	}

	public static final int TCP_IP = 0;
	public static final int BLUETOOTH = 1;
	public static final int UDP = 2;
	public static final String CONNECTION_TYPE_KEY = "brodacast_connection_type";
	public static final String INTERNET_IP_KEY = "brodacast_internet_ip";
	public static final String TCPIP_PORT_KEY = "brodacast_internet_port_tcpip";
	public static final String UDP_PORT_KEY = "brodacast_internet_port_udp";
	public static final String BLUETOOTH_NAME_KEY = "brodacast_bluetooth_name";
	public static final int SOCKET_TIMEOUT = 2000;
	private static final UUID DEFAULT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int BT_ACTIVITY_NO_ACTION = 0;
	public static final int BT_ACTIVITY_CONNECT = 1;

	public static final int NOT_CONNECTED = 0;
	public static final int CONNECTED = 1;
	public static final int CONNECTING = 2;

	private int mBTFinishActivityAction = BT_ACTIVITY_NO_ACTION; // no action after activity finish

	private static int mConnectSoundID = R.raw.ting_twice;
	private static int mDisconnectSoundID = R.raw.ting_once;

	private static boolean mRequestSendHeaderBack = true;
	private static boolean mDisconnectWhenTimeout = true;
	private static int mConnectDisconnectSound  = 0;

	public static void loadPreferences(SharedPreferences preferences) {
		mDisconnectWhenTimeout = preferences.getBoolean("enableConnectionTesting", true);

		// Throws NumberFormatException on a non-numeric stored value. Any value other than 1 or 2,
		// including the default "0", sets both sound IDs to -1.
		mConnectDisconnectSound = Integer.valueOf(preferences.getString("connectDisconnectSet", "0"));

		switch (mConnectDisconnectSound) {
		case 1:
			mConnectSoundID = R.raw.ting_twice;
			mDisconnectSoundID = R.raw.ting_once;
			break;
		case 2:
			mConnectSoundID = R.raw.connect;
			mDisconnectSoundID = R.raw.disconnect;
			break;
		default:
			mConnectSoundID = -1;
			mDisconnectSoundID = -1;
			break;
		}
	}

	public static boolean getRequestSendHeaderBack() {
		return mRequestSendHeaderBack;
	}
	
	private int mConnectionType = UDP;
	private int mStatus = NOT_CONNECTED;
	private long mDeviceID = 0; // create time
	private String mIPAddressForSendBack = "";
	private String mPortForSendBack = "";

	// TCP/IP
	private Socket mInternetSocket = null;
	private DataOutputStream mOutStream = null;

	// UDP
	private DatagramSocket mUDPSocket = null;
	private InetAddress mUDPAddress = null;
	private int mUDPPort = 0;
	private boolean mPlayConnectionSound = false;            // wait for first message in server mode (used to connect and disconnect)
	private boolean mServerListen = false;                   // set on if waiting for new first message
	private DatagramSocket mUDPListenSocket = null;          // for UDP

	// detects lost connection by service messages
	private ConnectionTesting mConnectionTesting = new ConnectionTesting();
	
	// Bluetooth
	private BluetoothSocket mBluetoothSocket = null;
	private DataOutputStream mBluetoothOutStream = null;


	private Context mMainContext = null;    // need in connect/disconnect

	// Used to display dialogs
	private Handler mActivityHandler = null;

	/**
	 * Create instance with the activity context and handler.
	 * 
	 */
	public BroadcastEngine(Context mainContext, Handler handler) {
		// number for every new instance of BroadcastEngine
		// used to differenciate different controllers that connect to one server
		mDeviceID = SystemClock.elapsedRealtime();

		setMainVariables(mainContext, handler);
	}

	/**
	 * Set variables from main activity (Can be changed after activity recreation)
	 * 
	 * @param mainContext
	 * @param handler
	 */
	public void setMainVariables(Context mainContext, Handler handler) {
		mMainContext = mainContext;
		mActivityHandler = handler;
	}

	/**
	 * Get connection status
	 * 
	 * @return
	 */
	public int getStatus() {
		return mStatus;
	}


	/**
	 * return unique number
	 * 
	 * @return
	 */
	public long getDeviceID() {
		return mDeviceID;
	}
	
	public int getConnectionType() {
		return mConnectionType;
	}

	/**
	 * IP address the server should send service messages back to
	 * 
	 * @return
	 */
	public String getIPAddressForSendBack() {
		return mIPAddressForSendBack;
	}
	
	public String getPortForSendBack() {
		return mPortForSendBack;
	}



	/**
	 * Show Connect Dialog
	 * 
	 * @param xmlConnect
	 */
	public void connectionDialog(final String xmlConnect, String deviceType) {
		final ConnectSetupDlg connectSetupDlg = new ConnectSetupDlg(mMainContext, deviceType, mActivityHandler,
				new ConnectSetupDlg.OnConnectPressedListener() {

			@Override
			public void connectPressed(int connectionType) {
				mConnectionType = connectionType;

				connect(true, xmlConnect);
			}
		});
		connectSetupDlg.show();
	}

	/**
	 * Connect using mConnectionType
	 * 
	 * @param playSound       - sound play on connect
	 * @param xmlConnect      - message send on success connection, or null to do not send
	 * 
	 * May show errors to user
	 */
	private void connect(boolean playSound, String xmlConnect) {
		// Counters from an earlier connection must not count against the new one.
		mConnectionTesting.reset();

		// Cleared on every new connection attempt.
		mSendThreadSynchronizedNum = 0;
		switch (mConnectionType) {
		case TCP_IP:
			// when use connection over TCP/IP - we still uses UDP packets to verify connection
			setPortForSendBack();
			connectTCPIP(playSound, xmlConnect); // can show errors to user
			setServerlistener();
			setIPAddressForSendBack();
			break;
		case BLUETOOTH:
			connectBluetooth(playSound, xmlConnect); // can show errors to user
			break;
		// For UDP the send-back address and listener come before connectUDP, because connectUDP
		// sends xmlConnect at once on success and the server's reply must find the listener ready.
		case UDP:
			setPortForSendBack();
			setIPAddressForSendBack();
			setServerlistener();
			connectUDP(playSound, xmlConnect); // can show errors to user
			break;
		}
	}

	/**
	 * Set connection status
	 * 
	 * @param status
	 */
	private void setStatus(int status) {
		mStatus = status;
		// Every transition to NOT_CONNECTED, from any transport, clears the connection-testing
		// counters.
		if (status == NOT_CONNECTED) {
			mConnectionTesting.reset();
		}
	}

	/**
	 * Connected General function
	 * 
	 * @param xmlConnect    message send on success connection, or null to do not send
	 * @param playSound     play sound on connection
	 */
	private void setStatusConnected(String xmlConnect, boolean playSound) {
		setStatus(CONNECTED);
		if (xmlConnect != null) {
			sendThread(xmlConnect, false);
		}
		if (playSound) {
			if (mConnectionType == TCP_IP || mConnectionType == BLUETOOTH) {
				PGPActivity.playSystemSound(mMainContext, mConnectSoundID);
			} else if (mConnectionType == UDP) {
				// UDP has no handshake, so the connect sound waits until the listener receives the
				// first datagram from the server.
				mPlayConnectionSound = true; // we will play sound after we will receive first message in server mode
			}
		}
	}

	/**
	 * Disconnect - in sperate thread
	 * May show error message
	 * 
	 * @param playSound Play disconnect sound
	 */
	public void disconnectThread(final boolean playSound, final String xmlDisconnect) {
		// Only a CONNECTED engine disconnects; a CONNECTING one is ignored.
		if (mStatus != CONNECTED) {
			return; // not connected
		}
		new Thread() {
			public void run() {
				disconnect(playSound, xmlDisconnect);
			}
		}.start();
	}

	/**
	 * Disconnect
	 * 
	 * @param playSound              - sound play on disconnect
	 * @param xmlDisconnectMessage   - message send to server, or null to don't send.
	 * 
	 */
	private void disconnect(boolean playSound, String xmlDisconnectMessage) {

		// The goodbye message is sent before the transport closes, because send drops it once the
		// status is NOT_CONNECTED.
		if (xmlDisconnectMessage != null) {
			send(xmlDisconnectMessage, false);
		}

		try {
			switch (mConnectionType) {
			case TCP_IP:
				disconnectTCPIP(playSound);
				resetServerlistener();
				break;
			case BLUETOOTH:
				disconnectBluetooth(playSound);
				break;
			case UDP:
				disconnectUDP(playSound);
				resetServerlistener();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			setStatus(NOT_CONNECTED);
		}
	}

	/**
	 * Send data if connected
	 * 
	 * @param data
	 * @return     true - connected or false
	 */
	public boolean sendThread(String data, boolean forceConnectionType) {
		// The check runs on the caller's thread. The actual send runs later on a new thread, under
		// mSynchronize, so concurrent sendThread calls go out one at a time, though not always in
		// call order.
		if (mStatus != CONNECTED && !forceConnectionType) {
			return false;
		}

		// Send in the thread
		new Thread() {
			public void run() {
				synchronized (mSynchronize) {
					send(data, forceConnectionType);					
				}
			}
		}.start();
		return true;
	}

	/**
	 * Send data if connected
	 * 
	 * @param data
	 * @return     true - connected or false
	 */
	public boolean sendNoThread(String data, boolean forceConnectionType) {
		// Runs on the caller's thread without taking mSynchronize, so it can interleave with a
		// pending sendThread.
		if (mStatus != CONNECTED && !forceConnectionType) {
			return false;
		}
		
		send(data, forceConnectionType);					
		return true;
	}

	/**
	 * Send data
	 * 
	 * @param data                message to transmit
	 * @param forceConnectionType when not have connection send UDP message without connection.
	 */
	private void send(String data, boolean forceConnectionType) {
		// Status is read again, since it may have changed between the caller's check and this
		// point.
		if (mStatus != CONNECTED) {
			if (forceConnectionType) {
				// Do not check result, this info not very important
				sendUDPWithoutConnection(data);
			}
			return;
		}

		switch (mConnectionType) {
		case TCP_IP: // when use Internet
			// A write failure inside sendTCPIP also runs disconnect and connect on this same
			// thread before returning false, so the fall-through below runs after a reconnect has
			// already been started.
			if (sendTCPIP(data)) {
				return;
			}
		// Deliberate fall-through: a failed TCP/IP send drops to a UDP attempt, and a failed UDP
		// send drops to Bluetooth. sendUDP only fails here when mUDPSocket is null, which is the
		// case for a TCP/IP connection that never created one.
		case UDP: // Used for realtime but not reliable connection
			if (sendUDP(data)) {
				return;
			}
		case BLUETOOTH: // fall down if not worked, send by Bluetooth
			sendBluetooth(data);
			break;
		}
	}

	// -------------------------- TCP/IP - Internet ----------------------------

	/**
	 * Connect TCP/IP (HOST,PORT).
	 * 
	 * @param xmlConnect      - message send on success connection, or null to don't send
	 * @param playSound       - sound play on connect
	 * 
	 * May show error message
	 * 
	 */
	private void connectTCPIP(final boolean playSound, final String xmlConnect) {
		// Only a NOT_CONNECTED engine starts a connect; a second call while CONNECTING is ignored.
		if (mStatus != NOT_CONNECTED) {
			return; // is connected or connecting
		}
		setStatus(CONNECTING);

		// Message 7 shows the progress dialog; the connect itself runs on a background thread
		// because it blocks up to SOCKET_TIMEOUT ms.
		PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_SHOW_PROGRESS_DIALOG, R.string.BroadcastEngine_EstablishingConnection, mMainContext.getString(R.string.dialogs_PleaseWait));

		new Thread() {

			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
					String ip = settings.getString(INTERNET_IP_KEY, "");
					int port = settings.getInt(TCPIP_PORT_KEY, 0);

					mInternetSocket = new Socket();
					mInternetSocket.setSoTimeout(BroadcastEngine.SOCKET_TIMEOUT);
					mInternetSocket.setTcpNoDelay(true);
					// Relative weights for connection time, latency and bandwidth; here latency
					// has the largest value.
					mInternetSocket.setPerformancePreferences(2, 3, 1); // latency has the highest priority
					mInternetSocket.connect(new InetSocketAddress(ip, port), BroadcastEngine.SOCKET_TIMEOUT);
					mOutStream = new DataOutputStream(mInternetSocket.getOutputStream());

					// Set again here so that an unconnected state is never reported as TCP/IP
					// after setStatusConnected.
					mConnectionType = TCP_IP;
					setStatusConnected(xmlConnect, playSound);
					// Message 8 closes the "please wait" dialog opened by message 7 above, on
					// success and on every failure path.
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
				} catch (UnknownHostException e) {
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
					displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessage,
							e.getMessage(), true);
					setStatus(NOT_CONNECTED);
					e.printStackTrace();
				} catch (IOException e) {
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
					displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessage,
							e.getMessage(), false);
					setStatus(NOT_CONNECTED);
					e.printStackTrace();
				} catch (Exception e) {
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
					displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessage,
							e.getMessage(), false);
					setStatus(NOT_CONNECTED);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Disconnect TCP/IP
	 * 
	 * @param playSound - sound play on disconnect
	 * 
	 * May throw error
	 */
	private void disconnectTCPIP(boolean playSound) throws IOException {
		// Status goes to NOT_CONNECTED before closing, so senders stop trying the stream while it
		// is closed. If close throws, the sound is skipped, but the status is already reset.
		setStatus(NOT_CONNECTED);
		if (mOutStream != null) {
			mOutStream.close();
		}
		if (mInternetSocket != null) {
			mInternetSocket.close();
		}
		if (playSound) {
			PGPActivity.playSystemSound(mMainContext, mDisconnectSoundID);
		}
	}

	/**
	 * Send TCP/IP message
	 * 
	 * @param message
	 * @return        true if send correctly, false on fail
	 */
	private boolean sendTCPIP(String message) {
		if (mInternetSocket == null || mOutStream == null) {
			return false;
		}
		try {
			mOutStream.writeBytes(message);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An I/O failure is treated as a dropped link. It reconnects without sound or a
			// connect message, but only for the current mConnectionType.
			e.printStackTrace();
			// reconnect
			disconnect(false, null);
			connect(false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Display error message or sent to main thread
	 * 
	 * @param titleResourceID
	 * @param messageResourceID
	 * @param extraInfo
	 * @param showDownload
	 */
	private void displayErrorMessage(int titleResourceID, int messageResourceID, String extraInfo, boolean showDownload) {
		String message = mMainContext.getString(messageResourceID);
		if (showDownload) {
			message += "\n\n" + mMainContext.getString(R.string.BroadcastEngine_ConnectionErrorMessageDownload);
		}
		if (extraInfo != null && !extraInfo.isEmpty()) {
			message += "\n\n" + mMainContext.getString(R.string.BroadcastEngine_AndroidMessage) + ": " + extraInfo;
		}
		PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_MESSAGE_DLG, titleResourceID, message);
	}

	// ------------------- Bluetooth Functions ------------------

	/**
	 * get Bluetooth adapter or null if not available
	 * @return
	 */
	public static BluetoothAdapter getBluetoothAdapter() {
		try {
			return BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Function to find device ID. Return null if ID not found.
	 * @param deviceName name to find
	 * @return BluetoothDevice
	 */
	private static BluetoothDevice findBluetoothDevice(BluetoothAdapter bluetoothAdapter, String deviceName) {
		if (bluetoothAdapter == null) {
			return null;
		}
		// An empty name never matches; this also returns before getBondedDevices is queried.
		if (deviceName.length() == 0) {
			return null;
		}

		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

		if(bondedDevices.size() > 0) {
			for (BluetoothDevice bondDevice : bondedDevices) {
				// The first bonded device whose name equals the stored name wins, so two devices
				// with the same name are not told apart.
				if (bondDevice.getName().equals(deviceName)) {
					return bondDevice;
				}
			}
		}
		return null;
	}

	/**
	 * Connect using bluetooth
	 * 
	 * @param xmlConnect    - message send on success connection, or null to do not send
	 * @param playSound     - sound play on connect
	 * 
	 * May show error message
	 * 
	 */
	public void connectBluetooth(final boolean playSound, final String xmlConnect) {
		if (mStatus != NOT_CONNECTED) {
			return; // is connected or connecting
		}
		setStatus(CONNECTING);

		PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_SHOW_PROGRESS_DIALOG, R.string.BroadcastEngine_EstablishingConnection, mMainContext.getString(R.string.dialogs_PleaseWait));

		new Thread() {

			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
					String deviceName = settings.getString(BLUETOOTH_NAME_KEY, "");

					BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
					if (bluetoothAdapter != null) {
						if (bluetoothAdapter.isEnabled()) {
							// Discovery is cancelled because it slows down the RFCOMM connect.
							if (bluetoothAdapter.isDiscovering()) {
								bluetoothAdapter.cancelDiscovery();
							}

							BluetoothDevice bluetoothDevice = findBluetoothDevice(bluetoothAdapter, deviceName);
							// No matching bonded device (the PC was unpaired) ends not connected,
							// with the Bluetooth connection error.
							if (bluetoothDevice == null) {
								setStatus(NOT_CONNECTED);
								displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessageBT, "", true);
							} else {
								// The standard Serial Port Profile UUID, so the server must offer
								// an SPP service.
								mBluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(DEFAULT_SPP_UUID);

								if (mBluetoothSocket != null) {
									try {
										mBluetoothSocket.connect();
									} catch (Exception e) {
										setStatus(NOT_CONNECTED);
										e.printStackTrace();
										displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessageBT,
												e.getMessage(), true);
										PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, ""); // close message dialog 
										return;
									}

									mBluetoothOutStream = new DataOutputStream(mBluetoothSocket.getOutputStream());

									setStatusConnected(xmlConnect, playSound);
								}
							}
						} else {
							// Bluetooth not enabled. Ask to enable and return to activity
							setStatus(NOT_CONNECTED);
							// Message 14 asks the activity to enable Bluetooth. The stored action
							// lets the activity retry the connect once it returns.
							setBluetoothFinishActivityAction(BT_ACTIVITY_CONNECT);
							PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_ENABLE_BLUETOOTH, 0, "");
						}
					} else {
						// No bluetooth: show error message
						setStatus(NOT_CONNECTED);
						PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_TOAST_R, R.string.connectionSetupDlg_NoBluetooth, "");
					}
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, ""); // close message dialog
				} catch (Exception e) {
					try {
						if (mBluetoothSocket != null) {
							mBluetoothSocket.close(); 
						}
					} catch (IOException e1) {
						e.printStackTrace();
					}
					PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, ""); 
					displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessageBT, e.getMessage(), true);
					setStatus(NOT_CONNECTED);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Disconnect Bluetooth
	 * @param playSound
	 */
	private void disconnectBluetooth(boolean playSound) {
		try {
			// Assumes an earlier successful Bluetooth connect; null streams throw
			// NullPointerException, which disconnect catches and then resets the status.
			mBluetoothOutStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mBluetoothSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mBluetoothOutStream = null;
		mBluetoothSocket = null;

		setStatus(NOT_CONNECTED);

		if (playSound) {
			PGPActivity.playSystemSound(mMainContext, mDisconnectSoundID);
		}
	}

	/**
	 * Send Bluetooth message
	 * 
	 * @param message
	 * @return        true if send correctly, false on fail
	 */
	private boolean sendBluetooth(String message) {
		if (mBluetoothSocket == null || mBluetoothOutStream == null) {
			return false;
		}
		try {
			mBluetoothOutStream.writeBytes(message);
			// Flushed at once so each small control message leaves without delay.
			mBluetoothOutStream.flush();
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// reconnect
			disconnect(false, null);
			connect(false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Use to set finish activity action
	 * @param btFinishActivityAction
	 */
	public void setBluetoothFinishActivityAction(int btFinishActivityAction) {
		mBTFinishActivityAction = btFinishActivityAction;
	}

	/**
	 * get bluetooth finish activity action. After call set to BT_ACTIVITY_NO_ACTION until next setBluetoothFinishActivityAction
	 * @return
	 */
	public int getBluetoothFinishActivityAction() {
		// Read-once: the action is handed out a single time, then reset so a returning activity
		// does not repeat it.
		int btFinishActivityAction = mBTFinishActivityAction;
		mBTFinishActivityAction = BT_ACTIVITY_NO_ACTION; // reset after read variable to allow only one action message.
		return btFinishActivityAction;
	}

	// ---------------------- UDP ----------------------------

	/**
	 * Connect UDP host mode.
	 * 
	 * @param xmlConnect    - message send on success connection, or null to do not send
	 * @param playSound     - sound play on connect
	 * 
	 * May show error message on try
	 * 
	 */
	private void connectUDP(final boolean playSound, final String xmlConnect) {
		if (mStatus != NOT_CONNECTED) {
			return; // is connected or connecting
		}
		setStatus(CONNECTING);
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
			String ip = settings.getString(INTERNET_IP_KEY, ""); // argument is ip address
			mUDPPort = settings.getInt(UDP_PORT_KEY, 0);// argument is port

			mUDPAddress = InetAddress.getByName(ip);
			// UDP needs no handshake. It counts as connected as soon as the address resolves and a
			// local socket opens, even if no server is listening.
			mUDPSocket = new DatagramSocket(); // client
			setStatusConnected(xmlConnect, playSound);
		} catch (Exception e) {
			setStatus(NOT_CONNECTED);
			displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessage, e.getMessage(), true);
			e.printStackTrace();
		}
	}

	/**
	 * Disconnect UDP host mode
	 * @param playSound
	 * 
	 */
	private void disconnectUDP(boolean playSound) throws IOException {
		// Only the status and sound change; mUDPSocket stays set, so sendUDP can still send
		// through it.
		setStatus(NOT_CONNECTED); // reset status in any case
		if (playSound) {
			PGPActivity.playSystemSound(mMainContext, mDisconnectSoundID);
		}
	}

	/**
	 * Send UDP message
	 * 
	 * @param message - message to send
	 * @return        true if send correctly
	 */
	private boolean sendUDP(String message) {
		if (mUDPSocket == null) {
			return false;
		}
		try {
			byte[] buf = (message).getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, mUDPAddress, mUDPPort);
			mUDPSocket.send(packet);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Send UDP message to the configured address without an established connection.
	 * 
	 * @param message - message to send
	 * @return        true if send correctly
	 */
	private boolean sendUDPWithoutConnection(String message) {

		// prepare data
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
			int connectionType = settings.getInt(BroadcastEngine.CONNECTION_TYPE_KEY, -1);
			int port = settings.getInt(BroadcastEngine.UDP_PORT_KEY, 0);
			String ip = settings.getString(BroadcastEngine.INTERNET_IP_KEY, "");
			InetAddress address;
			DatagramSocket mUDPSenderSocket;

			// A packet goes out when the stored connection type is UDP, or when the stored UDP
			// port is at least MIN_PORT_VALUE. In both cases the IP must pass IPAddressValidator;
			// otherwise this returns false with nothing sent.
			if (connectionType == BroadcastEngine.UDP || port >= ConnectSetupDlg.MIN_PORT_VALUE) {
				IPAddressValidator ipAddressValidator = new IPAddressValidator();
				if (ipAddressValidator.validate(ip)) {

					address = InetAddress.getByName(ip);
					mUDPSenderSocket = new DatagramSocket();

					byte[] buf = (message).getBytes();

					DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);

					mUDPSenderSocket.send(packet);
					// Each call opens and closes its own socket, so this works without touching
					// the connected-state sockets.
					mUDPSenderSocket.close();
					return true;
				} else {
					return false;
				}
			}
		} 
		catch (Exception e) {}	
		return false;
	}

	/**
	 * Set port the server sends service messages back to (from settings, or the UDP port)
	 */
	private void setPortForSendBack() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
		int port;
		try {
			// The connection-testing port preference wins when it parses as an integer. An empty
			// or non-numeric value throws and falls back to the stored UDP port, for example ""
			// gives the UDP port and " 5000 " gives 5000 after trimming.
			final String portClear = settings.getString("connectionTestingPort", "").trim();
			port = Integer.valueOf(portClear);
		}
		catch (Exception e) {
			// get port from settings dialog
			port = settings.getInt("brodacast_internet_port_udp", 0);
		}
		// Stored as a string; a missing UDP port yields "0".
		mPortForSendBack = "" + port;
	}

	private void setIPAddressForSendBack() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);

		final String ipAddressClear = settings.getString("connectionTestingIPAddress", "").trim();
		// A valid address from settings wins. Otherwise the first non-loopback IPv4 address of
		// this device is used, which may be "".
		if (new IPAddressValidator().validate(ipAddressClear)) {
			// set IP Address for return back from settings
			mIPAddressForSendBack = ipAddressClear;
		}
		else {
			// try to set IP Address of this device
			mIPAddressForSendBack = getIPAddress(true);
		}
	}
	/**
	 * Get IP address from first non-localhost interface
	 * @param useIPv4  true=return ipv4, false=return ipv6
	 * @return  address or empty string
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						// A colon appears only in IPv6 text forms, so no colon means IPv4.
						boolean isIPv4 = sAddr.indexOf(':')<0;

						if (useIPv4) {
							if (isIPv4) 
								return sAddr;
						} 
						else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// Example: "fe80::1%wlan0" becomes "FE80::1".
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) { } // for now eat exceptions
		return "";
	}

	// ---------------------- UDP LISTENER ----------------------------

	/**
	 * Set mServerListen true and listen incoming UDP packet
	 */
	private void setServerlistener() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
		// Static flag set to true at declaration and never changed here, so a listener is always
		// started.
		if (!mRequestSendHeaderBack) 
			return;

		final int port = settings.getInt(BroadcastEngine.UDP_PORT_KEY, 0);

		new Thread() {
			public void run() {
				try {
					mUDPListenSocket = new DatagramSocket(port);
					byte[] buf = new byte[1024];
					mServerListen = true;
					// mServerListen is cleared from other threads, and receive blocks meanwhile.
					// Closing mUDPListenSocket is what really ends the loop, by making receive
					// throw SocketException.
					while (mServerListen) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						mUDPListenSocket.receive(packet);
						// Still can receive message while stoped when on "resetServerlistener()" - on close
						String receivedMessage = new String(packet.getData(), 0, packet.getLength());

						// Every received datagram counts as a service reply, whatever its content.
						mConnectionTesting.onReceiveMessage(receivedMessage);

						if (mPlayConnectionSound) {
							PGPActivity.playSystemSound(mMainContext, mConnectSoundID);
						}
						mPlayConnectionSound = false;
					}
					mUDPListenSocket.close();
				} catch (SocketException e) {
					// error or socked was closed
					// if no message was received yet after connect, show error
					if (mPlayConnectionSound) {
						// show error dialog
						displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionErrorMessage, "", mConnectionTesting.getTotalReceivedServicedMessages() == 0);
					}
					try {
						mUDPListenSocket.close();
					} catch (Exception e2) {}
					mServerListen = false;
				} catch (IOException e) {
					// error - end of listening
					try {
						mUDPListenSocket.close();
					} catch (Exception e2) {}
					mServerListen = false;
				}

			}
		}.start();
	}

	/**
	 * Stop server listener and clear set ip address in "mIPAddressForSendBack"
	 */
	private void resetServerlistener() {
		mIPAddressForSendBack = "";		
		mPortForSendBack = "";		
		if (!mServerListen) {
			return;
		}
		mServerListen = false;
		try {
			mUDPListenSocket.close();
		} catch (Exception e2) {}
	}


	/**
	 * Count a sent service message
	 */
	public void incrementSentServiceValue() {
		mConnectionTesting.incrementSentServiceValue();
	}

	/**
	 * Count a lost service message; disconnects when the connection is considered lost
	 */
	public void incrementLostMessagesInSequenceValue() {
		// Without a running listener no reply can arrive, so lost replies are not counted.
		if (!mServerListen) {
			return;
		}
		// The counter returns false once too many replies in a row were lost. A disconnect follows
		// only when the connection-testing preference is on. The error dialog shows only if the
		// server answered at least once, so a server that never replied disconnects without the
		// "connection lost" message.
		if (!mConnectionTesting.incrementLostMessagesInSequenceValue() && mDisconnectWhenTimeout) {
			if (mConnectionTesting.getTotalReceivedServicedMessages() != 0) {
				displayErrorMessage(R.string.BroadcastEngine_ConnectionErrorTitle, R.string.BroadcastEngine_ConnectionWasLost, "", false);				
			}
			disconnect(true, null); // connection was lost
		}
	}

	/**
	 * Return number of messages received from server.
	 * 
	 * @return
	 */
	public int getTotalReceivedServicedMessages() {
		return mConnectionTesting.getTotalReceivedServicedMessages();
	}

	/**
	 * Return number of messages send to server.
	 * 
	 * @return
	 */
	public int getTotalSentServicedMessages() {
		return mConnectionTesting.getTotalSentServicedMessages();
	}


	/**
	 * Get time sent to time received messages
	 * @return
	 */
	public long getTotalSentReceivedTime() {
		return mConnectionTesting.getTotalSentReceivedTime();
	}

	/**
	 * Get max sent to receive time from last write reset
	 * @return
	 */
	public long getMaxSentReceivedTime() {
		return mConnectionTesting.getMaxSentReceivedTime();
	}


	public void readPCInfo(String xmlQuery, final OnPCInfoListener onPCInfoListener) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mMainContext);
		int connectionType = prefs.getInt(BroadcastEngine.CONNECTION_TYPE_KEY, -1);
		if (connectionType != BroadcastEngine.UDP) {
			// Only a stored UDP connection type supports the PC info query; other types get null.
			onPCInfoListener.info(null); // no have pc server info
		} else {
			sendPCInfoUDP(prefs, xmlQuery, onPCInfoListener);
		}
	}


	/**
	 * Send a PC info query by UDP and wait for the answer
	 * @param prefs
	 * @param xmlQuery
	 * @param onPCInfoListener
	 */
	private void sendPCInfoUDP(final SharedPreferences prefs, final String xmlQuery, final OnPCInfoListener onPCInfoListener) {
		new Thread() {

			public void run() {

				// from settings dialog
				int port = prefs.getInt(BroadcastEngine.UDP_PORT_KEY, 0);
				String ip = ConnectSetupDlg.getMyWiFiIPAddress(mMainContext);

				String xmlQueryCollected = ActionEngine.formatServicePCInfoXML(xmlQuery, ip, port);


				// send a query for ip and port
				sendThread(xmlQueryCollected, true);

				// when connected: stop server listener and return no info
				if (mStatus == CONNECTED) {
					// The assignment inside the condition always sets mServerListen to false,
					// which stops the listener loop; the whole condition then evaluates to true,
					// so while connected the listener is always stopped and the listener is always
					// given null.
					if (mStatus != CONNECTED || !((mServerListen = false) == true)) {
						onPCInfoListener.info(null); // no have pc server info
						return;
					}
				}

				DatagramSocket datagramSocket;
				try {
					// This binds the same UDP port the server listener uses. If the listener still
					// holds the port, binding fails and the listener gets null.
					datagramSocket = new DatagramSocket(port);
				} catch (SocketException e) {
					onPCInfoListener.info(null); // no have pc server info
					return;
				}

				try {
					datagramSocket.setBroadcast(true);
					datagramSocket.setSoTimeout(500);

					// The loop ends only on an answer that PCInfo.getInstance accepts, or when the
					// 500 ms receive timeout or another error throws. Packets it can't parse are
					// dropped, and waiting starts over.
					while (true) { // ends on valid answer or on receive timeout/error
						byte[] buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						datagramSocket.receive(packet);
						// Only the packet's bytes are decoded.
						String xmlQuery = new String(packet.getData(), 0, packet.getLength());

						PCInfo pcInfo = PCInfo.getInstance(xmlQuery);
						if (pcInfo != null) {
							datagramSocket.close();
							onPCInfoListener.info(pcInfo);
							return;
						}
					}
				} catch (Exception e1) {
					try {
						datagramSocket.close();
					} catch (Exception e2) {}
					onPCInfoListener.info(null); // no have pc server info
				}	      
			}}.start();

	}


	// synchronized send out 
	private volatile int mSendThreadSynchronizedNum = 0;
	public Object mSynchronize = new Object();


	/**
	 * return ave ping s
	 * @return
	 */
	public float getAvePing() {
		return mConnectionTesting.getAvePing(); 
	}
}
