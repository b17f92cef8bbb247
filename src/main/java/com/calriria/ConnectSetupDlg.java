/*
 * Lets the user pick a Wi-Fi UDP, Wi-Fi TCP/IP or Bluetooth connection, edit the server address
 * and ports or choose a paired device, and stores the choice in the default shared preferences
 * before telling the listener which type to connect with. onCreate builds the UI handler, restores
 * the saved values and applies the saved type, and radio clicks go through setConectionType, which
 * switches the visible tables and records the type in mConnectionType. Two worker threads do the
 * slow work: a UDP broadcast search that fills mPCInfos and mFounded, and a scan of paired
 * Bluetooth devices. Both report back through messages to mHandler, which runs on the thread that
 * built the dialog, while requests that need the activity, such as enabling Bluetooth or opening
 * pairing, go to the activity's handler.
 */
package com.calriria;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Set;

/*
 * Connection types: 0 - WiFi TCPIP, 1 - Bluetooth, 2 - WiFi UDP
 */
public class ConnectSetupDlg extends Dialog implements View.OnClickListener {

	/**
	 * Callback for the owner; connectPressed gets the type that was current when Connect went
	 * ahead, after that type's settings were saved, or when the user chose to connect without a
	 * Wi-Fi or Ethernet network.
	 */
	public interface OnConnectPressedListener
	{
		void connectPressed(int connectionType);
	}

	/**
	 * Called once per accepted Connect, just before the dialog is dismissed.
	 */
	private OnConnectPressedListener mListener;
	/**
	 * Built in onCreate by createActivityHandler; worker threads post to it, so it must exist
	 * before a search or Bluetooth scan starts.
	 */
	private Handler mHandler = null;
	/**
	 * Search replies in arrival order; only indexes below mFounded hold results, and their IPs are
	 * what the single-result case and the chooser copy into the address field.
	 */
	private PCInfo mPCInfos[] = new PCInfo[MAX_SEARCHED_PC_NUM];
	/**
	 * Number of filled slots in mPCInfos, from 0 to MAX_SEARCHED_PC_NUM; emptySearchedResults
	 * resets it at the start of each search.
	 */
	private int mFounded = 0;
	/**
	 * Template passed to ActionEngine.formatServicePCInfoXML to build the broadcast request.
	 */
	private String mUDPSearchXML = "";
	/**
	 * Overwritten by loadIP in onCreate, then kept in step with the visible layout by
	 * setConectionType.
	 */
	private int mConnectionType = BroadcastEngine.UDP;
	/**
	 * Owner's handler; it gets requests such as enabling Bluetooth or opening pairing, and it is
	 * passed to every MessageDlg this dialog opens.
	 */
	private Handler mActivityHandler = null;
	/**
	 * Shared by the search and the Bluetooth scan; dismissProgressDialog sets it to null only
	 * after a successful dismiss.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * True while a UDP search runs, so a second Search tap is ignored; the worker clears it when
	 * it finishes.
	 */
	private boolean isInSearchThread = false;

	public static final int SOCKET_TEST_TIMEOUT = 200;
	/**
	 * Lowest port getPort accepts; it is also appended to the bad-port toast.
	 */
	public static final int MIN_PORT_VALUE = 2048;
	private static final int DEFAULT_TCPIP_PORT = 10111;
	private static final int DEFAULT_UDP_PORT = 10112;
	/**
	 * Cap on stored search replies; further distinct servers are dropped.
	 */
	private static final int MAX_SEARCHED_PC_NUM = 8;

	/**
	 * Private codes for mHandler; they share one switch with PGPActivity codes, so their values
	 * must differ from those.
	 */
	private static final int MSG_SEARCH_IP_FINISH = 1000;
	private static final int MSG_BLUETOOTH_LIST = 1001;
	private static final int MSG_NO_BLUETOOTH_DEVICE = 1002;

	/**
	 * requestWindowFeature has to run before setContentView, or Android throws; the layout is
	 * inflated here so findViewById already works in onCreate.
	 */
	public ConnectSetupDlg(Context context, String udpSearchXML,
			Handler activityHandler, OnConnectPressedListener listener)
	{
		super(context);
		this.setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_setup_dlg);
		mListener = listener;
		mUDPSearchXML = udpSearchXML;
		mActivityHandler = activityHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((ImageButton) findViewById(R.id.buttonCancel)).
				setOnClickListener(this);
		((ImageButton) findViewById(R.id.buttonConnect)).
				setOnClickListener(this);
		((ImageButton) findViewById(R.id.buttonSearchWiFi)).
				setOnClickListener(this);

		((RadioButton) findViewById(R.id.wifiTCPIPButton)).
				setOnClickListener(this);
		((RadioButton) findViewById(R.id.wifiUDPButton)).
				setOnClickListener(this);
		((RadioButton) findViewById(R.id.bluetoothButton)).
				setOnClickListener(this);
		((Button) findViewById(R.id.deviceName)).
				setOnClickListener(this);

		((EditText) findViewById(R.id.portTCPIP)).
				setHint("" + DEFAULT_TCPIP_PORT);
		((EditText) findViewById(R.id.portUDP)).
				setHint("" + DEFAULT_UDP_PORT);

		// The handler comes first so later steps and threads can post to it, and loadIP must run
		// before setConectionType because it supplies the saved type.
		createActivityHandler();
		loadIP();
		loadBluetooth();
		setConectionType(mConnectionType);

		((RadioButton) findViewById(R.id.wifiTCPIPButton)).
				setVisibility(View.GONE); // TCPIP option is hidden

		// A saved TCP_IP type still loads the TCPIP layout through setConectionType, but its radio
		// button is hidden, so the UDP button is checked in its place.
		switch (mConnectionType)
		{
			case BroadcastEngine.TCP_IP: // TCPIP option is hidden, UDP button is checked instead
			case BroadcastEngine.UDP:
				((RadioButton) findViewById(R.id.wifiUDPButton)).setChecked(true);
				break;
			case BroadcastEngine.BLUETOOTH:
				((RadioButton) findViewById(R.id.bluetoothButton)).setChecked(true);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.wifiTCPIPButton:
				setConectionType(BroadcastEngine.TCP_IP);
				break;
			case R.id.wifiUDPButton:
				setConectionType(BroadcastEngine.UDP);
				break;
			case R.id.bluetoothButton:
				setConectionType(BroadcastEngine.BLUETOOTH);
				break;
			case R.id.buttonConnect:
				connect();
				break;
			case R.id.buttonCancel:
				onBackPressed();
				break;
			case R.id.buttonSearchWiFi:
				searchThread();
				break;
			case R.id.deviceName:
				selectBluetoothDevice();
				break;
		}
	}

	/**
	 * Back and Cancel store the Wi-Fi address and port only when they pass validation; a bad value
	 * just shows its toast, and the dialog closes either way.
	 */
	@Override
	public void onBackPressed()
	{
		/* No connection settings for Bluetooth */
		if (mConnectionType == BroadcastEngine.TCP_IP ||
				mConnectionType == BroadcastEngine.UDP)
			saveIP(mConnectionType);
		dismissDlg();
	}

	/**
	 * When the app hides the system bars, the window is shown without focus so hideAndroidUI can
	 * be applied to its decor view first, and focus is allowed again afterwards.
	 */
	@Override
	public void show()
	{
		if (PGPActivity.enableHideAndroidUI())
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			PGPActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

	/**
	 * Connect goes ahead only after the current type's settings are saved; a failed save has
	 * already shown its toast and keeps the dialog open. For the Wi-Fi types without a Wi-Fi or
	 * Ethernet network, the user is asked whether to connect anyway or open Wi-Fi settings.
	 */
	private void connect()
	{
		switch (mConnectionType)
		{
			case BroadcastEngine.UDP:
			case BroadcastEngine.TCP_IP:
				if (!saveIP(mConnectionType))
					return;
				if (!isConnectedToWifiOrEthernet(getContext()))
					connectionDlgWhenNotConnectedToWifiOrEthernet();
				else
					dismissDlgAndConnect();
				break;
			case BroadcastEngine.BLUETOOTH:
				if (!saveBluetooth())
					return;
				dismissDlgAndConnect();
				break;
			default:
				dismissDlgAndConnect();
		}
	}

	/**
	 * The listener is called before dismissal, while mConnectionType still holds the chosen type.
	 */
	private void dismissDlgAndConnect()
	{
		mListener.connectPressed(mConnectionType);
		dismissDlg();
	}

	/**
	 * Exceptions from dismiss are swallowed, so closing a dialog that is already gone does not
	 * crash.
	 */
	private void dismissDlg()
	{
		try
		{
			dismiss();
		}
		catch (Exception e){}
	}

	/**
	 * Part shared by both Wi-Fi layouts; the caller then shows either the TCP/IP or the UDP port
	 * row.
	 */
	private void setConnectionTypeWiFi()
	{
		((TableLayout) findViewById(R.id.tableWiFi)).
				setVisibility(View.VISIBLE);
		((TableLayout) findViewById(R.id.tableBluetooth)).
				setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.buttonConnect)).
				setImageResource(R.drawable.icon_connect_wifi);
	}

	/**
	 * Records the type first, then shows only the widgets for it; the radio buttons are not
	 * touched here, which is why onCreate checks them itself.
	 */
	private void setConectionType(int connectionType)
	{
		mConnectionType = connectionType;

		switch (connectionType)
		{
		case BroadcastEngine.UDP:
			setConnectionTypeWiFi();
			((TableRow) findViewById(R.id.tableRowTCPIP)).
					setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowUDP)).
					setVisibility(View.VISIBLE);
			break;
		case BroadcastEngine.TCP_IP:
			setConnectionTypeWiFi();
			((TableRow) findViewById(R.id.tableRowTCPIP)).
					setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowUDP)).
					setVisibility(View.GONE);
			break;
		case BroadcastEngine.BLUETOOTH:
			((TableLayout) findViewById(R.id.tableWiFi)).
					setVisibility(View.GONE);
			((TableLayout) findViewById(R.id.tableBluetooth)).
					setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.buttonConnect)).
					setImageResource(R.drawable.icon_connect_bluetooth);
			break;
		default:
			// Any other type is an internal error and closes the dialog.
			MessageDlg.Toast(getContext(), R.string.PGPActivity_InternalError,
					Toast.LENGTH_LONG);
			dismissDlg();
		}
	}

	/**
	 * Fills the address and both port fields from preferences; a stored port of 0, which is also
	 * what a missing key returns, is shown as the default port.
	 */
	private void loadIP()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		// UDP is the default when nothing has been saved yet.
		mConnectionType = settings.getInt("brodacast_connection_type", BroadcastEngine.UDP);
		String IP = settings.getString("brodacast_internet_ip", "");
		int tcpipPort = settings.getInt("brodacast_internet_port_tcpip", 0);
		int udpPort = settings.getInt("brodacast_internet_port_udp", 0);

		/* Get default port values if none are saved */
		if (tcpipPort == 0)
			tcpipPort = DEFAULT_TCPIP_PORT;
		if (udpPort == 0)
			udpPort = DEFAULT_UDP_PORT;

		((EditText) findViewById(R.id.IPAddress)).setText(IP);
		((EditText) findViewById(R.id.portTCPIP)).setText("" + tcpipPort);
		((EditText) findViewById(R.id.portUDP)).setText("" + udpPort);
	}

	/**
	 * With no saved name, the button keeps its layout text; saveBluetooth treats the tap-to-select
	 * text as no device.
	 */
	private void loadBluetooth()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		String name = settings.getString("brodacast_bluetooth_name", "");
		if (!name.isEmpty())
			((Button) findViewById(R.id.deviceName)).setText(name);
	}

	/**
	 * Checks before writing: the address has all spaces removed and must pass IPAddressValidator,
	 * and the port must be non-zero, with getPort having already shown why. Only the port of the
	 * given type is stored, next to the shared address and mConnectionType, and commit writes
	 * before returning.
	 */
	private boolean saveIP(int connectionType)
	{
		int port = getPort(connectionType);
		String ip = ((EditText) findViewById(R.id.IPAddress)).getText().
					toString().replaceAll(" ","").trim();
		SharedPreferences.Editor settings;

		if (!(new IPAddressValidator()).validate(ip))
		{
			MessageDlg.Toast(getContext(), R.string.connectionSetupDlg_BadIPAddress,
					Toast.LENGTH_LONG);
			return false;
		}

		/* Bad port */
		if (port == 0)
			return false;

		settings = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		settings.putInt("brodacast_connection_type", mConnectionType);
		switch (connectionType)
		{
			case BroadcastEngine.UDP:
				settings.putInt("brodacast_internet_port_udp", port);
				break;
			case BroadcastEngine.TCP_IP:
				settings.putInt("brodacast_internet_port_tcpip", port);
				break;
			default:
		}
		settings.putString("brodacast_internet_ip", ip);
		settings.commit();
		return true;
	}

	/**
	 * The device button's text is the name that gets saved, so an empty label or the tap-to-select
	 * prompt, compared ignoring case, means no device was chosen.
	 */
	private boolean saveBluetooth()
	{
		String name = ((Button) findViewById(R.id.deviceName)).getText().toString();
		SharedPreferences.Editor settings;

		if (name.isEmpty() ||
				name.equalsIgnoreCase(getContext().getString(R.string.connectionSetupDlg_TapToSelect)))
		{
			MessageDlg.Toast(getContext(), R.string.connectionSetupDlg_NoDeviceName,
					Toast.LENGTH_LONG);
			return false;
		}

		settings = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		settings.putInt("brodacast_connection_type", mConnectionType);
		settings.putString("brodacast_bluetooth_name", name);
		settings.commit();
		return true;
	}

	/**
	 * Reads the port field of the given type and parses it; any other type returns 0 without a
	 * toast. 0 is the only failure value, and for either port field each failure shows the
	 * bad-port toast first.
	 */
	private int getPort(int connectionType)
	{
		int ret;
		String port;

		switch (connectionType)
		{
			case BroadcastEngine.TCP_IP:
				try
				{
					// Spaces anywhere are stripped, so "10 111" reads as 10111.
					port = ((EditText) findViewById(R.id.portTCPIP)).
							getText().toString().replaceAll(" ","").trim();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					displayBadPortToast();
					return 0;
				}
				break;
			case BroadcastEngine.UDP:
				try
				{
					port = ((EditText) findViewById(R.id.portUDP)).
							getText().toString().replaceAll(" ", "").trim();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					displayBadPortToast();
					return 0;
				}
				break;
			default:
				return 0;
		}

		try
		{
			// An empty field falls back to the default port of its type. A value below
			// MIN_PORT_VALUE (for example 1024) shows the toast and returns 0, which callers read
			// as "bad port".
			ret = !port.isEmpty() ? Integer.valueOf(port) : (connectionType == BroadcastEngine.UDP ? DEFAULT_UDP_PORT : DEFAULT_TCPIP_PORT);
			if (ret < MIN_PORT_VALUE)
			{
				displayBadPortToast();
				ret = 0;
			}
		}
		catch (NumberFormatException e)
		{
			// Non-numeric text, for example "10a12", ends up here and yields 0.
			e.printStackTrace();
			displayBadPortToast();
			ret = 0;
		}
		return ret;
	}

	/**
	 * Appends the minimum, so the message ends with " 2048".
	 */
	private void displayBadPortToast()
	{
		String msg = getContext().getString(R.string.connectionSetupDlg_BadPort);
		msg += " " + MIN_PORT_VALUE;
		MessageDlg.Toast(getContext(), msg, Toast.LENGTH_LONG);
	}

	/**
	 * Clears the count and every slot so a new search never shows replies from an earlier one.
	 */
	private void emptySearchedResults()
	{
		mFounded = 0;
		for (int i = 0; i < MAX_SEARCHED_PC_NUM; i++)
			mPCInfos[i] = null;
	}

	/**
	 * Runs the search off the UI thread and reports back only through mHandler; the progress
	 * dialog is closed by MSG_DISMISS_PROGRESS_DIALOG or by MSG_SEARCH_IP_FINISH.
	 */
	private void searchThread()
	{
		if (isInSearchThread)
			return;
		isInSearchThread = true;

		mProgressDialog = ProgressDialog.show(getContext(),
				getContext().getString(R.string.connectionSetupDlg_SearchingServer),
				getContext().getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				emptySearchedResults();
				String ip = getMyWiFiIPAddress(getContext());

				// An empty string means there is no Wi-Fi address, so no broadcast is sent.
				if (ip.isEmpty())
				{
					PGPActivity.sendMessage(mHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG,
							0, "");
					PGPActivity.sendMessage(mHandler, PGPActivity.MSG_TOAST, 0,
							getContext().getString(R.string.connectionSetupDlg_NoWiFI));
					isInSearchThread = false;
					return;
				}

				/* UDP: no response -> search again */
				getServerIPsByUDP(ip);
				if (mFounded <= 0)
					getServerIPsByUDP(ip);
				// Sent even when nothing was found; onFinishSearchingIP chooses what to show from
				// mFounded.
				PGPActivity.sendMessage(mHandler, MSG_SEARCH_IP_FINISH, 0, "");
				isInSearchThread = false;
			}
		}.start();
	}

	/**
	 * Looks only at the active network; a missing service, an exception or a connected network of
	 * another type such as mobile data gives false.
	 */
	public static boolean isConnectedToWifiOrEthernet(Context context)
	{
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null)
			{
				NetworkInfo info = connManager.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					if (info.getType() == ConnectivityManager.TYPE_ETHERNET ||
							info.getType() == ConnectivityManager.TYPE_WIFI)
						return true;
				}
			}
		}
		catch (Exception e){}
		return false;
	}

	public static String getMyWiFiIPAddress(Context context)
	{
		String ip;
		try
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int numberIP = wifiInfo.getIpAddress();
			ip = String.format("%d.%d.%d.%d",
					(numberIP & 0xff),
					(numberIP >> 8 & 0xff),
					(numberIP >> 16 & 0xff),
					(numberIP >> 24 & 0xff));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return ip.equals("0.0.0.0") ? "" : ip;
	}

	private void getServerIPsByUDP(final String localIP)
	{
		DatagramSocket socket = null;

		try
		{
			// If binding throws, socket stays null, the next call throws into the outer catch, and
			// that pass finds nothing.
			socket = new DatagramSocket(getPort(BroadcastEngine.UDP));
		}
		catch (SocketException e){}

		try
		{
			byte sendData[];
			byte receiveData[];
			int l;
			socket.setBroadcast(true);
			// The timeout applies to each receive, so a pass ends 3 s after the last reply or
			// after the send if none comes.
			socket.setSoTimeout(3000);
			String xml = ActionEngine.formatServicePCInfoXML(mUDPSearchXML, localIP,
					getPort(BroadcastEngine.UDP));
			sendData = xml.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
					InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("searchIPAddress", "255.255.255.255")),
					getPort(BroadcastEngine.UDP));
			socket.send(sendPacket);

			/* Collect answers until the receive timeout ends the loop */
			for (;;)
			{
				// A fresh 1024-byte buffer for each reply; a longer datagram is cut to 1024 bytes,
				// and only the received bytes are decoded, so the XML is not padded.
				receiveData = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				socket.receive(receivePacket);
				l = receivePacket.getLength();

				xml = new String(receivePacket.getData(), 0, l);
				addSearchedResult(xml);
			}
		}
		catch (Exception e)
		{
			try
			{
				socket.close();
			}
			catch (Exception er){}
		}
	}

	/**
	 * PCInfo.getInstance gives null for XML it can't use. Duplicates are matched by IP ignoring
	 * case, so the retry pass or a repeated reply never adds a server twice, and once eight
	 * servers are stored, new ones are ignored.
	 */
	private void addSearchedResult(String xml)
	{
		PCInfo pc = PCInfo.getInstance(xml);
		if (pc == null) // bad xml
			return;
		for (int i = 0; i < mFounded; i++)
		{
			/* Already in the list */
			if (pc.mIP.equalsIgnoreCase(mPCInfos[i].mIP))
				return;
		}
		if (mFounded < MAX_SEARCHED_PC_NUM)
		{
			mPCInfos[mFounded] = pc;
			mFounded++;
		}
	}

	private void createActivityHandler()
	{
		// The no-argument Handler binds to the looper of the thread running onCreate, so messages
		// from the worker threads are handled there and may touch views. It reads a text under
		// "message" and an int under "int_value0" from each message's data, and exceptions during
		// handling are printed and dropped.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					String s = msg.getData().getString("message", "");
					if (s == null)
						s = "";
					int intValue0 = msg.getData().getInt("int_value0", 0);
					switch (msg.what)
					{
						case MSG_NO_BLUETOOTH_DEVICE:
							noPairedBluetoouthDevice();
							break;
						case MSG_BLUETOOTH_LIST:
							createDeviceSelectMenu(s);
							break;
						case MSG_SEARCH_IP_FINISH:
							dismissProgressDialog();
							onFinishSearchingIP();
							break;
						case PGPActivity.MSG_TOAST_R:
							MessageDlg.Toast(getContext(), getContext().getString(intValue0),
									Toast.LENGTH_LONG);
							break;
						case PGPActivity.MSG_TOAST:
							MessageDlg.Toast(getContext(), s, Toast.LENGTH_LONG);
							break;
						case PGPActivity.MSG_DISMISS_PROGRESS_DIALOG:
							dismissProgressDialog();
							break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * With no reply a message dialog is shown; exactly one reply is copied into the address field
	 * and saved without asking; two or more open a chooser.
	 */
	private void onFinishSearchingIP()
	{
		if (mFounded <= 0)
		{
			MessageDlg dlg = new MessageDlg(getContext(), mActivityHandler,
					null, new MessageDlg.OKListener() {
				@Override
				public void okPressed(String message) {}
			}, null);
			dlg.setTitle(R.string.connectionSetupDlg_ServerNotFound);
			dlg.setMessage(R.string.connectionSetupDlg_ServerAddressWasNotFound);
			dlg.show();
		}
		else if (mFounded == 1)
		{
			MessageDlg.Toast(getContext(),
					mPCInfos[0].mPCName + " " + getContext().
					getString(R.string.connectionSetupDlg_ServerAddressWasFound),
					Toast.LENGTH_LONG);

			if (mPCInfos[0] != null)
			{
				((EditText) findViewById(R.id.IPAddress)).setText(mPCInfos[0].mIP);
				// saveIP also stores the current port and shows its toast if that port field is
				// invalid.
				saveIP(mConnectionType);
			}
		}
		else
			openChooseIP();
	}

	private void dismissProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch (Exception e){}
	}

	/**
	 * Each row shows the name and IP on two lines; itemIndex matches the mPCInfos slot because
	 * items is built in the same order.
	 */
	private void openChooseIP() {
		final String items[] = new String[mFounded];

		for (int i = 0; i < mFounded; i++)
			items[i] = mPCInfos[i].mPCName + "\n" + mPCInfos[i].mIP;

		MessageDlg dlg = new MessageDlg(getContext(), mActivityHandler,
				new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {}
				}, null,
				new MessageDlg.ListClickListener() {
					@Override
					public void listItemPressed(String clickedItem, int itemIndex) {
						((EditText) findViewById(R.id.IPAddress)).setText(mPCInfos[itemIndex].mIP);
						saveIP(mConnectionType);
				}
		});

		dlg.setTitle(R.string.connectionSetupDlg_ChooseIP);
		dlg.setListItems(items);
		dlg.show();
	}

	/**
	 * Reads the paired devices on a worker thread and hands them to mHandler as one string of
	 * names, each followed by ';', for example "Phone;Car;". A disabled adapter instead asks the
	 * activity to enable Bluetooth.
	 */
	private void selectBluetoothDevice()
	{
		mProgressDialog = ProgressDialog.show(getContext(),
				getContext().getString(R.string.connectionSetupDlg_Searching),
				getContext().getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				BluetoothAdapter mBluetoothAdapter = BroadcastEngine.getBluetoothAdapter();
				BluetoothDevice mDevice;

				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled())
					{
						Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
						String itemsList = "";

						if (pairedDevices.size() > 0)
						{
							for (final Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext();)
							{
								mDevice = iterator.next();
								itemsList += mDevice.getName() + ";";
							}
							PGPActivity.sendMessage(mHandler, MSG_BLUETOOTH_LIST, 0, itemsList);
						}
						else
							PGPActivity.sendMessage(mHandler, MSG_NO_BLUETOOTH_DEVICE, 0, "");
					}
					else
						PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_ENABLE_BLUETOOTH, 0, "");
				}
				else
					PGPActivity.sendMessage(mHandler, PGPActivity.MSG_TOAST_R,
							R.string.connectionSetupDlg_NoBluetooth, "");
				// Sent after whichever branch ran, so the progress dialog closes after any list or
				// error message.
				PGPActivity.sendMessage(mHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
			}
		}.start();
	}

	/**
	 * split drops the trailing empty entry, so "Phone;Car;" becomes two items and itemIndex picks
	 * the matching name. Picking one only changes the button text, which saveBluetooth stores on
	 * Connect; the OK button asks the activity to open Bluetooth pairing.
	 */
	private void createDeviceSelectMenu(String devices)
	{
		final String splitted[] = devices.split("[;]");
		MessageDlg dlg = new MessageDlg(getContext(), mActivityHandler,
				new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {}
				},
				new MessageDlg.OKListener() {
					@Override
					public void okPressed(String message) {
						PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_OPEN_BLETOOTH_PAIRING, 0, "");
					}
				},
				new MessageDlg.ListClickListener() {
					@Override
					public void listItemPressed(String clickedItem, int itemIndex) {
						((Button) findViewById(R.id.deviceName)).setText(splitted[itemIndex]);
				}
		});

		dlg.setTitle(R.string.connectionSetupDlg_SelectDevice);
		dlg.setListItems(splitted);
		dlg.setOKIcon(R.drawable.new_device);
		dlg.show();
	}

	/**
	 * Shown when Bluetooth is on but nothing is paired; OK asks the activity to open pairing.
	 */
	private void noPairedBluetoouthDevice()
	{
		MessageDlg dlg = new MessageDlg(getContext(), mActivityHandler,
				new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {}
				}, new MessageDlg.OKListener() {
					@Override
					public void okPressed(String data) {
						PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_OPEN_BLETOOTH_PAIRING, 0, "");
					}
				}, null);

		dlg.setTitle(R.string.connectionSetupDlg_NoPairedBT_title);
		dlg.setMessage(R.string.connectionSetupDlg_NoPairedBT_msg);
		dlg.show();
	}

	/**
	 * Item 0 connects without the network check, and item 1 opens Wi-Fi settings and leaves this
	 * dialog open.
	 */
	private void connectionDlgWhenNotConnectedToWifiOrEthernet()
	{
		String items[] = {
			getContext().getString(R.string.connectionSetupDlg_ConnectAnyway),
			getContext().getString(R.string.connectionSetupDlg_WifiSetupOpen)
		};

		MessageDlg dlg = new MessageDlg(getContext(), mActivityHandler,
				new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {}
				},
				null,
				new MessageDlg.ListClickListener() {
					@Override
					public void listItemPressed(String clickedItem, int itemIndex) {
						switch (itemIndex)
						{
							case 0: dismissDlgAndConnect(); break;
							case 1: openWiFiSetup(); break;
						}
					}
				});

		dlg.setTitle(R.string.connectionSetupDlg_NoConnection);
		dlg.setListItems(items);
		dlg.show();
	}

	private void openWiFiSetup()
	{
		getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

}
