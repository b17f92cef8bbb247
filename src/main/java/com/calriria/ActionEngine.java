/*
 * Turns touch actions, mouse input, joystick axes and periodic service needs into small XML
 * messages and hands each one to a BroadcastEngine for sending. Every message is one CalriRia root
 * element with a Header (version, device id, an increasing order number, an elapsed-time stamp,
 * and an optional numLock and service code) followed by a Keyboard, Mouse or Joystick body. Key
 * presses update a shared list of key states, and each key message is a snapshot of every key
 * currently pressed. Two timers started in the constructor send a refresh or send-back service
 * message every 500 ms and, at a period set in preferences, any axis values changed through
 * setAxes; onDestroy cancels them.
 */
package com.calriria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

public class ActionEngine
{

	/**
	 * Protocol version written into the version attribute of every header.
	 */
	public static final int VERSION = 3;

	/**
	 * Refresh timer period in milliseconds, used by the constructor.
	 */
	public static final long REFRESH_TIMER_PERIOD = 500;

	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	/**
	 * The two start values are codes of this class only; newTouchAction gives each its own key
	 * handling, and START_OUTSIDE always sends zero pulse times.
	 */
	public static final int ACTION_START_OUTSIDE = 2; // action after touching outside and returning and releasing
														// inside master
														// (from master to action)
	public static final int ACTION_START_INSIDE = 3; // action after touching inside and returning (from action to
														// master)

	public static final int PRESSED = 1;
	public static final int NOT_PRESSED = 0;
	
	/**
	 * NO_SERVICE_CODE marks ordinary data messages. The other codes go into the header's
	 * serviceCode attribute, and PC_INFO and SEND_BACK also add address and port attributes.
	 */
	public static final int NO_SERVICE_CODE = -1;
	public static final int SERVICE_REFRESH = 0;
	public static final int SERVICE_CODE_CONNECT = 1;
	public static final int SERVICE_CODE_DISCONNECT = 2;
	public static final int SERVICE_CODE_SEND_BACK = 3;
	public static final int SERVICE_CODE_PC_INFO = 4;
	public static final int SERVICE_CODE_EXECUTE_ALWAYS = 5;
	public static final int SERVICE_RESET_ALL = 6;
	
	/**
	 * NUM_LOCK_NO_REQUEST leaves the numLock attribute out of the header; the other two values are
	 * written as they are.
	 */
	public static final int NUM_LOCK_REQUEST_OFF = 0;
	public static final int NUM_LOCK_REQUEST_ON = 1;
	public static final int NUM_LOCK_NO_REQUEST = 2;

	private static final String XML_PGP = "CalriRia";

	private static final String XML_HEADER = "Header";
	private static final String XML_VERSION = "version";
	private static final String XML_DEVICE_ID = "deviceID";
	private static final String XML_SEND_ORDER = "order";
	private static final String XML_TIME = "time";
	private static final String XML_SCROLL_X = "scrollX";
	private static final String XML_SCROLL_Y = "scrollY";
	private static final String XML_DX = "dX";
	private static final String XML_DY = "dY";
	private static final String XML_X = "x";
	private static final String XML_Y = "y";
	private static final String XML_DEVICE_IP = "ipAddress";
	private static final String XML_DEVICE_PORT = "port";
	private static final String XML_SERVICE_CODE = "serviceCode";

	private static final String XML_NUMLOCK = "numLock";

	private static final String XML_KEYBOARD = "Keyboard";
	private static final String XML_KEY = "Key";
	private static final String XML_PRESSED_TIME = "pressedTime";
	private static final String XML_RELEASED_TIME = "releasedTime";
	private static final String XML_CODE = "code";

	private static final String XML_MOUSE = "Mouse";
	private static final String XML_MOUSE_AXIS = "Axis";

	private static final String XML_JOYSTICK = "Joystick";
	private static final String XML_AXIS = "Axis";
	private static final String XML_HAT_SWITCH = "HatSwitch";
	private static final String XML_NAME = "name";
	private static final String XML_VALUE = "value";

	private Context mMainContext = null;
	private Handler mMainActivityHandler = null;
	private BroadcastEngine mBroadcastEngine = null;

	private boolean mDeveloperMode = false;
	private int mNumLockRequest = NUM_LOCK_NO_REQUEST;
	
	/**
	 * Shared by every message builder and every thread that builds one; it is incremented once per
	 * header.
	 */
	private final AtomicInteger mSendOrder = new AtomicInteger();
	private long mLastTime = 0;
	
	private int mSourceType = 0; 
	private String mSourceFolder = "";

	private Timer mRefreshTimer = null; // timer for refresh messages

	private Timer mSendAxesTimer = null; 
	/**
	 * Pending axis values and the values last marked sent. setAxes and the axes timer both lock on
	 * this object.
	 */
	private Axes mAxes = new Axes();
	
	/**
	 * Axes read by the attitude listener; replaced each time setAttitudeSendingListener runs.
	 */
	public ArrayList<ControlAxis> mAxisList = null;

	/**
	 * One entry per key code. A key stays in the list after release with state NOT_PRESSED until
	 * reset clears the list.
	 */
	private ArrayList<KeyState> mKeyStateList = new ArrayList<KeyState>();
	
	/**
	 * When true, key, mouse and hat switch sends pass this flag on, and headers of data messages
	 * get SERVICE_CODE_EXECUTE_ALWAYS while the engine is not connected.
	 */
	private boolean mSendWithoutConnection = false;
			
	private Object mSendSynchro = new Object();

	
	// test values
	private Timer mTestingTimer = null; // timer for sending testing message
	private boolean mTestingEnabled = false;
	Object synch = new Object();
	private int mTestingCounter = 0;
	private int mTestX = 0;
	private int mTestY = 0;
	private int mTestZ = 0;

	/**
	 * With no engine given, a new BroadcastEngine is made; a given one is rebound to this context
	 * and handler. Both timers start at once, so the first refresh and the first axes check run
	 * right after construction.
	 */
	public ActionEngine(Context context, Handler handler, BroadcastEngine broadcastEngine)
	{
		mMainContext = context;
		mMainActivityHandler = handler;

		if(broadcastEngine == null){
	        mBroadcastEngine = new BroadcastEngine(mMainContext, mMainActivityHandler);
		}else{
			mBroadcastEngine = broadcastEngine;
			broadcastEngine.setMainVariables(mMainContext, mMainActivityHandler);
		}
        
		setRefreshTimer(REFRESH_TIMER_PERIOD);
		setAxesTimer();
	}
	

	/**
	 * Cancels all three timers; each kill method does nothing for a timer that was never started.
	 */
	public void onDestroy()
	{
		killRefreshTimer();
		killTestingTimer();
		killAxesTimer();
	}	


	public BroadcastEngine getBroadcastEngine(){
		return mBroadcastEngine;
	}

	
	public static void loadPreferences(SharedPreferences sharedPreferences){
		BroadcastEngine.loadPreferences(sharedPreferences);		
	}
	
	
	/**
	 * Builds both a CONNECT and a PC_INFO service message before the dialog opens, and each takes
	 * its own order number.
	 */
	public void connectionDialog()
	{
		mBroadcastEngine.connectionDialog(getServiceXML(true, SERVICE_CODE_CONNECT), getServiceXML(true, SERVICE_CODE_PC_INFO));
	}


	public void setNumLockRequest(int numLockRequest)
	{
		mNumLockRequest = numLockRequest;
	}


	/**
	 * The disconnect message carries no numLock request.
	 */
	public void disconnect(boolean blockautoconnection)
	{
		mBroadcastEngine.disconnectThread(blockautoconnection, getServiceXML(false, SERVICE_CODE_DISCONNECT));
	}


	public int getStatus()
	{
		return mBroadcastEngine.getStatus();
	}


	public int getBluetoothFinishActivityAction()
	{
		return mBroadcastEngine.getBluetoothFinishActivityAction();
	}


	public void connectBluetooth(boolean printmessage)
	{
		mBroadcastEngine.connectBluetooth(printmessage, getServiceXML(true, SERVICE_CODE_CONNECT));
	}


	/**
	 * Drops every key state, including keys registered through addKeyToList, so the next key
	 * message starts from an empty list.
	 */
	public void reset()
	{
		synchronized(mKeyStateList) {
			mKeyStateList.clear();
		}
	}

	
	public void setSource(int sourceType, String sourceFolder){
		mSourceType = sourceType;
		mSourceFolder = sourceFolder;
	}


	/**
	 * refresh timer - prevent breaking the connection or do some periodic operations
	 */
	public void setRefreshTimer(long period)
	{
		try {

			// A second call while the timer exists does nothing, even with a different period;
			// kill the timer first to change the period.
			if(mRefreshTimer == null){
				mRefreshTimer = new Timer();
				// Delay 0 runs the first refresh at once on the Timer's own thread. schedule
				// throws for a period of 0 or less, and the catch then leaves the field null.
				mRefreshTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendRefresh(); // send message to server	
					}
				}, 0, period);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mRefreshTimer = null;
		}
	}


	public void killRefreshTimer(){

		try{
			if(mRefreshTimer != null){
				mRefreshTimer.cancel();
				mRefreshTimer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * timer for sending axes data
	 */
	public void setAxesTimer()
	{
		// Period in milliseconds comes from the attitudeDataPeriod string preference, and is 30
		// when the key is unset.
		long period = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(mMainContext).getString("attitudeDataPeriod", "30"));
		
		try {

			// Same guard as the refresh timer: an existing timer is kept as it is.
			if(mSendAxesTimer == null){
				mSendAxesTimer = new Timer();
				mSendAxesTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendTimerData(); // send message to server	
					}
				}, 0, period);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mSendAxesTimer = null;
		}
	}


	public void killAxesTimer(){

		try{
			if(mSendAxesTimer != null){
				mSendAxesTimer.cancel();
				mSendAxesTimer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Registers every nonzero key-down and key-up code of the action as NOT_PRESSED with zero
	 * times. Codes already in the list keep their current state.
	 */
	public void addKeyToList(Action action)
	{
		int commandsSize = action.mCommands.size();

		for(int i = 0; i < commandsSize; i++){
			Action.Command c = action.mCommands.get(i);
			if(c.mKeyDown != 0)
				addKeyToList(c.mKeyDown);
			if(c.mKeyUp != 0)
				addKeyToList(c.mKeyUp);
		}
	}


	private void addKeyToList(int key)
	{
		int x = findKeyInList(key);

		// A negative index means the key is new; known codes are skipped, so each code appears
		// once.
		if(x < 0){
			KeyState keyState = new KeyState();
			keyState.mKeyCode = key;

			mKeyStateList.add(keyState); // add to list (default state UP and times = 0)
		}
	}


	/**
	 * Linear search by key code; returns the list index, or -1 when the code is absent.
	 */
	private int findKeyInList(int key)
	{
		int listSize = mKeyStateList.size();

		for(int i = 0; i < listSize; i++){
			KeyState keyState = mKeyStateList.get(i);
			if(keyState.mKeyCode == key)
				return i;
		}

		return -1;
	}


	/**
	 * In developer mode only feedback and system messages are produced and no keys are sent.
	 * Otherwise each command updates key states, and changed keys are sent before each delay and
	 * once at the end. Returns true only in developer mode, for an action with no commands or for
	 * a release from outside on an action that is not a system command; every other path returns
	 * false.
	 */
	public boolean newTouchAction(int eventAction, boolean fromLeftOutside, Action action, int pressedTime, int releasedTime)
	{
		if(mDeveloperMode){

			int commandsSize = action.mCommands.size();

			if(commandsSize == 0)
				return true;

			for(int i = 0; i < commandsSize; i++){
				Action.Command c = action.mCommands.get(i);

				switch(eventAction)
				{
					case ACTION_DOWN:

						vibrateCommand(c);
						playSoundCommand(c);

						break;

					case ACTION_UP:
						if(fromLeftOutside){
							playSoundCommand(c);
							// isSystemCommand checks all commands of the action, so a single
							// system command anywhere keeps this loop running for every command.
							if(isSystemCommand(action)){
								systemUp(c);
							}else{
								// Returning here stops at the first command, after only its sound
								// has played.
								return true;
							}
						}
						break;
				}
			}

		}else{

			int commandsSize = action.mCommands.size();
			// keyPressed records whether any key state changed since the last send, so a message
			// is built only when there is something new.
			boolean keyPressed = false, result;

			for(int i = 0; i < commandsSize; i++){

				result = false; // default
				Action.Command c = action.mCommands.get(i);

				// A delay sends the keys set so far, then waits before the next commands run.
				if(c.mDelayTimeMilis > 0){
					if(keyPressed)
						sendPressedKeys();
					keyPressed = false;
					// SystemClock.sleep blocks the calling thread for the whole delay and ignores
					// interrupts; with several delayed commands the waits add up.
					SystemClock.sleep(c.mDelayTimeMilis);
				}

				switch(eventAction)
				{
					case ACTION_DOWN:

						// There is no break after the feedback, so a press falls through and also
						// runs the ACTION_START_INSIDE key handling with the caller's times.
						vibrateCommand(c);
						playSoundCommand(c);

					case ACTION_START_INSIDE:
						{
							result = keyCommand(c, pressedTime, releasedTime);
						}
						break;

					case ACTION_START_OUTSIDE:
						{
							// Zero times mean the Key element carries no timing attributes.
							result = keyCommand(c, 0, 0);
						}
						break;

					case ACTION_UP:
						// Feedback and system messages on release fire only when the touch came
						// back from outside; the key update below runs either way.
						if(fromLeftOutside){
							vibrateCommand(c);
							playSoundCommand(c);
							systemUp(c);
						}
	
						result = keyCommand(c, 0, 0);
						break;
				}

				if(result)
					keyPressed = true;
			}

			// The final send covers the commands after the last delay, or all of them when there
			// was no delay.
			if(keyPressed)
				sendPressedKeys();
		}

		return false;
	}


	/**
	 * Returns true when the command has a key-down or key-up code. For CONST_ALL pulses the
	 * caller's times are replaced by half the interval each, e.g. an interval of 101 gives 50 and
	 * 50 by integer division, and the same times are also stored for the key-up code.
	 */
	private boolean keyCommand(Action.Command command, int pressedTime, int releasedTime)
	{
		boolean result = false;

		if(command.mKeyDown != 0){
			if(command.mPulseControlType == AttitudeControl.CONST_ALL){
				pressedTime = command.mConstAllInterval/2;
				releasedTime = command.mConstAllInterval/2;
			}

			setKeyState(command.mKeyDown, PRESSED, pressedTime, releasedTime);

			result = true;
		}

		if(command.mKeyUp != 0){
			setKeyState(command.mKeyUp, NOT_PRESSED, pressedTime, releasedTime);

			result = true;
		}

		return result;
	}

	
	/**
	 * Overwrites the state and times of the matching entry, or appends a new entry when the code
	 * has not been seen, so keys need not be registered first.
	 */
	private void setKeyState(int key, int state, int pressedTime, int releasedTime)
	{
		int listSize = mKeyStateList.size();

		for(int i = 0; i < listSize; i++){
			KeyState keyState = mKeyStateList.get(i);
			if(keyState.mKeyCode == key){
				keyState.mState = state;
				keyState.mPressTime = pressedTime;
				keyState.mReleaseTime = releasedTime;

				return;
			}
		}
		
		KeyState keyState = new KeyState();
		keyState.mKeyCode = key;
		keyState.mState = state;
		keyState.mPressTime = pressedTime;
		keyState.mReleaseTime = releasedTime;

		mKeyStateList.add(keyState);
	}


	private void vibrateCommand(Action.Command command) 
	{
		if(command.mVibrateTimeMilis <= 0)
			return;
		
		// The vibration length travels in the integer argument of the message.
		PGPActivity.sendMessage(mMainActivityHandler, PGPActivity.MSG_VIBRATE, command.mVibrateTimeMilis, "");
	}


	private void playSoundCommand(Action.Command command) 
	{
		if(command.mSoundFileName.isEmpty())
			return;
		
		// The source type goes in the integer argument. The path joins the source folder and the
		// file name with a slash, so an empty folder gives a path that starts with the slash.
		PGPActivity.sendMessage(mMainActivityHandler, PGPActivity.MSG_PLAY_SOUND, mSourceType, mSourceFolder + "/" + command.mSoundFileName);
	}

	
	/**
	 * Sends up to three handler messages in a fixed order: the mapped system command, then the
	 * jump target, then the link.
	 */
	private void systemUp(Action.Command command) 
	{
		systemCommandUp(command);
		systemJumpTo(command);
		systemLink(command);
	}


	private void systemLink(Action.Command command) 
	{
		if(command.mLink.isEmpty())
			return;
		
		PGPActivity.sendMessage(mMainActivityHandler, PGPActivity.MSG_LINK, 0, command.mLink);
	}


	private void systemCommandUp(Action.Command command) 
	{
		int command_id = -1; // default
		
		// The system commands are turned into handler message codes for the activity. Any other
		// value sends nothing.
		switch(command.mSystemCommand){
			case Action.SYSTEM_MENU:
				
				command_id = PGPActivity.MSG_OPTIONS_MENU;
				break;
	
			case Action.SYSTEM_EXIT:
				
				command_id = PGPActivity.MSG_FINISH;
				break;
				
			case Action.SYSTEM_CONNECT:
				
				command_id = PGPActivity.MSG_SET_CONNECTION;
				break;
				
			case Action.SYSTEM_CALIBRATE_ACCELEROMETER:
				
				command_id = PGPActivity.MSG_CALIBRATE_ACCELEROMETER;
				break;
				
			case Action.SYSTEM_ATTITUDE_START_STOP:
				
				command_id = PGPActivity.SYSTEM_ATTITUDE_START_STOP;
				break;
		}
		
		if(command_id != -1){
			PGPActivity.sendMessage(mMainActivityHandler, command_id, 0, "");
		}
	}


	private void systemJumpTo(Action.Command command) 
	{
		if(command.mJumpTo.isEmpty())
			return;
		
		PGPActivity.sendMessage(mMainActivityHandler, PGPActivity.MSG_JUMP_TO, 0, command.mJumpTo);
	}

	
	public void onMouseLeftButtonClick()
	{
		// Press and release run on a new thread so the 20 ms wait does not block the caller. Each
		// step sends the full pressed-key snapshot, so any other held keys are sent again too.
		new Thread() {
			@Override
			public void run(){
				setKeyState(Action.VK_LBUTTON, PRESSED, 0, 0);
				sendPressedKeys();
				
				try{
					// An interrupt only shortens the wait; the release is still sent.
					sleep(20);
				}catch(InterruptedException e){
					
				}
				setKeyState(Action.VK_LBUTTON, NOT_PRESSED, 0, 0);
				sendPressedKeys();
			}
		}.start();
	}


	public void onMouseLeftButtonDown()
	{
		// Unlike the click, the state change and the send happen on the caller's thread.
		setKeyState(Action.VK_LBUTTON, PRESSED, 0, 0);
		sendPressedKeys();
	}


	public void onMouseLeftButtonUp()
	{
		setKeyState(Action.VK_LBUTTON, NOT_PRESSED, 0, 0);
		sendPressedKeys();
	}

	
	private void sendRefresh()
	{
		// While a send-back is requested, each tick counts one more lost message in sequence and
		// sends a SEND_BACK service message instead of a plain refresh.
		if(BroadcastEngine.getRequestSendHeaderBack()){
			mBroadcastEngine.incrementLostMessagesInSequenceValue();

			mBroadcastEngine.sendThread(getServiceXML(false, SERVICE_CODE_SEND_BACK), false);
		}else{
			mBroadcastEngine.sendThread(getServiceXML(false, SERVICE_REFRESH), false);
		}
	}


	private void sendPressedKeys()
	{
		String xml = getKeyXMLforSending();
		
		// The connection flag is passed as it is, while axes and refresh messages always pass
		// false.
		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}

	
	/**
	 * Builds a full message with a value for every axis in the list, computed from the given
	 * angles, and sends it with the flag false.
	 */
	public void sendAxes(ArrayList<ControlAxis> axisList, float roll, float pitch, float yaw)
	{
		String xml = getAxesXMLforSending(axisList, roll, pitch, yaw);

		mBroadcastEngine.sendThread(xml, false);
	}


	public void sendMouseCursorMove(int dx, int dy)
	{
		String xml = getMouseCursorMoveXMLforSending(dx, dy);

		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}


	public void sendMouseScrollWheel(int dx, int dy)
	{
		String xml = getMouseScrollWheelXMLforSending(dx, dy);

		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}


	public void sendMouseCursorPosition(int x, int y)
	{
		String xml = getMouseCursorPositionXMLforSending(x, y);

		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}


	public void sendHatSwitch(String name, int value)
	{
		String xml = getHatSwitchXMLforSending(name, value);

		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}
	

	public void sendResetXML(String axesNames[])
	{
		// A null array sends nothing; an empty array still sends a header, an empty Keyboard and
		// an empty Joystick element.
		if(axesNames == null)
			return;
		
		String xml = getResetXMLforSending(axesNames);

		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}


	/**
	 * Runs on the axes timer. Checking, building and marking sent all happen under the mAxes lock,
	 * so a setAxes call cannot slip in between. A tick with no changes sends nothing.
	 */
	private void sendTimerData()
	{
		synchronized (mAxes) {
			boolean changed = mAxes.testForSending();

			if(changed){
				String xml = getTimerXMLforSending(changed);

				mBroadcastEngine.sendThread(xml, false);
			}
		}
	}

    
	/**
	 * Xml for mouse coursor position
	 * @param x
	 * @param y
	 * @return
	 */
    private String getMouseCursorPositionXMLforSending(int x, int y)
    {
    	try {
    		
           	// Each builder follows the same steps: serialize into an in-memory buffer as indented
           	// UTF-8, write a header and a body inside the root element, and return the text. Any
           	// exception is printed and an empty string is returned.
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);
       	    
            //mouse
            serializer.startTag("", XML_MOUSE);

            // x
            serializer.startTag("", XML_MOUSE_AXIS);
    		// Absolute position: the x and y values go in two separate Axis elements.
    		serializer.attribute("", XML_X, "" + x);
            serializer.endTag("", XML_MOUSE_AXIS);

            // y
            serializer.startTag("", XML_MOUSE_AXIS);
            serializer.attribute("", XML_Y, "" + y);
            serializer.endTag("", XML_MOUSE_AXIS);
	    		       	    
            serializer.endTag("", XML_MOUSE); // end Mouse tag

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            // toString decodes the buffer with the platform default charset, which on Android is
            // UTF-8 and matches the serializer output.
            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }

	
	/**
	 * xml for mouse cursor move
	 */
    private String getMouseCursorMoveXMLforSending(int dx, int dy)
    {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);
       	    
            //mouse
            serializer.startTag("", XML_MOUSE);

            // dx
            serializer.startTag("", XML_MOUSE_AXIS);
    		// Relative move: dX and dY go in separate Axis elements, and zeros are still written.
    		serializer.attribute("", XML_DX, "" + dx);
            serializer.endTag("", XML_MOUSE_AXIS);

            // dy
            serializer.startTag("", XML_MOUSE_AXIS);
            serializer.attribute("", XML_DY, "" + dy);
            serializer.endTag("", XML_MOUSE_AXIS);
	    		       	    
            serializer.endTag("", XML_MOUSE); // end Mouse tag

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }
    
    
	/**
	 * xml for mouse scroll whell
	 * @param scrollX
	 * @param scrollY
	 * @return
	 */
    private String getMouseScrollWheelXMLforSending(int scrollX, int scrollY)
    {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);
       	    
            //mouse
            serializer.startTag("", XML_MOUSE);

            // scrollX
            if(scrollX != 0){
	            // A zero scroll on an axis leaves its Axis element out; when both are zero the
	            // Mouse element is empty.
	            serializer.startTag("", XML_MOUSE_AXIS);
	    		serializer.attribute("", XML_SCROLL_X, "" + scrollX);
	            serializer.endTag("", XML_MOUSE_AXIS);
            }

            // scrollY
            if(scrollY != 0){
	            serializer.startTag("", XML_MOUSE_AXIS);
	            serializer.attribute("", XML_SCROLL_Y, "" + scrollY);
	            serializer.endTag("", XML_MOUSE_AXIS);
            }
	    		       	    
            serializer.endTag("", XML_MOUSE); // end Mouse tag

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }

    
	/**
	 * xml for reset axes
	 * @param axesNames
	 * @return
	 */
    private String getResetXMLforSending(String axesNames[])
    {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);     

    	    serializer.startTag("", XML_KEYBOARD);
    	    serializer.endTag("", XML_KEYBOARD); //end Keyboard tag

            if(axesNames != null){
	            //joystick
	            serializer.startTag("", XML_JOYSTICK);

	            for(int i = 0; i < axesNames.length; i++){
		            serializer.startTag("", XML_AXIS);

		            serializer.attribute("", XML_NAME, axesNames[i]);
					// Every listed axis is forced to the neutral value. The empty Keyboard element
					// also tells the receiver that no key is pressed.
					serializer.attribute("", XML_VALUE, String.format("%d", Axes.NEUTRAL)); // simulate signed 16bit for pc

		            serializer.endTag("", XML_AXIS);
	            }

	            serializer.endTag("", XML_JOYSTICK); //end Joystick tag
            }

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }


	/**
	 * xml for pressed keys
	 * @return
	 */
    private String getKeyXMLforSending()
    {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);       	    
       	    // The body lists only keys whose state is PRESSED.
       	    writePressedKeyToXML(serializer);
	       	    
       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }


	/**
	 * xml for axes changes
	 * @param axisList
	 * @param roll
	 * @param pitch
	 * @param yaw
	 * @return
	 */
  private String getAxesXMLforSending(ArrayList<ControlAxis> axisList, float roll, float pitch, float yaw)
  {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, NUM_LOCK_NO_REQUEST, NO_SERVICE_CODE);     	    

       	    // Axis messages carry no numLock request, unlike key and mouse messages.
       	    writeAxesToXML(serializer, axisList, roll, pitch, yaw);

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }


	/**
	 * xml for some hat switch state
	 */
    private String getHatSwitchXMLforSending(String hatSwitch, int state)
    {
    	// Writes one HatSwitch element with the given name and value inside a Joystick element;
    	// the header carries no numLock request.
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, NUM_LOCK_NO_REQUEST, NO_SERVICE_CODE);     	    

       	    writeHatSwitchToXML(serializer, hatSwitch, state);

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }


	/**
	 * xml for the axes timer - sends changed axes to server
	 */
    private String getTimerXMLforSending(boolean axesChanged)
    {
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, NUM_LOCK_NO_REQUEST, NO_SERVICE_CODE);

       	    // sendTimerData always passes true here; with false only a header would be written.
       	    if(axesChanged) {
        	    writeAxesToXML(serializer);
        	    // After this call, testForSending stays false until setAxes changes a slot again.
        	    mAxes.sended();
       	    }

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
    }


	/**
	 * write axes to xml (joystick data)
	 * @param serializer
	 * @param axisList
	 * @param roll
	 * @param pitch
	 * @param yaw
	 * @throws Exception
	 */
  private void writeAxesToXML(XmlSerializer serializer, ArrayList<ControlAxis> axisList, float roll,
			                    float pitch, float yaw) throws Exception
  {
    	// An empty list writes no Joystick element, which leaves only the header.
    	if(axisList.size() <= 0)
    		return;
    	
        //joystick
        serializer.startTag("", XML_JOYSTICK);
        
        for(ControlAxis axis : axisList){
            serializer.startTag("", XML_AXIS);

            serializer.attribute("", XML_NAME, axis.mName);
        	// The value comes from the axis itself and is written as a plain decimal integer.
        	int value = axis.getValue(roll, pitch, yaw);
			serializer.attribute("", XML_VALUE, String.format("%d", value)); // simulate signed 16bit for pc

            serializer.endTag("", XML_AXIS);
        }

        serializer.endTag("", XML_JOYSTICK); //end Joystick tag
	}


	/**
	 * write hatswitch to xml (joystick data)
	 * @param serializer
	 * @param hatSwitch
	 * @param state
	 * @throws Exception
	 */
    private void writeHatSwitchToXML(XmlSerializer serializer, String hatSwitch, int state) throws Exception
    {
        serializer.startTag("", XML_JOYSTICK);

        serializer.startTag("", XML_HAT_SWITCH);

        serializer.attribute("", XML_NAME, hatSwitch);
		// The state is written unchanged as a decimal number.
		serializer.attribute("", XML_VALUE, "" + state);

        serializer.endTag("", XML_HAT_SWITCH);

        serializer.endTag("", XML_JOYSTICK); //end Joystick tag
    }

	/**
	 * write axes to xml (joystick data) - only differences
	 */
    private void writeAxesToXML(XmlSerializer serializer) throws Exception
    {
        // Java locks are reentrant, so this works even when sendTimerData already holds the lock.
        synchronized (mAxes) {

            serializer.startTag("", XML_JOYSTICK);

            for(int i = 0; i < ControlAxis.AXES_NUM; i++){
            	// Only slots that differ from the last sent values are written, named by position
            	// plus one, so slot 0 is axis 1. E.g. if only slot 2 changed to 20000, the message
            	// holds one Axis with name 3 and value 20000.
            	if(mAxes.mAxesToSend[i] != mAxes.mAxesSended[i]){
            		serializer.startTag("", XML_AXIS);

            		serializer.attribute("", XML_NAME, "" + (i + 1));
    				serializer.attribute("", XML_VALUE, String.format("%d", mAxes.mAxesToSend[i])); // simulate signed 16bit for pc

                    serializer.endTag("", XML_AXIS);
            	}
            }

            serializer.endTag("", XML_JOYSTICK); //end Joystick tag

        }
    }


	/**
	 * 
	 * write header to xml file (version, device id, send order and starting time + numlock)
	 */
    private void writeHeaderToXML(XmlSerializer serializer, int numlock, int serviceCode) throws Exception {
    	
    	// Attributes appear in a fixed order: version, deviceID, order and time, then numLock and
    	// serviceCode when present, then ip and port for some service codes.
    	serializer.startTag("", XML_HEADER);
    	
	    serializer.attribute("", XML_VERSION, "" + VERSION);
	    serializer.attribute("", XML_DEVICE_ID, "" + mBroadcastEngine.getDeviceID());
        // The increment gives every header built a new order number, including service
        // messages, whether or not the message is sent later, on any thread. The first header
        // carries 1.
        serializer.attribute("", XML_SEND_ORDER, "" + mSendOrder.incrementAndGet());
        serializer.attribute("", XML_TIME, getTimeString());
        
        if(numlock != ActionEngine.NUM_LOCK_NO_REQUEST)
        	serializer.attribute("", XML_NUMLOCK, "" + numlock);
        
        // NO_SERVICE_CODE marks an ordinary data message. It gets a service code only when
        // sending without a connection is enabled and the broadcast is not connected, and then it
        // is marked SERVICE_CODE_EXECUTE_ALWAYS.
        if(serviceCode == NO_SERVICE_CODE){
            // execute always
            if(mSendWithoutConnection && mBroadcastEngine.getStatus() == BroadcastEngine.NOT_CONNECTED)
	        	serializer.attribute("", XML_SERVICE_CODE, "" + SERVICE_CODE_EXECUTE_ALWAYS); 
        }else{
            // service code
        	serializer.attribute("", XML_SERVICE_CODE, "" + serviceCode);
        	
        	switch(serviceCode){
        		case SERVICE_CODE_PC_INFO: 
        		{
		        	// These are format placeholders, not values, so the built text holds %s and %d
		        	// until formatServicePCInfoXML replaces them.
		        	serializer.attribute("", XML_DEVICE_IP, "%s"); 
		        	serializer.attribute("", XML_DEVICE_PORT, "%d");
        		}
        		break;

        		case SERVICE_CODE_SEND_BACK:
		        {
        			// With no send-back address the header carries only the SEND_BACK code, and
        			// the sent-service counter is not incremented.
        			if(!mBroadcastEngine.getIPAddressForSendBack().isEmpty()){
			        	serializer.attribute("", XML_DEVICE_IP, mBroadcastEngine.getIPAddressForSendBack()); 
			        	serializer.attribute("", XML_DEVICE_PORT, mBroadcastEngine.getPortForSendBack());
			        	mBroadcastEngine.incrementSentServiceValue();
        			}
		        }
        		break;
        	}
        }
        
        serializer.endTag("", XML_HEADER);
    }


	/**
	 * xml file for keys
	 */
    private void writePressedKeyToXML(XmlSerializer serializer) throws Exception { 
    	
    	serializer.startTag("", XML_KEYBOARD);
    	
    	int listSize = mKeyStateList.size();
    	
    	for(int i = 0; i < listSize; i++){
    		KeyState keyState = mKeyStateList.get(i);
    		
    		// Released keys are left out, so each message holds the whole set of held keys. E.g.
    		// holding two keys and releasing one sends a Keyboard with just the other key.
    		if(keyState.mState == PRESSED){
                serializer.startTag("", XML_KEY);

                serializer.attribute("", XML_CODE, "" + keyState.mKeyCode);
                // Timing attributes are written only when both times are above zero; a single zero
                // time drops both.
                if(keyState.mPressTime > 0 && keyState.mReleaseTime > 0){
		        	serializer.attribute("", XML_PRESSED_TIME, "" + keyState.mPressTime);
		        	serializer.attribute("", XML_RELEASED_TIME, "" + keyState.mReleaseTime);
                }
	            serializer.endTag("", XML_KEY);
    		}
    	}
    	
        serializer.endTag("", XML_KEYBOARD); //end Keyboard tag
    }
    

	/**
	 * get time from system and formated to string
	 */
    private String getTimeString()
    {
    	// Milliseconds since boot. The count keeps running during deep sleep and is not changed
    	// when the wall clock is set.
    	mLastTime = SystemClock.elapsedRealtime();
		return "" + mLastTime;
    }


    public void setAttitudeSendingListener(OrientationEngine orientationEngine, ArrayList<ControlAxis> axisList)
	{
    	// listening to orientation changes (roll and pitch) for sending to server
		
		this.mAxisList = axisList;

		// An empty list registers no listener.
		if(mAxisList.size() > 0){
			// The listener reads the public field on each change, so a later replacement of
			// mAxisList takes effect and an emptied list stops sending. Yaw is always 0, and roll
			// and pitch are passed in the order sendAxes expects.
			orientationEngine.setOnAttitudeChangeListener(new OrientationEngine.OnAttitudeChangeListener() {
				@Override
				public void onChange(float pitch, float roll) {
		
					// sending
					if(ActionEngine.this.mAxisList.size() > 0)
						sendAxes(ActionEngine.this.mAxisList, roll, pitch, 0);
				}
			});
		}
	}


    public void setDeveloperMode(boolean set)
    {
    	mDeveloperMode = set;
    	// Leaving developer mode clears all key states.
    	if(!set)
    		reset();
    }

    
    public boolean isDeveloperMode(){
    	return mDeveloperMode;
    }

    
    /**
     * True when any command has a jump target or a non-null system command; a link alone does not
     * count.
     */
    private boolean isSystemCommand(Action action)
    {
    	for(Action.Command c : action.mCommands){
    		if(!c.mJumpTo.isEmpty())
    			return true;
    		
    		// Any value other than SYSTEM_NULL, even one that systemCommandUp does not map, makes
    		// the action count as a system command.
    		if(c.mSystemCommand != Action.SYSTEM_NULL)
    			return true;
    	}
    	
    	return false;
    }


	/**
	 * xml for service messages
	 */
    private String getServiceXML(boolean addNumlock, int serviceCode){

    	// Builds a header-only message, and addNumlock chooses whether the current numLock request
    	// goes in. Unlike the data builders, it returns null rather than an empty string when
    	// serialization fails.
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, addNumlock ? mNumLockRequest : NUM_LOCK_NO_REQUEST, serviceCode);

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return null;
    }


    public static long getSendReceiveTime(String receivedCommand)
    {
    	// This finds the first occurrence of "time" and takes the text between the next pair of
    	// double quotes. For example, time="12345" gives 12345. If the text is missing or not a
    	// number, the result is 0.
    	int index = receivedCommand.indexOf(XML_TIME);
    	if(index == -1)
    		return 0;

    	try{
    		int start = receivedCommand.indexOf('\"', index) + 1;
    		int end = receivedCommand.indexOf('\"', start);
    		long serverTime = 0;

    		serverTime = Long.valueOf(receivedCommand.substring(start, end));

    		return serverTime;
    		
    	}catch (Exception e) {}

    	return 0;
    }


	public int getTotalReceivedServicedMessages() {
		return mBroadcastEngine.getTotalReceivedServicedMessages();
	}


	public int getTotalSentServicedMessages() {
		return mBroadcastEngine.getTotalSentServicedMessages();
	}

	
	public long getTotalSentReceivedTime(){
		return mBroadcastEngine.getTotalSentReceivedTime();
	}


	public long getMaxSentReceivedTime(){
		return mBroadcastEngine.getMaxSentReceivedTime();
	}


	public void setSendWithoutConnection(boolean enable)
	{
		mSendWithoutConnection = enable;	
	}


	public static String formatServicePCInfoXML(String xml, String ip_address, int port)
	{
		// String.format puts the address in the first %s and the port in the first %d, which are
		// the placeholders the PC_INFO header writes.
		return String.format(xml, ip_address, port);
	}


	public void readPCInfo(BroadcastEngine.OnPCInfoListener listener)
	{
		// Builds a PC_INFO message with the numLock request and passes the caller's listener
		// through a wrapper that forwards each result unchanged.
		String xml = getServiceXML(true, SERVICE_CODE_PC_INFO);
		
		mBroadcastEngine.readPCInfo(xml, new BroadcastEngine.OnPCInfoListener(){
			@Override
			public void info(PCInfo pcInfo) {
				listener.info(pcInfo);
			}});
	}
	
	
	public void setAxes(ArrayList<ControlAxis> list, float yaw){
		
        synchronized (mAxes) {
        	for(ControlAxis axis : list){
        		// Stores each axis value at the slot given by its order, computed with roll and
        		// pitch 0 and the given yaw. Nothing is sent here; the axes timer picks up changed
        		// slots on its next tick. An order outside 0 to AXES_NUM-1 throws
        		// ArrayIndexOutOfBoundsException.
        		mAxes.mAxesToSend[axis.mOrder] = axis.getValue(0, 0, yaw);        		
        	}

        }
	}
	
	
	public float getAvePing(){
		return mBroadcastEngine.getAvePing();
	}
	

	//>>>>>>>>>>>>>>>>>>
	//TESTING
	
	public void startStopTesting()
	{
		// Toggles a 20 ms timer that sends test axes, mouse and key messages on each tick.
		if(!mTestingEnabled)
		{
			setTestingTimer(20);
			mTestingEnabled = true;
		}else{
			killTestingTimer();
			mTestingEnabled = false;
		}
	}
	
	/**
	 * timer for sending testing messages
	 */
	public void setTestingTimer(long period)
	{
		try {

			if(mTestingTimer == null){
				// The counter restarts at 0 each time the timer is created, so the mouse and key
				// patterns begin at their first step.
				mTestingCounter = 0;
				
				mTestingTimer = new Timer();
				mTestingTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendTestingXMLs();
						// Incremented after sending, so the first tick uses counter 0.
						mTestingCounter++;
					}
				}, 0, period);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mTestingTimer = null;
		}
	}


	public void killTestingTimer(){

		try{
			if(mTestingTimer != null){
				mTestingTimer.cancel();
				mTestingTimer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	private void sendTestingXMLs(){
		
		// Three separate messages go out per tick, each with its own order number.
		sendTestAxes();
		sendTestMouse();
		sendTestKeys();
	}


	private void sendTestAxes()
	{
		// Each axis climbs by its own step and wraps to 0 past 32767, so the three axes sweep at
		// different speeds.
		mTestX = updateTestAxisValue(mTestX, 40);
		mTestY = updateTestAxisValue(mTestY, 60);
		mTestZ = updateTestAxisValue(mTestZ, 100);

		String xml = getTestAxesXMLforSending(mTestX, mTestY, mTestZ);
		
		mBroadcastEngine.sendThread(xml, false);
	}
	

	private int updateTestAxisValue(int value, int step){

		value += step;

		// E.g. 32760 plus 40 gives 32800, which is above 32767, so the value restarts at 0 instead
		// of carrying over.
		if(value > 32767)
			value = 0;

		return value;
	}

	
	private String getTestAxesXMLforSending(int x, int y, int z){
    	
    	try {
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, NUM_LOCK_NO_REQUEST, NO_SERVICE_CODE);

       	    writeTestAxesToXML(serializer, x, y, z);

       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();
            
            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
	}

	
	private void writeTestAxesToXML(XmlSerializer serializer, int x, int y, int z) throws Exception{
		
        //joystick
        serializer.startTag("", XML_JOYSTICK);
        
        serializer.startTag("", XML_AXIS);
        serializer.attribute("", XML_NAME, "1");
		serializer.attribute("", XML_VALUE, String.format("%d", x)); // simulate signed 16bit for pc
        serializer.endTag("", XML_AXIS);

        serializer.startTag("", XML_AXIS);
        serializer.attribute("", XML_NAME, "2");
		serializer.attribute("", XML_VALUE, String.format("%d", y)); // simulate signed 16bit for pc
        serializer.endTag("", XML_AXIS);

        serializer.startTag("", XML_AXIS);
        serializer.attribute("", XML_NAME, "3");
		serializer.attribute("", XML_VALUE, String.format("%d", z)); // simulate signed 16bit for pc
        serializer.endTag("", XML_AXIS);
       
        serializer.endTag("", XML_JOYSTICK); //end Joystick tag
	}
	

	private void sendTestMouse()
	{
		int dx = 0, dy = 0;

		// The direction changes every 20 ticks: counters 0 to 19 send positive dx, 20 to 39
		// positive dy, 40 to 59 negative dx and 60 to 79 negative dy, and then the cycle repeats.
		switch((mTestingCounter/20) % 4){
			case 0: dx = 2; break;
			case 1: dy = 2; break;
			case 2: dx = -2; break;
			case 3: dy = -2; break;
		}
		
		String xml = getMouseCursorMoveXMLforSending(dx, dy);
				
		mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}

	
	private void sendTestKeys()
	{
		String xml = "";
		// Within each 20-tick cycle a key is sent at ticks 0, 3 and 6, and an empty Keyboard two
		// ticks later releases it; the other ticks send no key message.
		switch(mTestingCounter%20){
			case 0: xml = getTestKeyXMLforSending(72); break;
			case 2: xml = getTestKeyXMLforSending(-1); break;
			case 3: xml = getTestKeyXMLforSending(73); break;
			case 5: xml = getTestKeyXMLforSending(-1); break;
			case 6: xml = getTestKeyXMLforSending(32); break;
			case 8: xml = getTestKeyXMLforSending(-1); break;
		}
		
		if(!xml.isEmpty())		
			mBroadcastEngine.sendThread(xml, mSendWithoutConnection);
	}

	
	private String getTestKeyXMLforSending(int keyCode)
	{
    	try {
    		
           	ByteArrayOutputStream buf = new ByteArrayOutputStream(1024); 
    	    XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(buf, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    		//main tag
       	    serializer.startTag("", XML_PGP);

       	    //write header
       	    writeHeaderToXML(serializer, mNumLockRequest, NO_SERVICE_CODE);       	    
       	    writeTestPressedKeyToXML(serializer, keyCode);
	       	    
       	    serializer.endTag("", XML_PGP);
            serializer.endDocument();
    		
            buf.close();

            return buf.toString(); 
	        
         } catch (Exception e) {
        	 e.printStackTrace();
         }

    	return "";
	}


	private void writeTestPressedKeyToXML(XmlSerializer serializer, int keyCode) throws Exception {
    	
    	serializer.startTag("", XML_KEYBOARD);
    	
        // -1 stands for no key and gives an empty Keyboard element.
        if(keyCode != -1){
	        serializer.startTag("", XML_KEY);
	        serializer.attribute("", XML_CODE, "" + keyCode);
	        serializer.endTag("", XML_KEY);
        }

    	
        serializer.endTag("", XML_KEYBOARD); //end Keyboard tag
	}
	
	//TESTING
	//<<<<<<<<<<<<<<<<<
	
	
	
	class KeyState {
		
		/**
		 * A key code with its PRESSED or NOT_PRESSED state and the pulse times sent with it; new
		 * entries start released with zero times.
		 */
		int mKeyCode = 0;
		int mState = NOT_PRESSED;
		int mPressTime = 0;
		int mReleaseTime = 0;
	}
	
	
	class MouseAxes {
		
		/**
		 * Pending relative deltas and the absolute position, plus the position last marked sent.
		 */
		public int mDx = 0;
		public int mDy = 0;
		public int mX = 0;
		public int mY = 0;
		
		public int mXSended = 0;
		public int mYSended = 0;

		
		public MouseAxes(){

		}
		
		
		/**
		 * True when the absolute position differs from the last one marked sent.
		 */
		public boolean testForSendingPos(){

	       	if(mX != mXSended || mY != mYSended)
    			return true;
    		
    		return false;
		}

		
		/**
		 * True when any relative movement is pending.
		 */
		public boolean testForSendingDiff(){

	       	if(mDx != 0 || mDy != 0)
    			return true;
    		
    		return false;
		}

		
		/**
		 * Clears the pending deltas and records the current position as sent, so both tests return
		 * false until new input arrives.
		 */
		public void sended()
		{
			mDx = 0;
			mDy = 0;
			
    		mXSended = mX;
    		mYSended = mY; 
		}
	}
	
	
	class Axes {
		
		/**
		 * Both arrays start at this value, so no axis counts as changed until setAxes writes
		 * something else.
		 */
		public static final int NEUTRAL = 16383; // simulated signed 16bit
		
		public int mAxesToSend[] = new int[ControlAxis.AXES_NUM];
		public int mAxesSended[] = new int[ControlAxis.AXES_NUM];
		
		public Axes(){
			
			for(int i = 0; i < ControlAxis.AXES_NUM; i++){
				mAxesToSend[i] = NEUTRAL;
				mAxesSended[i] = NEUTRAL;
			}
		}

		
		/**
		 * This is true as soon as any of the slots differs from the value last marked as sent.
		 */
		public boolean testForSending(){

			for(int i = 0; i < ControlAxis.AXES_NUM; i++)
				if(mAxesToSend[i] != mAxesSended[i])
					return true;
    		
    		return false;
		}

		
		/**
		 * Copies every pending value into the sent array. It is called with the mAxes lock held,
		 * so the copy matches what was just written.
		 */
		public void sended()
		{
			for(int i = 0; i < ControlAxis.AXES_NUM; i++)
				mAxesSended[i] = mAxesToSend[i];
		}
	}
}
