/*
 * Parses a server reply of the form "#01,<ip>,<name>,<width>x<height>,<os>" into a PCInfo,
 * returning null for anything malformed: too few fields, a wrong prefix, an invalid IP, a bad size
 * or an unknown OS name.
 */
package com.calriria;

public class PCInfo {
	
	public static final String SERVER_MESSAGE_PREF_GET_IP = "#01";
	
    public static final int WINDOWS = 0;
    public static final int MAC = 1;
    public static final int LINUX = 2;
    
    public static final String WINDOWS_STR = "windows";
    public static final String MAC_STR = "mac";
    public static final String LINUX_STR = "linux";

	String mIP;
	int mWidth;
	int mHeight;
	String mPCName;
	int mOS;
	
	public static PCInfo getInstance(String str) {
		if (str == null) return null;
		try {
			// Fields after the fifth are ignored; a PC name containing a comma shifts the later
			// fields.
			String[] list = str.split("[,]");
			if (list.length < 5) return null;
			PCInfo info = new PCInfo();
			if (!list[0].equals(SERVER_MESSAGE_PREF_GET_IP)) return null;
			IPAddressValidator ipAddressValidator = new IPAddressValidator(); 
			if (!ipAddressValidator.validate(list[1])) return null;
			info.mIP = list[1];
			info.mPCName = list[2];
			String[] xy = list[3].split("[x]");
			if (xy.length != 2) return null;
			// A non-numeric size throws, is caught below and gives null.
			info.mWidth = Integer.valueOf(xy[0]);
			info.mHeight = Integer.valueOf(xy[1]);
			if (list[4].equalsIgnoreCase(WINDOWS_STR)) {
				info.mOS = WINDOWS;
			} else if (list[4].equalsIgnoreCase(MAC_STR)) {
				info.mOS = MAC;
			} else if (list[4].equalsIgnoreCase(LINUX_STR)) {
				info.mOS = LINUX;
			} else return null;
			return info;
		} catch(Exception e) {
		}
		return null;
	}
}
