/*
 * Describes one input action as an ordered list of commands, plus the integer codes those commands
 * refer to: keyboard keys, a second set of key codes numbered from 256, joystick buttons 281 to
 * 295, and system commands from 10000 up. Each Command bundles key-down and key-up codes, a sound,
 * vibration and delay times, a system command, a jump target, a link to another action and
 * pulse-control settings. Callers fill the list either with addCommand, which parses the time
 * strings and adds nothing on failure, or with addNewEmptyCommand, which appends a default entry
 * and returns its index.
 */
package com.calriria;

import java.util.ArrayList;

public class Action {

	/**
	 * Joystick button codes are 280 plus the button number, giving 281 for button 1 up to 295 for
	 * button 15, just above the MID range that ends at 265.
	 */
	public static final int JB_1 = 280+1;
	public static final int JB_2 = 280+2;
	public static final int JB_3 = 280+3;
	public static final int JB_4 = 280+4;
	public static final int JB_5 = 280+5;
	public static final int JB_6 = 280+6;
	public static final int JB_7 = 280+7;
	public static final int JB_8 = 280+8;
	public static final int JB_9 = 280+9;
	public static final int JB_10 = 280+10;
	public static final int JB_11 = 280+11;
	public static final int JB_12 = 280+12;
	public static final int JB_13 = 280+13;
	public static final int JB_14 = 280+14;
	public static final int JB_15 = 280+15;
	public static final int VK_ARROW_LEFT = 0x25;
	public static final int VK_ARROW_UP = 0x26;
	public static final int VK_ARROW_RIGHT = 0x27;
	public static final int VK_ARROW_DOWN = 0x28;
	/**
	 * System command codes start at 10000, above every key and button code in this class, so one
	 * int can hold either kind without collision; SYSTEM_NULL is the Command default meaning no
	 * system command.
	 */
	public static final int SYSTEM_NULL = 10000;
	public static final int SYSTEM_MENU = 10001;
	public static final int SYSTEM_EXIT = 10002;
	public static final int SYSTEM_CONNECT = 10003;
	public static final int SYSTEM_CALIBRATE_ACCELEROMETER = 10004;
	public static final int SYSTEM_ATTITUDE_START_STOP = 10005;
	public static final int VK_HOME = 0x24;
	public static final int VK_PRIOR = 0x21;
	public static final int VK_NEXT = 0x22;
	public static final int VK_END = 0x23;
	/**
	 * The MID codes 256 to 265 lie above 0xFF, so they never collide with the one-byte codes in
	 * the table; each pairs with a lower code of the same name, e.g. VK_HOME 0x24 and VK_HOME_MID
	 * 263.
	 */
	public static final int VK_ARROW_LEFT_MID = 256;
	public static final int VK_ARROW_UP_MID = 257;
	public static final int VK_ARROW_RIGHT_MID = 258;
	public static final int VK_ARROW_DOWN_MID = 259;
	public static final int VK_PRIOR_MID = 260;
	public static final int VK_NEXT_MID = 261;
	public static final int VK_END_MID = 262;
	public static final int VK_HOME_MID = 263;
	public static final int VK_INSERT = 0x2D;
	public static final int VK_INSERT_MID = 264;
	public static final int VK_DELETE = 0x2E;
	public static final int VK_DELETE_MID = 265;
	
	
	
	public static final int ACTION_DOWN = 0;	// don't change!
	public static final int ACTION_UP = 1;		// don't change!
	/**
	 * Equals the number of states defined just above, down and up.
	 */
	public static final int ACTION_NUM = 2;		// don't change!
	

	/**
	 * Key codes from here on fit in one byte, 0x01 to 0xFE; the table has gaps (nothing at 0x07 or
	 * 0x0A) and is not strictly sorted, since VK_OEM_CLEAR 0xFE comes before VK_PA1 0xFD.
	 */
	static public final int VK_LBUTTON = 0x01;
	static public final int VK_RBUTTON = 0x02;
	static public final int VK_CANCEL = 0x03;
	static public final int VK_MBUTTON = 0x04;
	static public final int VK_XBUTTON1 = 0x05;
	static public final int VK_XBUTTON2 = 0x06;
	static public final int VK_BACK = 0x08;
	static public final int VK_TAB = 0x09;
	static public final int VK_CLEAR = 0x0C;
	static public final int VK_RETURN = 0x0D;
	static public final int VK_SHIFT = 0x10;
	static public final int VK_CONTROL = 0x11;
	static public final int VK_MENU = 0x12;
	static public final int VK_PAUSE = 0x13;
	static public final int VK_CAPITAL = 0x14;
	static public final int VK_KANA = 0x15;
	static public final int VK_HANGUL = 0x16;
	static public final int VK_JUNJA = 0x17;
	static public final int VK_FINAL = 0x18;
	static public final int VK_HANJA = 0x19;
	static public final int VK_KANJI = 0x1A;
	static public final int VK_ESCAPE = 0x1B;
	static public final int VK_CONVERT = 0x1C;
	static public final int VK_NONCONVERT = 0x1D;
	static public final int VK_ACCEPT = 0x1E;
	static public final int VK_MODECHANGE = 0x1F;
	static public final int VK_SPACE = 0x20;
	static public final int VK_SELECT = 0x29;
	static public final int VK_PRINT = 0x2A;
	static public final int VK_EXECUTE = 0x2B;
	static public final int VK_SNAPSHOT = 0x2C;
	static public final int VK_HELP = 0x2F;
	/**
	 * Digit and letter codes equal the ASCII values of their characters, e.g. K_0 is 0x30 ('0')
	 * and K_A is 0x41 ('A'), so a character maps to its code by value.
	 */
	public static final int K_0 = 0x30;
	public static final int K_1 = 0x31;
	public static final int K_2 = 0x32;
	public static final int K_3 = 0x33;
	public static final int K_4 = 0x34;
	public static final int K_5 = 0x35;
	public static final int K_6 = 0x36;
	public static final int K_7 = 0x37;
	public static final int K_8 = 0x38;
	public static final int K_9 = 0x39;
	public static final int K_A = 0x41;
	public static final int K_B = 0x42;
	public static final int K_C = 0x43;
	public static final int K_D = 0x44;
	public static final int K_E = 0x45;
	public static final int K_F = 0x46;
	public static final int K_G = 0x47;
	public static final int K_H = 0x48;
	public static final int K_I = 0x49;
	public static final int K_J = 0x4A;
	public static final int K_K = 0x4B;
	public static final int K_L = 0x4C;
	public static final int K_M = 0x4D;
	public static final int K_N = 0x4E;
	public static final int K_O = 0x4F;
	public static final int K_P = 0x50;
	public static final int K_Q = 0x51;
	public static final int K_R = 0x52;
	public static final int K_S = 0x53;
	public static final int K_T = 0x54;
	public static final int K_U = 0x55;
	public static final int K_V = 0x56;
	public static final int K_W = 0x57;
	public static final int K_X = 0x58;
	public static final int K_Y = 0x59;
	public static final int K_Z = 0x5A;
	static public final int VK_LWIN = 0x5B;
	static public final int VK_RWIN = 0x5C;
	static public final int VK_APPS = 0x5D;
	static public final int VK_SLEEP = 0x5F;
	static public final int VK_NUMPAD0 = 0x60;
	static public final int VK_NUMPAD1 = 0x61;
	static public final int VK_NUMPAD2 = 0x62;
	static public final int VK_NUMPAD3 = 0x63;
	static public final int VK_NUMPAD4 = 0x64;
	static public final int VK_NUMPAD5 = 0x65;
	static public final int VK_NUMPAD6 = 0x66;
	static public final int VK_NUMPAD7 = 0x67;
	static public final int VK_NUMPAD8 = 0x68;
	static public final int VK_NUMPAD9 = 0x69;
	static public final int VK_MULTIPLY = 0x6A;
	static public final int VK_ADD = 0x6B;
	static public final int VK_SEPARATOR = 0x6C;
	static public final int VK_SUBTRACT = 0x6D;
	static public final int VK_DECIMAL = 0x6E;
	static public final int VK_DIVIDE = 0x6F;
	static public final int VK_F1 = 0x70;
	static public final int VK_F2 = 0x71;
	static public final int VK_F3 = 0x72;
	static public final int VK_F4 = 0x73;
	static public final int VK_F5 = 0x74;
	static public final int VK_F6 = 0x75;
	static public final int VK_F7 = 0x76;
	static public final int VK_F8 = 0x77;
	static public final int VK_F9 = 0x78;
	static public final int VK_F10 = 0x79;
	static public final int VK_F11 = 0x7A;
	static public final int VK_F12 = 0x7B;
	static public final int VK_F13 = 0x7C;
	static public final int VK_F14 = 0x7D;
	static public final int VK_F15 = 0x7E;
	static public final int VK_F16 = 0x7F;
	static public final int VK_F17 = 0x80;
	static public final int VK_F18 = 0x81;
	static public final int VK_F19 = 0x82;
	static public final int VK_F20 = 0x83;
	static public final int VK_F21 = 0x84;
	static public final int VK_F22 = 0x85;
	static public final int VK_F23 = 0x86;
	static public final int VK_F24 = 0x87;
	static public final int VK_NUMLOCK = 0x90;
	static public final int VK_SCROLL = 0x91;
	static public final int VK_LSHIFT = 0xA0;
	static public final int VK_RSHIFT = 0xA1;
	static public final int VK_LCONTROL = 0xA2;
	static public final int VK_RCONTROL = 0xA3;
	static public final int VK_LMENU = 0xA4;
	static public final int VK_RMENU = 0xA5;
	static public final int VK_BROWSER_BACK = 0xA6;
	static public final int VK_BROWSER_FORWARD = 0xA7;
	static public final int VK_BROWSER_REFRESH = 0xA8;
	static public final int VK_BROWSER_STOP = 0xA9;
	static public final int VK_BROWSER_SEARCH = 0xAA;
	static public final int VK_BROWSER_FAVORITES = 0xAB;
	static public final int VK_BROWSER_HOME = 0xAC;
	static public final int VK_VOLUME_MUTE = 0xAD;
	static public final int VK_VOLUME_DOWN = 0xAE;
	static public final int VK_VOLUME_UP = 0xAF;
	static public final int VK_MEDIA_NEXT_TRACK = 0xB0;
	static public final int VK_MEDIA_PREV_TRACK = 0xB1;
	static public final int VK_MEDIA_STOP = 0xB2;
	static public final int VK_MEDIA_PLAY_PAUSE = 0xB3;
	static public final int VK_LAUNCH_MAIL = 0xB4;
	static public final int VK_LAUNCH_MEDIA_SELECT = 0xB5;
	static public final int VK_LAUNCH_APP1 = 0xB6;
	static public final int VK_LAUNCH_APP2 = 0xB7;
	static public final int VK_OEM_1 = 0xBA;
	static public final int VK_OEM_PLUS = 0xBB;
	static public final int VK_OEM_COMMA = 0xBC;
	static public final int VK_OEM_MINUS = 0xBD;
	static public final int VK_OEM_PERIOD = 0xBE;
	static public final int VK_OEM_2 = 0xBF;
	static public final int VK_OEM_3 = 0xC0;
	static public final int VK_OEM_4 = 0xDB;
	static public final int VK_OEM_5 = 0xDC;
	static public final int VK_OEM_6 = 0xDD;
	static public final int VK_OEM_7 = 0xDE;
	static public final int VK_OEM_8 = 0xDF;
	static public final int VK_OEM_102 = 0xE2;
	static public final int VK_PROCESSKEY = 0xE5;
	static public final int VK_PACKET = 0xE7;
	static public final int VK_ATTN = 0xF6;
	static public final int VK_CRSEL = 0xF7;
	static public final int VK_EXSEL = 0xF8;
	static public final int VK_EREOF = 0xF9;
	static public final int VK_PLAY = 0xFA;
	static public final int VK_ZOOM = 0xFB;
	static public final int VK_OEM_CLEAR = 0xFE;
	static public final int VK_PA1 = 0xFD;
	
	/**
	 * Commands in the order they were added; the list starts with room for one entry and grows as
	 * needed.
	 */
	public ArrayList<Command> mCommands=new ArrayList<Command>(1);
	
	/**
	 * A non-static inner class, so each instance is bound to an enclosing Action; the methods
	 * below create them for this Action's own list.
	 */
	class Command {
		public int mKeyDown=0;
		public int mKeyUp=0;
		public String mSoundFileName="";
		public int mVibrateTimeMilis=0;

		/**
		 * Pulse control defaults to none, and neither pulse field is looked at by isEmpty.
		 */
		public int mPulseControlType=AttitudeControl.NO_PULSE_CONTROL;
		/**
		 * The default interval is used unless the caller supplies another.
		 */
		public int mConstAllInterval=AttitudeControl.DEFAULT_CONST_ALL_INTERVAL;
		
		/**
		 * The default SYSTEM_NULL means no system command, which isEmpty counts as empty.
		 */
		public int mSystemCommand=SYSTEM_NULL;
		/**
		 * An empty string means no jump target; the string fields start empty rather than null
		 * because isEmpty calls isEmpty() on each of them.
		 */
		public String mJumpTo="";
		public int mDelayTimeMilis=0;
		public String mLink="";	// link to other action
		
		/**
		 * True only when no key code, sound, vibration, system command, jump, link or delay is
		 * set; vibration and delay count as unset when zero or negative. The pulse fields are
		 * ignored, and the string fields must be non-null for this check to run.
		 */
		public boolean isEmpty() {
			return mKeyDown==0 && mKeyUp==0 && mSoundFileName.isEmpty() && mVibrateTimeMilis<=0 && mSystemCommand==SYSTEM_NULL && mJumpTo.isEmpty() && mLink.isEmpty() && mDelayTimeMilis<=0;
		}
	}
	
	/**
	 * Builds a Command and appends it only if both time strings parse, returning false with the
	 * list unchanged otherwise. Empty time strings leave the time at 0 and "250" gives 250 ms. A
	 * value of "abc" or a null string raises an exception that is caught here, giving false. The
	 * sound, jump and link strings are stored as given.
	 */
	public boolean addCommand(int keyDown, int keyUp, int systemCommand, String jumpTo, String sound, String vibrateTime, String delayTime, String link, int pulseControlType, int constAllInterval) {
		Command command=new Command();
		command.mKeyDown=keyDown;
		command.mKeyUp=keyUp;
		command.mPulseControlType=pulseControlType;
		command.mConstAllInterval=constAllInterval;
		command.mSystemCommand=systemCommand;
		command.mJumpTo=jumpTo;
		command.mSoundFileName=sound;
		command.mLink=link;
		
		// Parsing comes after the other fields are set but before the add, so a failure discards
		// the partly filled command.
		try {
			if (vibrateTime.length()>0) {
				command.mVibrateTimeMilis=Integer.valueOf(vibrateTime);
			}
			if (delayTime.length()>0) {
				command.mDelayTimeMilis=Integer.valueOf(delayTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		mCommands.add(command);
		
		return true;
	}

	/**
	 * Appends a Command with every field at its default and returns its index, e.g. 2 when the
	 * list held two entries before.
	 */
	public int addNewEmptyCommand() {
		Command c=new Command();
		mCommands.add(c);
		return mCommands.size()-1;
	}
}
