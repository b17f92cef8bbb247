/*
 * Serializes one polygon or circle object into an indented UTF-8 XML string, and provides static
 * helpers that write attitude, action and header attributes onto a serializer the caller supplies.
 * getPolygonXML opens a serializer over an in-memory buffer. encodePolygon then chooses the
 * element by type and calls the attribute writers, followed by the Attitude element and up to two
 * Action elements with their Command children. Most writers omit a value that matches a default or
 * sentinel (empty string, zero, Float.MAX_VALUE, SYSTEM_NULL), which keeps the output short. The
 * code-to-name lookups throw on unknown values, and getPolygonXML turns any such exception into an
 * empty string.
 */
package com.calriria;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

///////////////////////////////////////////////////////////////////////////////////////////////////
// XMLEncode
public class XMLEncode
{
///////////////////////////////////////////////////////////////////////////////////////////////////
// Attributes
	private PGPActivity	mMainActivity;
	private Context		mMainContext;
///////////////////////////////////////////////////////////////////////////////////////////////////
// Constructor
	public XMLEncode( Context context, PGPActivity activity )
	{
		mMainContext = context;
		mMainActivity = activity;
	}

	/**
	 * Returns the whole XML document for the polygon, or an empty string if anything in the chain
	 * throws. For example, an unmapped key code in any command loses the entire output, so a
	 * caller never receives partial XML.
	 */
	public String getPolygonXML( ObjectPolygon polygon )
	{
		try
		{
			//byte array output stream
			ByteArrayOutputStream lDataStream = new ByteArrayOutputStream(1024);
			//get a serializer object
			XmlSerializer lSerializer = Xml.newSerializer();
			//set the output stream and encoding
			lSerializer.setOutput(lDataStream, "UTF-8");
			// setOutput must come before startDocument, which writes the declaration with UTF-8
			// encoding and standalone set to true.
			lSerializer.startDocument( "UTF-8", true );
			lSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			encodePolygon( lSerializer, polygon );

			// endDocument closes any tags still open and flushes the serializer, so the buffer
			// holds every byte before it is turned into a string. Closing a ByteArrayOutputStream
			// leaves its contents readable.
			lSerializer.endDocument();
			lDataStream.close();
			return lDataStream.toString();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return "";
		}
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// encodePolygon
	private void encodePolygon( XmlSerializer aSerializer , ObjectPolygon polygon ) throws Exception
	{
		// A type other than polygon or circle writes nothing, so the result is only the XML
		// declaration with no element.
		switch( polygon.mType )
		{
		// Both branches write the same sequence: common attributes, type-specific attributes, then
		// the Attitude and Action children. Attributes have to come before the first child,
		// because the serializer accepts attributes only directly after startTag.
		case ObjectInterface.TYPE_POLYGON:
			aSerializer.startTag   ( "", "Polygon" );
			encodeCommonPolygonAttr( aSerializer, polygon );
			encodePolygonAttr      ( aSerializer, polygon );
			encodeAttitude         ( aSerializer, polygon.mAttitudeControl );
			// encodeActions reads indexes 0 and 1 of mAction, so the array needs at least two
			// entries, each non-null.
			encodeActions          ( aSerializer, polygon.mAction );
			aSerializer.endTag     ( "", "Polygon" );
			break;
		case ObjectInterface.TYPE_CIRCLE:
			aSerializer.startTag   ( "", "Circle" );
			encodeCommonPolygonAttr( aSerializer, polygon );
			encodeCircleAttr       ( aSerializer, polygon );
			encodeAttitude         ( aSerializer, polygon.mAttitudeControl );
			encodeActions          ( aSerializer, polygon.mAction );
			aSerializer.endTag     ( "", "Circle" );
			break;
		}
	}

	private void encodeCommonPolygonAttr( XmlSerializer aSerializer , ObjectPolygon polygon ) throws Exception
	{
		// The tag and visibility are written only when they differ from the parser's defaults
		// (empty, visible). Clickable is always written, so that a polygon has the two attributes
		// XMLDecode asks for even when only its coordinates differ from the defaults.
		if( !polygon.mTag.isEmpty() )
			aSerializer.attribute( "", "tag", polygon.mTag );

		aSerializer.attribute( "", "clickable", polygon.mClickable ? "true" : "false" );

		if( !polygon.mVisibility )
			aSerializer.attribute( "", "visibility", "false" );
	}

	/**
	 * tessellate and rectTouchTest appear only when true, so their absence means false.
	 * coordinates is always written, as the stored string unchanged.
	 */
	private void encodePolygonAttr( XmlSerializer aSerializer , ObjectPolygon polygon ) throws Exception
	{
		if( polygon.mTessellate )
			aSerializer.attribute( "", "tessellate", "true" );

		if( polygon.mRectTouchTest )
			aSerializer.attribute( "", "rectTouchTest", "true" );

		aSerializer.attribute( "", "coordinates", polygon.mCoordinatesStr );
	}

	/**
	 * Center and both angles are copied from their stored strings unchanged. The radii collapse
	 * into one radius attribute when the two strings match ignoring case: "10" and "10" give
	 * radius="10", while "10" and "20" give radiusX="10" and radiusY="20". "10" and "10.0" do not
	 * match and so produce both.
	 */
	private void encodeCircleAttr( XmlSerializer aSerializer , ObjectPolygon polygon ) throws Exception
	{
		aSerializer.attribute( "", "center"    , polygon.mCenterStr   );
		aSerializer.attribute( "", "startAngle", polygon.mStartAngleStr );
		aSerializer.attribute( "", "endAngle"  , polygon.mEndAngleStr   );

		if( polygon.mRadiusStrX.equalsIgnoreCase( polygon.mRadiusStrY ) )
			aSerializer.attribute( "", "radius", polygon.mRadiusStrX );
		else 
		{
			aSerializer.attribute( "", "radiusX", polygon.mRadiusStrX );
			aSerializer.attribute( "", "radiusY", polygon.mRadiusStrY );
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
// encodeActions	
	public static void encodeActions( XmlSerializer aSerializer, Action[] action ) throws Exception
	{
		// pressed and released actions
		for( int i = 0; i < 2; i++ )
			encodeAction( aSerializer, action[i], i );
	}

	/**
	 * Writes an Action element only when the command list is non-empty. An action whose commands
	 * are all empty still yields an Action element with no Command children, because single
	 * commands are checked for emptiness later, in encodeCommands. actionType 0 becomes
	 * pressedAction and 1 becomes releasedAction; any other value throws.
	 */
	private static void encodeAction( XmlSerializer aSerializer, Action action, int actionType ) throws Exception
	{
		if( action.mCommands.size() <= 0 )
			return;

		String lTypeAttrString = "";
		switch( actionType )
		{
		case 0: lTypeAttrString = "pressedAction";  break;
		case 1: lTypeAttrString = "releasedAction"; break;
		default:
			throw new Exception("Undefined action type");
		}

		aSerializer.startTag( "", "Action" );
		aSerializer.attribute( "", "type", lTypeAttrString );

		encodeCommands( aSerializer, action.mCommands );

		aSerializer.endTag( "", "Action" );
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// encodeCommands
	private static void encodeCommands( XmlSerializer aSerializer, ArrayList<Action.Command> commands ) throws Exception
	{
		Action.Command lCommand;
		// The size is read once before the loop, so the list must not change while it is being
		// written.
		for( int i = 0, size = commands.size(); i < size; i++ )
		{
			lCommand = commands.get( i );
			// Empty commands are skipped entirely rather than written as bare Command elements.
			if( lCommand.isEmpty() )
				continue;

			aSerializer.startTag( "", "Command" );
			
			// A key code of zero counts as absent, so the no_input name from getKeyAttrString is
			// never written here. A nonzero code with no mapping throws and aborts the caller's
			// output.
			if( lCommand.mKeyDown != 0 )
				aSerializer.attribute( "", "keyDown", getKeyAttrString( lCommand.mKeyDown ) );

			if( lCommand.mKeyUp != 0 )
				aSerializer.attribute( "", "keyUp"  , getKeyAttrString( lCommand.mKeyUp   ) );

			if( lCommand.mSystemCommand != Action.SYSTEM_NULL )
				aSerializer.attribute( "", "systemCommand", getSystemAttrString( lCommand.mSystemCommand ) );

			// The interval is written only alongside a pulse type; every type shares the single
			// mConstAllInterval value.
			if( lCommand.mPulseControlType != AttitudeControl.NO_PULSE_CONTROL )
			{
				// getPulseControlTypeString throws for any type other than its four named ones, so
				// an unknown pulse type aborts the command.
				aSerializer.attribute( "", "pulseControl", getPulseControlTypeString( lCommand.mPulseControlType ) );
				aSerializer.attribute( "", "interval"    , ( "" + lCommand.mConstAllInterval ) );
			}

			// jumpTo, soundFileName and link are each written only when non-empty. A null field
			// would throw at isEmpty.
			if( !lCommand.mJumpTo.isEmpty() )
				aSerializer.attribute( "", "jumpTo", lCommand.mJumpTo );

			if( !lCommand.mSoundFileName.isEmpty() )
				aSerializer.attribute( "", "soundFileName", lCommand.mSoundFileName );

			if( !lCommand.mLink.isEmpty() )
				aSerializer.attribute( "", "link", lCommand.mLink );

			// Vibrate and delay times are written only when positive, so zero and negative values
			// both produce no attribute. The values are written in their decimal string form via
			// concatenation.
			if( lCommand.mVibrateTimeMilis > 0 )
				aSerializer.attribute( "", "vibrateTime", ( "" + lCommand.mVibrateTimeMilis ) );

			if( lCommand.mDelayTimeMilis > 0 )
				aSerializer.attribute( "", "delayTime", ( "" + lCommand.mDelayTimeMilis ) );

			aSerializer.endTag( "", "Command" );
		}
		
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// getSystemAttrString
	public static String getSystemAttrString( int systemCommand ) throws Exception
	{
		// The SYSTEM_NULL sentinel filtered out in encodeCommands would throw here.
		switch( systemCommand )
		{
		// Only these five constants have names; any other value falls through the switch to the
		// exception.
		case Action.SYSTEM_MENU: return "system_menu";
		case Action.SYSTEM_EXIT: return "system_exit";
		case Action.SYSTEM_CONNECT: return "system_connect";
		case Action.SYSTEM_CALIBRATE_ACCELEROMETER: return "system_calibrate_accelerometer";
		case Action.SYSTEM_ATTITUDE_START_STOP: return "system_attitude_start_stop";
		}
		throw new Exception("Undefined key command");
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// getKeyAttrString
	public static String getKeyAttrString( int necessary ) throws Exception
	{
		// Looks up a fixed table from integer code to attribute name. The table runs from 0 to 265
		// with gaps, then jumps to 281 to 295 for joystick buttons 1 to 15. Codes in a gap, such
		// as 7, 10, 11 or 266 to 280, and codes above 295 all fall through to the exception.
		switch( necessary )
		{
		case 0   :return "no_input";
		case 1   :return "vk_lbutton";
		case 2   :return "vk_rbutton";
		case 3   :return "vk_cancel";
		case 4   :return "vk_mbutton";
		case 5   :return "vk_xbutton1";
		case 6   :return "vk_xbutton2";
		case 8   :return "vk_back";
		case 9   :return "vk_tab";
		case 12  :return "vk_clear";
		case 13  :return "vk_enter";
		case 16  :return "vk_shift";
		case 17  :return "vk_ctrl";
		case 18  :return "vk_alt";
		case 19  :return "vk_pause";
		case 20  :return "vk_caps";
		case 21  :return "vk_kana";       // 0x15
		case 22  :return "vk_hangul";
		case 23  :return "vk_junja";      // 0x17
		case 24  :return "vk_final";      // 0x18
		case 25  :return "vk_hanja";      // 0x19
		case 26  :return "vk_kanji";
		case 27  :return "vk_esc";
		case 28  :return "vk_convert";    // 0x1C
		case 29  :return "vk_nonconvert"; // 0x1D
		case 30  :return "vk_accept";     // 0x1E
		case 31  :return "vk_mode_change";// 0x1F
		case 32  :return "vk_space_bar";  // 0x20
		case 33  :return "vk_page_up";    // 0x21
		case 34  :return "vk_page_down";  // 0x22
		case 35  :return "vk_end";        // 0x23
		case 36  :return "vk_home";       // 0x24
		case 37  :return "vk_arrow_left"; // 0x25
		case 38  :return "vk_arrow_up";   // 0x26
		case 39  :return "vk_arrow_right";// 0x27
		case 40  :return "vk_arrow_down"; // 0x28
		case 41  :return "vk_select";     // 0x29
		case 42  :return "vk_print";
		case 43  :return "vk_execute";
		case 44  :return "vk_print_screen"; // 0x2C
		case 45  :return "vk_ins";          // 0x2D
		case 46  :return "vk_del";          // 0x2E
		case 47  :return "vk_help";         // 0x2F
		case 48  :return "vk_0";
		case 49  :return "vk_1";
		case 50  :return "vk_2";
		case 51  :return "vk_3";
		case 52  :return "vk_4";
		case 53  :return "vk_5";
		case 54  :return "vk_6";
		case 55  :return "vk_7";
		case 56  :return "vk_8";
		case 57  :return "vk_9";
		case 65  :return "vk_a";
		case 66  :return "vk_b";
		case 67  :return "vk_c";
		case 68  :return "vk_d";
		case 69  :return "vk_e";
		case 70  :return "vk_f";
		case 71  :return "vk_g";
		case 72  :return "vk_h";
		case 73  :return "vk_i";
		case 74  :return "vk_j";
		case 75  :return "vk_k";
		case 76  :return "vk_l";
		case 77  :return "vk_m";
		case 78  :return "vk_n";
		case 79  :return "vk_o";
		case 80  :return "vk_p";
		case 81  :return "vk_q";
		case 82  :return "vk_r";
		case 83  :return "vk_s";
		case 84  :return "vk_t";
		case 85  :return "vk_u";
		case 86  :return "vk_v";
		case 87  :return "vk_w";
		case 88  :return "vk_x";
		case 89  :return "vk_y";
		case 90  :return "vk_z";
		case 91  :return "vk_lwin";  // 0x5B
		case 92  :return "vk_rwin";  // 0x5C
		case 93  :return "vk_apps";  // 0x5D
		case 95  :return "vk_sleep"; // 0x5F
		case 96  :return "vk_numpad_0";
		case 97  :return "vk_numpad_1";
		case 98  :return "vk_numpad_2";
		case 99  :return "vk_numpad_3";
		case 100 :return "vk_numpad_4";
		case 101 :return "vk_numpad_5";
		case 102 :return "vk_numpad_6";
		case 103 :return "vk_numpad_7";
		case 104 :return "vk_numpad_8";
		case 105 :return "vk_numpad_9";
		case 106 :return "vk_multiply";  // 0x6A
		case 107 :return "vk_add";       // 0x6B
		case 108 :return "vk_separator"; // 0x6C
		case 109 :return "vk_subtract";  // 0x6D
		case 110 :return "vk_decimal";
		case 111 :return "vk_divide";
		case 112 :return "vk_f1";
		case 113 :return "vk_f2";
		case 114 :return "vk_f3";
		case 115 :return "vk_f4";
		case 116 :return "vk_f5";
		case 117 :return "vk_f6";
		case 118 :return "vk_f7";
		case 119 :return "vk_f8";
		case 120 :return "vk_f9";
		case 121 :return "vk_f10";
		case 122 :return "vk_f11";
		case 123 :return "vk_f12";
		case 124 :return "vk_f13";
		case 125 :return "vk_f14";
		case 126 :return "vk_f15";
		case 127 :return "vk_f16";
		case 128 :return "vk_f17";
		case 129 :return "vk_f18";
		case 130 :return "vk_f19";
		case 131 :return "vk_f20";
		case 132 :return "vk_f21";
		case 133 :return "vk_f22";
		case 134 :return "vk_f23";
		case 135 :return "vk_f24";
		case 144 :return "vk_num_lock";    //  0x90
		case 145 :return "vk_scroll_lock"; //  0x91
		case 160 :return "vk_lshift";      //  A0
		case 161 :return "vk_rshift";      //  A1
		case 162 :return "vk_lctrl";       //  A2
		case 163 :return "vk_rctrl";       //  A3
		case 164 :return "vk_lmenu";       //  A4
		case 165 :return "vk_rmenu";       //  A5
		case 166 :return "vk_browser_back";     //  A6
		case 167 :return "vk_browser_forward";  //  A7
		case 168 :return "vk_browser_refresh";  //  A8
		case 169 :return "vk_browser_stop";     //  A9
		case 170 :return "vk_browser_search";   //  AA
		case 171 :return "vk_browser_favorites";//  AB
		case 172 :return "vk_browser_home";     //  AC
		case 173 :return "vk_volume_mute";      //  AD
		case 174 :return "vk_volume_down";      //  AE
		case 175 :return "vk_volume_up";        //  AF
		case 176 :return "vk_next_track";       //  B0
		case 177 :return "vk_prev_track";       //  B1
		case 178 :return "vk_media_stop";       //  B2
		case 179 :return "vk_play_pause";       //  B3
		case 180 :return "vk_start_mail";       //  B4
		case 181 :return "vk_select_media";     //  B5
		case 182 :return "vk_start_app_1";      //  0xB6
		case 183 :return "vk_start_app_2";      //  0xB7
		case 186 :return "vk_oem_1";       //  0xBA
		case 187 :return "vk_oem_plus";    //  0xBB
		case 188 :return "vk_oem_comma";   //  0xBC
		case 189 :return "vk_oem_minus";   //  0xBD
		case 190 :return "vk_oem_period";  //  0xBE
		case 191 :return "vk_oem_2";       //  0xBF
		case 192 :return "vk_oem_3";       //  0xC0
		case 219 :return "vk_oem_4";       //  0xDB
		case 220 :return "vk_oem_5";       //  0xDC
		case 221 :return "vk_oem_6";       //  0xDD
		case 222 :return "vk_oem_7";       //  0xDE
		case 223 :return "vk_oem_8";
		case 226 :return "vk_oem_102";     //  0xE2
		case 229 :return "vk_process_key"; //  0xE5
		case 231 :return "vk_packet";      //  0xE7
		case 246 :return "vk_attn";
		case 247 :return "vk_crsel";
		case 248 :return "vk_exsel";
		case 249 :return "vk_erof";
		case 250 :return "vk_play";
		case 251 :return "vk_zoom";
		case 253 :return "vk_pa1";         //  0xFD
		case 254 :return "vk_oem_clear";
		case 256 :return "vk_arrow_left_mid";	// = Arrow left
		case 257 :return "vk_arrow_up_mid";     // = Arrow up
		case 258 :return "vk_arrow_right_mid";	// = Arrow right
		case 259 :return "vk_arrow_down_mid";	// = Arrow down
		case 260 :return "vk_page_up_mid";    	// = Page up
		case 261 :return "vk_page_down_mid";	// = Page down
		case 262 :return "vk_end_mid";	        // = End
		case 263 :return "vk_home_mid";	        // = Home
		case 264 :return "vk_ins_mid";	        // = Insert
		case 265 :return "vk_del_mid";	        // = Delete

		case 281 :return "joystick_button_1";
		case 282 :return "joystick_button_2";
		case 283 :return "joystick_button_3";
		case 284 :return "joystick_button_4";
		case 285 :return "joystick_button_5";
		case 286 :return "joystick_button_6";
		case 287 :return "joystick_button_7";
		case 288 :return "joystick_button_8";
		case 289 :return "joystick_button_9";
		case 290 :return "joystick_button_10";
		case 291 :return "joystick_button_11";
		case 292 :return "joystick_button_12";
		case 293 :return "joystick_button_13";
		case 294 :return "joystick_button_14";
		case 295 :return "joystick_button_15";
		}
		throw new Exception("Undefined key command");
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// encodeAttitude
	public static void encodeAttitude( XmlSerializer aSerializer, AttitudeControl attitudeControl ) throws Exception
	{
		// No attitude control suppresses the whole Attitude element.
		if( attitudeControl.mDirection == AttitudeControl.NO_ATTITUDE_CONTROL )
			return;
		
		// Once the element is started, direction and threshold are always written. An unknown
		// direction throws from the lookup before the end tag, and the exception propagates to the
		// caller.
		aSerializer.startTag( "", "Attitude" );
		aSerializer.attribute( "", "direction" , getAttitudeDirectionString( attitudeControl.mDirection ) );
		// The threshold is scaled by 100 and rounded: 0.257 gives 25.7 + 0.5 = 26.2, truncated to
		// 26. Adding 0.5 before the int cast rounds halves upward only for non-negative values.
		int lThresholdInt = (int) ( attitudeControl.mAttitudeThr * 100 + 0.5f );
		aSerializer.attribute( "", "threshold" , "" + lThresholdInt );
		// Constant released time and constant all write no pulseControl attribute; the element
		// then holds only direction and threshold.
		switch( attitudeControl.mPulseControlType )
		{
	    // For a constant interval, each timing attribute is optional, and Float.MAX_VALUE marks an
	    // unset value that suppresses it. Times are rounded the same way as the threshold (149.5
	    // gives 150), but the exponent is written in Java float string form, so 1.5 gives "1.5"
	    // and 2 gives "2.0".
	    case AttitudeControl.CONST_INTERVAL :
		    {
		    	aSerializer.attribute( "", "pulseControl"  , getPulseControlTypeString( attitudeControl.mPulseControlType ) );
		    	if( attitudeControl.mCTMinTime != Float.MAX_VALUE )
		    	{
		    		int lMinTime = (int) ( attitudeControl.mCTMinTime + 0.5f );
		    		aSerializer.attribute( "", "minTime" , "" + lMinTime );
		    	}
		    	if( attitudeControl.mCTInterval != Float.MAX_VALUE )
		    	{
		    		int lInterval = (int) ( attitudeControl.mCTInterval + 0.5f );
		    		aSerializer.attribute( "", "interval" , "" + lInterval );
		    	}
		    	if( attitudeControl.mCTExponent != Float.MAX_VALUE )
		    		aSerializer.attribute( "", "exponent" , "" + attitudeControl.mCTExponent );
		    }
		    break;
		    
	    // A constant pressed time follows the same pattern with the pressed, minimum released and
	    // maximum released times; for example, a pressed time of 80.4 becomes 80.
	    case AttitudeControl.CONST_PRESSED_TIME :
		    {
		    	aSerializer.attribute( "", "pulseControl"  , getPulseControlTypeString( attitudeControl.mPulseControlType ) );
		    	if( attitudeControl.mCPTPressedTime != Float.MAX_VALUE )
		    	{
		    		int lTime = (int) ( attitudeControl.mCPTPressedTime + 0.5f );
		    		aSerializer.attribute( "", "pressedTime" , "" + lTime );
		    	}
		    	if( attitudeControl.mCPTMinReleasedTime != Float.MAX_VALUE )
		    	{
		    		int lTime = (int) ( attitudeControl.mCPTMinReleasedTime + 0.5f );
		    		aSerializer.attribute( "", "minReleasedTime" , "" + lTime );
		    	}
		    	if( attitudeControl.mCPTMaxReleasedTime != Float.MAX_VALUE )
		    	{
		    		int lTime = (int) ( attitudeControl.mCPTMaxReleasedTime + 0.5f );
		    		aSerializer.attribute( "", "maxReleasedTime" , "" + lTime );
		    	}
		    	if( attitudeControl.mCPTExponent != Float.MAX_VALUE )
		    		aSerializer.attribute( "", "exponent" , "" + attitudeControl.mCPTExponent );
		    }
		    break;
		}
		aSerializer.endTag( "", "Attitude" );
	}

	/**
	 * Only the four directions have names. NO_ATTITUDE_CONTROL never reaches here from
	 * encodeAttitude, which returns early in that case, and any other value throws.
	 */
	private static String getAttitudeDirectionString( int dir )throws Exception
	{
	    switch( dir )
	    {
	    case AttitudeControl.ROLL_LEFT : return "rollLeft";
	    case AttitudeControl.ROLL_RIGHT : return "rollRight";
	    case AttitudeControl.PITCH_FRONT : return "pitchFront";
	    case AttitudeControl.PITCH_BACK : return "pitchBack";
        }
	    throw new Exception( "Undefined attitude direction" );
	}

	/**
	 * Shared by command and attitude pulse control. All four types have names here, although
	 * encodeAttitude calls it only for constant interval and constant pressed time.
	 */
	private static String getPulseControlTypeString( int controlType ) throws Exception
	{
		switch( controlType )
		{
        case AttitudeControl.CONST_INTERVAL : return "constantInterval";
        case AttitudeControl.CONST_PRESSED_TIME : return "constantPressedTime";
        case AttitudeControl.CONST_RELEASED_TIME : return "constantReleasedTime";
        case AttitudeControl.CONST_ALL : return "constantAll";
        }
		throw new Exception( "Undefined control type" );
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
// encodeGeneralInfoAttr
	public static boolean encodeGeneralInfoAttr( XmlSerializer aSerializer, SkinHeader skinHeader )
	{
		// Adds six attributes to whatever element the caller has just started, so it must run
		// after startTag and before any child or text. On failure it returns false, any earlier
		// attributes stay written, and the caller decides whether to continue.
		try
		{
			// The header's mVersionXML is written under the name minXMLParserVersion. Numeric
			// values become strings through concatenation.
			aSerializer.attribute( "", "minXMLParserVersion", ( "" + skinHeader.mVersionXML ) );
			aSerializer.attribute( "", "versionCode", ( "" + skinHeader.mVersionCode ) );
			aSerializer.attribute( "", "versionName", skinHeader.mVersionName );
			aSerializer.attribute( "", "name", skinHeader.mName );
			aSerializer.attribute( "", "description", skinHeader.mDescription );
			aSerializer.attribute( "", "controlling", skinHeader.mControlling );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
}
///////////////////////////////////////////////////////////////////////////////////////////////////
