/*
 * Turns an XML skin description into SkinTab objects and the controls inside them, walking an
 * XmlPullParser by recursive descent. Each decodeX method starts on its own start tag, reads that
 * tag's attributes, then calls next() and passes child start tags to narrower decoders until it
 * meets the end tag with its own name, where it returns true. decode reads GeneralInfo (the
 * version, and the aspect ratio chosen at its end tag) and the Colors table, then turns only the
 * Screens matching that ratio into styles and tabs. Failures return false and leave mError, often
 * mErrorMessage, and mLastLine for the caller.
 */
package com.calriria;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An instance carries the results of one decoding run. mError and mErrorMessage are written only
 * in the constructor and on failure paths, so a value from an earlier failure stays until a later
 * failure overwrites it. Each sub-decoder finds its end by tag name, not by depth, so a child
 * element with the same name as its parent would end the parent's loop early.
 */
public class XMLDecode {
	
	
	/**
	 * Codes stored in mError and read back through getError. NO_ERROR is only the constructor's
	 * value; failing branches set the others.
	 */
	public static final int NO_ERROR			= 0;
	/**
	 * Set by the load methods when the stream cannot be opened, or when an exception reaches their
	 * outer catch.
	 */
	public static final int FILE_OPEN_ERROR		= 1;
	/**
	 * Set by the load methods when decode throws, for example when the pull parser reports
	 * malformed XML while advancing.
	 */
	public static final int PARSE_ERROR			= 2;
	/**
	 * Set for a ColorDefinition with fewer than two attributes, an unparsable number, a bad rgba
	 * string, or a color that GLColor.validate() refuses.
	 */
	public static final int BAD_AVAILABLE_COLOR	= 3;

	public static final int BAD_VERSION_CODE	= 4;
	public static final int BAD_AVAILABLE_ASPECT_RATIO = 5;
	/**
	 * Set by decode when GeneralInfo gives a versionCode of zero or less.
	 */
	public static final int BAD_VERSION			= 6;
	public static final int BAD_SCREEN_ATTRIBUTES = 7;
	/**
	 * Set when a Style's name is already registered in the current Screen's Styles; mErrorMessage
	 * then holds the name.
	 */
	public static final int DUPLICATED_STYLE	= 8;
	public static final int BAD_STYLE			= 9;
	public static final int BAD_ITEM			= 10;
	/**
	 * Set when a color name is missing from the Colors table; mErrorMessage then holds the missing
	 * name.
	 */
	public static final int COLOR_NOT_FOUND		= 11;	
	public static final int NO_VERSION_CODE		= 12;
	public static final int NO_AVAILABLE_ASPECT_RATIO	= 13;
	public static final int BAD_SHAPE			= 14;
	public static final int BAD_STROKE			= 15;
	public static final int NO_STROKE_COLOR		= 16;
	public static final int BAD_CORNERS			= 17;
	public static final int BAD_SKIN			= 18;
	public static final int DUPLICATED_SKIN		= 19;
	public static final int BAD_POLYGON			= 20;
	public static final int BAD_COLOR_LIST 		= 21;
	public static final int BAD_CIRCLE			= 22;
	public static final int BAD_TEXTVIEW		= 23;
	/**
	 * Appears only inside the text getStyle writes to mErrorMessage; mError itself then receives
	 * the calling decoder's own code, such as BAD_POLYGON, BAD_CIRCLE or BAD_TEXTVIEW.
	 */
	public static final int STYLE_NOT_FOUND 	= 24;
	public static final int BAD_STYLE_TEXTVIEW 	= 25;
	/**
	 * Used only in getAlign's message text; the caller's catch sets mError to its own code.
	 */
	public static final int BAD_ALIGN			= 26;
	public static final int NO_STYlE_NAME		= 27;
	public static final int BAD_TEXTURE			= 28;
	public static final int BAD_ACTION			= 29;
	public static final int BAD_ATTITUDE		= 30;
	public static final int BAD_GENERAL_INFO	= 31;
	public static final int BAD_ATTITUDE_INDICATOR	= 32;
	public static final int BAD_SEEKBAR			= 33;
	public static final int BAD_SEEKBAR_SCALE	= 34;
	public static final int BAD_SEEKBAR_AXIS	= 35;
	/**
	 * Set by isTagsOK after a successful decode when two objects anywhere in the skin share a
	 * non-empty tag.
	 */
	public static final int DUPLICATED_TAG		= 36;
	/**
	 * Set when no ratio listed under GeneralInfo can be chosen for the device; mErrorMessage then
	 * holds the device's ratio.
	 */
	public static final int NOT_DEFINED_ASPECT_RATIO		= 37;
	public static final int BAD_TOUCH_PAD		= 38;
	public static final int BAD_POINTING		= 39;
	public static final int BAD_PING_INDICATOR	= 40;
	public static final int BAD_HAT_SWITCH_NAME			= 41;
	public static final int BAD_HAT_SWITCH_ATTRIBUTE	= 42;
	public static final int BAD_HAT_SWITCH_KNOB_ATTRIBUTE	= 44;
	public static final int BAD_HAT_SWITCH_TYPE			= 43;


	/**
	 * Element and attribute names, matched with case-sensitive equals. Several constants share one
	 * text, such as "name" for styles, tabs, colors and hat switches, because each is only
	 * compared while its own element is the current tag.
	 */
	public static final String SCREEN						= "Screen";
	public static final String POLYGON_COORDINATES			= "coordinates";
	public static final String POLYGON_RECT_TOUCH			= "rectTouchTest";
	public static final String POLYGON_TESSELLATE			= "tessellate";
	public static final String STYLE						= "Style";
	public static final String STYLE_NAME					= "name";
	public static final String STYLE_PARENT					= "parent";
	public static final String APPEARANCE					= "Appearance";
	/**
	 * The value must be one of the two state strings below; decodeAppearance refuses any other
	 * value with BAD_ITEM.
	 */
	public static final String APPEARANCE_STATE				= "state";
	public static final String STATE_IDLE_STRING			= "idle";
	public static final String STATE_PRESSED_STRING			= "pressed";
	public static final String APPEARANCE_SHAPE				= "Shape";
	/**
	 * A single color name, used both on Shape for the fill and on Stroke for the outline.
	 */
	public static final String APPEARANCE_COLOR				= "color";
	/**
	 * Space-separated color names, each of which must exist in the Colors table.
	 */
	public static final String APPEARANCE_COLOR_LIST		= "colorList";
	public static final String APPEARANCE_PERCENT_OF_RADIUS = "percentOfRadius";
	public static final String APPEARANCE_COLOR_ANGLE		= "angle";
	/**
	 * Space-separated numbers parsed by decodeCornerRadiusList.
	 */
	public static final String CORNER_RADIUS_LIST			= "cornerRadiusList";
	public static final String APPEARANCE_STROKE			= "Stroke";
	public static final String APPEARANCE_TEXTURE			= "Texture";
	/**
	 * Same text as TAB_TEXTVIEW. Inside an Appearance it sets that appearance's text fields;
	 * directly inside a Tab it creates an ObjectTextView.
	 */
	public static final String APPEARANCE_TEXTVIEW			= "TextView";
	public static final String APPEARANCE_WIDTH				= "width";
	public static final String WIDTH						= "width";
	public static final String VISIBILITY					= "visibility";
	public static final String ON							= "on";
	public static final String OFF							= "off";
	/**
	 * Only these exact lower-case strings pass decodeTrueFalse; "True" or "1" throw.
	 */
	public static final String TRUE							= "true";
	public static final String FALSE						= "false";
	public static final String TAB							= "Tab";
	public static final String TAB_NAME						= "name";
	/**
	 * Optional object label. Non-empty labels must be unique across all tabs, which isTagsOK
	 * checks.
	 */
	public static final String TAG							= "tag";
	public static final String TAB_PING_INDICATOR			= "PingIndicator";
	public static final String TAB_NUM_LOCK					= "numLock";
	/**
	 * Parsed with decodeTrueFalse, so only "true" or "false" are accepted.
	 */
	public static final String TAB_SEND_WITHOUT_CONNECTION	= "sendingWithoutConnection";
	/**
	 * A color name looked up in the Colors table when the Tab start tag is read.
	 */
	public static final String TAB_BACKGROUND_COLOR			= "backgroundColor";
	public static final String TAB_POINTING_STICK 			= "PointingStick";
	public static final String TAB_TOUCH_PAD				= "TouchPad";
	public static final String TAB_MOUSE_SCROLL_WHEEL		= "MouseScrollWheel";
	/**
	 * Texture attributes. left, right, top and bottom go through Float.valueOf without comma
	 * replacement, so they need a dot as decimal separator.
	 */
	public static final String TEXTURE_FILENAME				= "fileName";
	/**
	 * The value must be one of the two wrap names below, or decodeTextureAttr fails with
	 * BAD_TEXTURE.
	 */
	public static final String TEXTURE_WRAP					= "wrap";
	public static final String TEXTURE_COVER_BOUNDARY_RECT	= "coverBoundaryRect";
	public static final String TEXTURE_FIT_TO_CENTER		= "fitToCenter";
	public static final String TEXTURE_LEFT					= "left";
	public static final String TEXTURE_RIGHT				= "right";
	public static final String TEXTURE_TOP					= "top";
	public static final String TEXTURE_BOTTOM				= "bottom";
	public static final String PADDING						= "padding";
	public static final String PADDING_LEFT					= "paddingLeft";
	public static final String PADDING_RIGHT				= "paddingRight";
	public static final String PADDING_TOP					= "paddingTop";
	public static final String PADDING_BOTTOM				= "paddingBottom";
	/**
	 * radius sets both axes at once. Attributes are processed in document order, so a radius after
	 * radiusX overwrites radiusX.
	 */
	public static final String CIRCLE_RADIUS				= "radius";
	public static final String CIRCLE_RADIUS_X				= "radiusX";
	public static final String CIRCLE_RADIUS_Y				= "radiusY";
	/**
	 * Kept as a string and handed on unparsed to setCircle or createBoundaryRect.
	 */
	public static final String CIRCLE_CENTER				= "center";
	/**
	 * decodeCircle defaults these to "0" and "360" when they are absent.
	 */
	public static final String CIRCLE_START_ANGLE			= "startAngle";
	public static final String CIRCLE_END_ANGLE				= "endAngle";
	public static final String TAB_POLYGON					= "Polygon";
	public static final String TAB_CIRCLE					= "Circle";
	public static final String TAB_SEEKBAR					= "SeekBar";
	public static final String TAB_ATTITUDE_INDI			= "AttitudeIndicator";
	public static final String TAB_HAT_SWITCH				= "HatSwitch";
	public static final String TAB_TEXTVIEW					= "TextView";
	/**
	 * Converted to an index by AspectRatioTools.getAspectRatio; 0 means no ratio was recognised.
	 */
	public static final String ASPECT_RATIO					= "aspectRatio";
	/**
	 * Screen size in designer units; decodeScreen refuses values under 10 and accepts a comma as
	 * decimal separator.
	 */
	public static final String DESIGNED_WIDTH				= "designedWidth";
	public static final String DESIGNED_HEIGHT				= "designedHeight";
	public static final String COLORS						= "Colors";
	/**
	 * Single components of a ColorDefinition; a comma decimal such as "0,5" is accepted.
	 */
	public static final String COLOR_R						= "r";
	public static final String COLOR_G						= "g";
	public static final String COLOR_B						= "b";
	public static final String COLOR_A						= "a";
	public static final String COLOR_NAME					= "name";
	/**
	 * Four space-separated values on a 0..255 scale, divided by 255.
	 */
	public static final String COLOR_RGBA_INT				= "rgba_int";
	/**
	 * Four space-separated values used as given.
	 */
	public static final String COLOR_RGBA_FLOAT				= "rgba_float";
	/**
	 * Counted only while the parser is inside a Colors element.
	 */
	public static final String AVAILABLE_COLOR				= "ColorDefinition";
	public static final String GENERAL_INFO					= "GeneralInfo";
	/**
	 * Must be an integer greater than 0.
	 */
	public static final String GI_VERSION_CODE				= "versionCode";
	public static final String GI_NAME						= "name";
	public static final String GI_DESCRIPTION				= "description";
	public static final String GI_CONTROLLING				= "controlling";
	/**
	 * Parsed as an integer into SkinHeader.mVersionXML.
	 */
	public static final String GI_MIN_XML_DECODE_VERSION	= "minXMLParserVersion";
	public static final String GI_VERSION_NAME				= "versionName";
	/**
	 * Counted only while the parser is inside GeneralInfo; each one adds a supported aspect ratio.
	 */
	public static final String GI_AVAILABLE_SCREEN			= "DesignedScreen";
	/**
	 * Author and Game children are read only by decodeGeneralInfo, not by decode.
	 */
	public static final String GI_AUTHOR					= "Author";
	public static final String GI_AUTHOR_NAME				= "name";
	public static final String GI_AUTHOR_WWW				= "www";
	public static final String GI_AUTHOR_EMAIL				= "email";
	public static final String GI_GAME						= "Game";
	public static final String GI_GAME_NAME					= "name";
	public static final String GI_GAME_WWW					= "www";
	/**
	 * Names a Style declared earlier in the same Screen; getStyle throws if it is not found.
	 */
	public static final String STYLE_ATTR					= "style";
	public static final String TEXTVIEW_TEXT				= "text";
	public static final String TEXTVIEW_TEXT_COLOR			= "textColor";
	public static final String TEXTVIEW_TEXT_SIZE			= "textSize";
	/**
	 * Alignment values; getAlign accepts center on both axes, top and bottom only vertically, left
	 * and right only horizontally.
	 */
	public static final String TEXTVIEW_VERTICAL_ALIGN		= "verticalAlign";
	public static final String TEXTVIEW_LEFT				= "left";
	public static final String TEXTVIEW_RIGHT				= "right";
	public static final String TEXTVIEW_TOP					= "top";
	public static final String TEXTVIEW_BOTTOM				= "bottom";
	public static final String TEXTVIEW_HORIZONTAL_ALIGN	= "horizontalAlign";
	public static final String TEXTVIEW_ANGLE				= "angle";
	public static final String ALIGN_LEFT					= "left";
	public static final String ALIGN_RIGHT					= "right";
	public static final String ALIGN_CENTER					= "center";
	public static final String ALIGN_TOP					= "top";
	public static final String ALIGN_BOTTOM					= "bottom";
	/**
	 * An Action element holds Command children for either the pressed or the released slot of an
	 * object.
	 */
	public static final String ACTION						= "Action";
	public static final String ACTION_TYPE					= "type";
	/**
	 * Type values mapped to action slots 0 and 1 by decodeAction.
	 */
	public static final String ACTION_TYPE_DOWN				= "pressedAction";
	public static final String ACTION_TYPE_UP				= "releasedAction";
	public static final String ACTION_COMMAND				= "Command";
	/**
	 * Command attributes. At least one of keyDown, keyUp, systemCommand, jumpTo, soundFileName,
	 * vibrateTime, delayTime or link must be present.
	 */
	public static final String COMMAND_KEY_DOWN				= "keyDown";
	public static final String COMMAND_KEY_UP				= "keyUp";
	public static final String COMMAND_SYSTEM				= "systemCommand";
	public static final String COMMAND_JUMP_TO				= "jumpTo";
	public static final String COMMAND_PLAY_SOUND			= "soundFileName";
	/**
	 * These two are passed to Action.addCommand as strings, without parsing here.
	 */
	public static final String COMMAND_VIBRATE				= "vibrateTime";
	public static final String COMMAND_DELAY				= "delayTime";
	public static final String COMMAND_LINK					= "link";
	public static final String LEFT							= "left";
	public static final String RIGHT						= "right";
	public static final String TOP							= "top";
	public static final String BOTTOM						= "bottom";
	/**
	 * An Attitude element turns device tilt into presses of the polygon it belongs to.
	 */
	public static final String ATTITUDE						= "Attitude";
	public static final String ATTITUDE_DIRECTION			= "direction";
	public static final String ATTITUDE_ROLL_RIGHT			= "rollRight";
	public static final String ATTITUDE_ROLL_LEFT			= "rollLeft";
	public static final String ATTITUDE_PITCH_FRONT			= "pitchFront";
	public static final String ATTITUDE_PITCH_BACK			= "pitchBack";
	/**
	 * Percentage from 0 to 100, stored divided by 100.
	 */
	public static final String ATTITUDE_THRESHOLD			= "threshold";
	/**
	 * minTime and interval must appear together; both are integers and interval may not be smaller
	 * than minTime.
	 */
	public static final String MIN_TIME						= "minTime";
	public static final String INTERVAL						= "interval";
	public static final String EXPONENT						= "exponent";
	/**
	 * Parsed with Integer.valueOf, so a decimal value such as "90.5" fails.
	 */
	public static final String ROTATION						= "rotation";
	
	/**
	 * Pulse timing attributes for Attitude; each must be an integer of at least 1 when given.
	 */
	public static final String PRESSED_TIME					= "pressedTime";
	public static final String MIN_RELEASED_TIME			= "minReleasedTime";
	public static final String MAX_RELEASED_TIME			= "maxReleasedTime";
	/**
	 * Names converted by decodePulseControl; any other value throws.
	 */
	public static final String PULSE_CONTROL_TYPE			= "pulseControl";
	public static final String NONE_PULSE_CONTROL			= "none";
	public static final String PULSE_CONTROL_CONST_INTERVAL	= "constantInterval";
	public static final String PULSE_CONTROL_CONST_PRESS	= "constantPressedTime";
	public static final String PULSE_CONTROL_CONST_RELEASE	= "constantReleasedTime";
	public static final String PULSE_CONTROL_CONST_ALL		= "constantAll";
	
	/**
	 * Seek bar attributes read by decodeSeekBar.
	 */
	public static final String SEEKBAR_SPEED_TO_DEF_POS		= "returnToDefaultSpeed";
	/**
	 * Default knob position, which must lie between -1 and 1 inclusive; 0 when absent.
	 */
	public static final String SEEKBAR_DEF_POS				= "defKnobPos";
	/**
	 * Required on SeekBar and PingIndicator; only the two values below are accepted.
	 */
	public static final String ORIENTATION					= "orientation";
	public static final String VERTICAL						= "vertical";
	public static final String HORIZONTAL					= "horizontal";
	public static final String SNAP_TO_SCALE				= "snapToScale";
	public static final String CLICKABLE					= "clickable";
	/**
	 * Child element names shared by several composite controls; each decoder looks only for the
	 * ones it supports.
	 */
	public static final String BACKGROUND					= "Background";
	public static final String KNOB							= "Knob";
	public static final String SCALE						= "Scale";
	public static final String SCALE_SCALE_LENGTH			= "scaleLength";
	public static final String SCALE_SCALE_VALUES			= "scaleValues";
	public static final String SCALE_AXIS_WIDTH				= "axisWidth";
	public static final String SCALE_SCALE_WIDTH			= "scaleWidth";
	public static final String AXIS							= "Axis";
	/**
	 * Accepted both directly inside a Tab and inside a SeekBar.
	 */
	public static final String CONTROL_AXIS					= "ControlAxis";
	/**
	 * Float factor read by TouchPad and PointingStick.
	 */
	public static final String MM_TO_PX						= "mmToPixels";
	
	/**
	 * Accepts "relative" or "absolute", converted by getRelativePointing.
	 */
	public static final String TOUCH_PAD_POSITIONING		= "positioning";
	public static final String MM_TO_POINTS					= "mmToPoints";
	public static final String STEP_X						= "stepX";
	public static final String STEP_Y						= "stepY";

	/**
	 * PingIndicator child that only contributes a padding rectangle.
	 */
	public static final String BAR							= "Bar";
	
	/**
	 * HatSwitch child whose Circle uses the dead-zone radii.
	 */
	public static final String DEAD_ZONE					= "DeadZone";

	/**
	 * Dead-zone radii on the HatSwitch tag; the plain form sets both axes, with the same order
	 * rule as radius.
	 */
	public static final String HAT_SWITCH_CIRCLE_RADIUS		= "deadZoneRadius";
	public static final String HAT_SWITCH_CIRCLE_RADIUS_X	= "deadZoneRadiusX";
	public static final String HAT_SWITCH_CIRCLE_RADIUS_Y	= "deadZoneRadiusY";
	/**
	 * Value must be one of the three type names below; getHatSwitchType returns -1 for anything
	 * else.
	 */
	public static final String HAT_SWITCH_TYPE				= "type";
	public static final String HAT_SWITCH_TYPE_CONTINUOUS	= "continuous";
	public static final String HAT_SWITCH_TYPE_4_DIRECTIONS	= "4directions";
	public static final String HAT_SWITCH_TYPE_8_DIRECTIONS	= "8directions";
	/**
	 * Must be one of "1", "2", "3" or "4".
	 */
	public static final String HAT_SWITCH_NAME				= "name";
	
	/**
	 * systemCommand values converted by decodeSystemCommandAttr; any other value is refused with
	 * BAD_ACTION.
	 */
	public static final String SYSTEM_CONNECT				= "system_connect";
	public static final String SYSTEM_CALIBRATE_ACCELEROMETER		= "system_calibrate_accelerometer";
	public static final String SYSTEM_ATTITUDE_START_STOP	= "system_attitude_start_stop";
	public static final String SYSTEM_MENU					= "system_menu";
	public static final String SYSTEM_EXIT					= "system_exit";
	
	/**
	 * The _mid names map to codes 0x100 to 0x109 in decodeKeyAttr, above every single-byte key
	 * code.
	 */
	public static final String VK_ARROW_UP_MID			="vk_arrow_up_mid";
	public static final String VK_ARROW_DOWN_MID		="vk_arrow_down_mid";
	public static final String VK_ARROW_LEFT_MID		="vk_arrow_left_mid";
	public static final String VK_ARROW_RIGHT_MID		="vk_arrow_right_mid";
	public static final String VK_INSERT_MID			="vk_ins_mid";
	public static final String VK_DELETE_MID			="vk_del_mid";

	public static final String VK_PRIOR_MID				="vk_page_up_mid";
	public static final String VK_NEXT_MID				="vk_page_down_mid";
	public static final String VK_END_MID				="vk_end_mid";
	public static final String VK_HOME_MID				="vk_home_mid";
	
	public static final String VK_ARROW_UP				="vk_arrow_up";
	public static final String VK_ARROW_DOWN			="vk_arrow_down";
	public static final String VK_ARROW_LEFT			="vk_arrow_left";
	public static final String VK_ARROW_RIGHT			="vk_arrow_right";

	/**
	 * Key names for keyDown and keyUp. VK_NULL matches nothing in decodeKeyAttr, so it yields 0,
	 * and decodeCommandAttr refuses it as a key.
	 */
	public static final String VK_NULL		=	"no_input";
	public static final String VK_LBUTTON	=	"vk_lbutton";	// Left mouse button 
	public static final String VK_RBUTTON	=	"vk_rbutton";	// Right mouse button 
	public static final String VK_CANCEL	=	"vk_cancel";	// Control-break processing 
	public static final String VK_MBUTTON	=	"vk_mbutton";	// Middle mouse button (three-button mouse) 
	public static final String VK_XBUTTON1	=	"vk_xbutton1";	// X1 mouse button 
	public static final String VK_XBUTTON2	=	"vk_xbutton2";	// X2 mouse button 
	public static final String VK_BACK		=	"vk_back";	// Backspace key  
	public static final String VK_TAB		=	"vk_tab";	// Tab key  
	public static final String VK_CLEAR	="vk_clear";	// Clear key  
	public static final String VK_RETURN	=	"vk_enter";	// Enter key  
	public static final String VK_SHIFT	=	"vk_shift";	// Shift key  
	public static final String VK_CONTROL	=	"vk_ctrl";	// Ctrl key  
	public static final String VK_MENU		=	"vk_alt";	// Alt key  
	public static final String VK_PAUSE	=	"vk_pause";	// Pause key 
	public static final String VK_CAPITAL	=	"vk_caps";	// Cap Lock key  
	public static final String VK_KANA		=	"vk_kana";	// IME Kana mode 
	public static final String VK_HANGUL	=	"vk_hangul";	// IME Hanguel mode 
	public static final String VK_JUNJA	=	"vk_junja";	// IME Junja mode 
	public static final String VK_FINAL	=	"vk_final";	// IME final mode 
	public static final String VK_HANJA	=	"vk_hanja";	// IME Hanja mode 
	public static final String VK_KANJI	=	"vk_kanji";	// IME Kanji mode 
	public static final String VK_ESCAPE	=	"vk_esc";	// Esc key  
	public static final String VK_CONVERT	=	"vk_convert";	// IME convert 
	public static final String VK_NONCONVERT	=	"vk_nonconvert";	// 	IME nonconvert 
	public static final String VK_ACCEPT		=	"vk_accept";	// IME accept 
	public static final String VK_MODECHANGE	=	"vk_mode_change";	// IME mode change request 
	public static final String VK_SPACE		=	"vk_space_bar";	// Spacebar 
	public static final String VK_PRIOR		=	"vk_page_up";	//  Page Up key 
	public static final String VK_NEXT			=	"vk_page_down";	//Page Down key 
	public static final String VK_END			=	"vk_end";	// End key 
	public static final String VK_HOME			=	"vk_home";	// Home key 
	public static final String VK_SELECT		=	"vk_select";	// Select key 
	public static final String VK_PRINT		=	"vk_print";	// Print key 
	public static final String VK_EXECUTE		= "vk_execute";	// Execute key 
	public static final String VK_SNAPSHOT		="vk_print_screen";	// Print Screen key 
	public static final String VK_INSERT		= "vk_ins";	// Ins key 
	public static final String VK_DELETE		="vk_del";	// Del key 
	public static final String VK_HELP			="vk_help";	// Help key 
	public static final String VK_0			="vk_0";	// 0 key 
	public static final String VK_1			="vk_1";	// 1 key 
	public static final String VK_2			="vk_2";	// 2 key 
	public static final String VK_3			="vk_3";	// 3 key 
	public static final String VK_4			="vk_4";	// 4 key 
	public static final String VK_5			="vk_5";	// 5 key 
	public static final String VK_6			="vk_6";	// 6 key 
	public static final String VK_7			="vk_7";	// 7 key 
	public static final String VK_8			="vk_8";	// 8 key 
	public static final String VK_9			="vk_9";	// 9 key  
	public static final String VK_A			="vk_a";	// A key  
	public static final String VK_B			="vk_b";	// B key  
	public static final String VK_C			="vk_c";	// C key  
	public static final String VK_D			="vk_d";	// D key  
	public static final String VK_E			="vk_e";	// E key  
	public static final String VK_F			="vk_f";	// F key  
	public static final String VK_G			="vk_g";	// G key  
	public static final String VK_H			="vk_h";	// H key  
	public static final String VK_I			="vk_i";	// I key  
	public static final String VK_J			="vk_j";	// J key  
	public static final String VK_K			="vk_k";	// K key  
	public static final String VK_L			="vk_l";	// L key  
	public static final String VK_M			="vk_m";	// M key 
	public static final String VK_N			="vk_n";	// N key 
	public static final String VK_O			="vk_o";	// O key  
	public static final String VK_P			="vk_p";	// P key  
	public static final String VK_Q			="vk_q";	// Q key  
	public static final String VK_R			="vk_r";	// R key  
	public static final String VK_S			="vk_s";	// S key 
	public static final String VK_T			="vk_t";	// T key  
	public static final String VK_U			="vk_u";	// U key  
	public static final String VK_V			="vk_v";	// V key 
	public static final String VK_W			="vk_w";	// W key 
	public static final String VK_X			="vk_x";	// X key  
	public static final String VK_Y			="vk_y";	// Y key  
	public static final String VK_Z			="vk_z";	// Z key  
	public static final String VK_LWIN			="vk_lwin";	// Left Windows key (Microsoft Natural keyboard)  
	public static final String VK_RWIN			="vk_rwin";	// Right Windows key (Natural keyboard)  
	public static final String VK_APPS			="vk_apps";	// Applications key (Natural keyboard) 
	public static final String VK_SLEEP		="vk_sleep";	// Computer Sleep key 
	public static final String VK_NUMPAD0		="vk_numpad_0";	// Numeric keypad 0 key 
	public static final String VK_NUMPAD1		="vk_numpad_1";	// Numeric keypad 1 key  
	public static final String VK_NUMPAD2		="vk_numpad_2";	// Numeric keypad 2 key  
	public static final String VK_NUMPAD3		="vk_numpad_3";	// Numeric keypad 3 key  
	public static final String VK_NUMPAD4		="vk_numpad_4";	// Numeric keypad 4 key  
	public static final String VK_NUMPAD5		="vk_numpad_5";	// Numeric keypad 5 key 
	public static final String VK_NUMPAD6		="vk_numpad_6";	// Numeric keypad 6 key  
	public static final String VK_NUMPAD7		="vk_numpad_7";	// Numeric keypad 7 key  
	public static final String VK_NUMPAD8		="vk_numpad_8";	// Numeric keypad 8 key 
	public static final String VK_NUMPAD9		="vk_numpad_9";	// Numeric keypad 9 key  
	public static final String VK_MULTIPLY		="vk_multiply";	// Multiply key  
	public static final String VK_ADD			="vk_add";	// Add key 
	public static final String VK_SEPARATOR	="vk_separator";	// Separator key 
	public static final String VK_SUBTRACT		="vk_subtract";	// Subtract key  
	public static final String VK_DECIMAL		="vk_decimal";	// Decimal key  
	public static final String VK_DIVIDE		="vk_divide";	// Divide key  
	public static final String VK_F1			="vk_f1";	// F1 key  
	public static final String VK_F2			="vk_f2";	// F2 key 
	public static final String VK_F3			="vk_f3";	// F3 key  
	public static final String VK_F4			="vk_f4";	// F4 key  
	public static final String VK_F5			="vk_f5";	// F5 key  
	public static final String VK_F6			="vk_f6";	// F6 key  
	public static final String VK_F7			="vk_f7";	// F7 key  
	public static final String VK_F8			="vk_f8";	// F8 key  
	public static final String VK_F9			="vk_f9";	// F9 key  
	public static final String VK_F10			="vk_f10";	// F10 key  
	public static final String VK_F11			="vk_f11";	// F11 key  
	public static final String VK_F12			="vk_f12";	// F12 key  
	public static final String VK_F13			="vk_f13";	// F13 key  

	public static final String VK_F14			="vk_f14";	// F14 key  
	public static final String VK_F15			="vk_f15";	// F15 key 
	public static final String VK_F16			="vk_f16";	// F16 key  
	public static final String VK_F17			="vk_f17";	// F17 key  
	public static final String VK_F18			="vk_f18";	// F18 key 
	public static final String VK_F19			="vk_f19";	// F19 key 
	public static final String VK_F20			="vk_f20";	// F20 key  
	public static final String VK_F21			="vk_f21";	// F21 key  
	public static final String VK_F22			="vk_f22";	// F22 key  
	public static final String VK_F23			="vk_f23";	// F23 key  
	public static final String VK_F24			="vk_f24";	// F24 key  
	public static final String VK_NUMLOCK		="vk_num_lock";	// Num Lock key  
	public static final String VK_SCROLL		="vk_scroll_lock";	// Scroll Lock key  
	public static final String VK_LSHIFT		="vk_lshift";	// Left Shift key  
	public static final String VK_RSHIFT		="vk_rshift";	// Right Shift key  
	public static final String VK_LCONTROL		="vk_lctrl";	// Left Control key  
	public static final String VK_RCONTROL		="vk_rctrl";	// Right Control key  
	public static final String VK_LMENU		="vk_lmenu";	// Left Menu key  
	public static final String VK_RMENU		="vk_rmenu";	// Right Menu key  
	public static final String VK_BROWSER_BACK		="vk_browser_back";	// Browser Back key 
	public static final String VK_BROWSER_FORWARD	="vk_browser_forward";	// Browser Forward key 
	public static final String VK_BROWSER_REFRESH	="vk_browser_refresh";	// Browser Refresh key  
	public static final String VK_BROWSER_STOP		="vk_browser_stop";	// Browser Stop key  
	public static final String VK_BROWSER_SEARCH		="vk_browser_search";	// Browser Search key 
	public static final String VK_BROWSER_FAVORITES	="vk_browser_favorites";	// Browser Favorites key 
	public static final String VK_BROWSER_HOME			="vk_browser_home";	// Browser Start and Home key 
	public static final String VK_VOLUME_MUTE			="vk_volume_mute";	// Volume Mute key 
	public static final String VK_VOLUME_DOWN			="vk_volume_down";	// Volume Down key  
	public static final String VK_VOLUME_UP			="vk_volume_up";	// Volume Up key  
	public static final String VK_MEDIA_NEXT_TRACK		="vk_next_track";	// Next Track key  
	public static final String VK_MEDIA_PREV_TRACK		="vk_prev_track";	// Previous Track key  
	public static final String VK_MEDIA_STOP			="vk_media_stop";	// Stop Media key  
	public static final String VK_MEDIA_PLAY_PAUSE		="vk_play_pause";	// Play/Pause Media key 
	public static final String VK_LAUNCH_MAIL			="vk_start_mail";	// Start Mail key  
	public static final String VK_LAUNCH_MEDIA_SELECT	="vk_select_media";	// Select Media key  
	public static final String VK_LAUNCH_APP1			="vk_start_app_1";	// Start Application 1 key  
	public static final String VK_LAUNCH_APP2			="vk_start_app_2";	// Start Application 2 key  
	public static final String VK_OEM_1				="vk_oem_1";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the ';:' key  
	public static final String VK_OEM_PLUS				="vk_oem_plus";	// For any country/region, the '+' key  
	public static final String VK_OEM_COMMA			="vk_oem_comma";	// For any country/region, the ',' key  
	public static final String VK_OEM_MINUS			="vk_oem_minus";	// For any country/region, the '-' key  
	public static final String VK_OEM_PERIOD			="vk_oem_period";	// For any country/region, the '.' key 
	public static final String VK_OEM_2				="vk_oem_2";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '/?' key  
	public static final String VK_OEM_3				="vk_oem_3";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '`~' key  
	public static final String VK_OEM_4				="vk_oem_4";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '[{' key  
	public static final String VK_OEM_5				="vk_oem_5";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '\|' key  
	public static final String VK_OEM_6				="vk_oem_6";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the ']}' key  
	public static final String VK_OEM_7				="vk_oem_7";	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the 'single-quote/double-quote' key 
	public static final String VK_OEM_8				="vk_oem_8";	// Used for miscellaneous characters; it can vary by keyboard
	public static final String VK_OEM_102				="vk_oem_102";	// Either the angle bracket key or the backslash key on the RT 102-key keyboard
	public static final String VK_PROCESSKEY			="vk_process_key";	// IME PROCESS key
	public static final String VK_PACKET				="vk_packet";	// Used to pass Unicode characters as if they were keystrokes. The VK_PACKET key is the low word of a 32-bit Virtual Key value used for non-keyboard input methods
	public static final String VK_ATTN					="vk_attn";	// Attn key
	public static final String VK_CRSEL				="vk_crsel";	// CrSel key
	public static final String VK_EXSEL				="vk_exsel";	// ExSel key
	public static final String VK_EREOF				="vk_erof";	// Erase EOF key
	public static final String VK_PLAY					="vk_play";	// Play key
	public static final String VK_ZOOM					="vk_zoom";	// Zoom key
	public static final String VK_PA1					="vk_pa1";	// PA1 key
	public static final String VK_OEM_CLEAR			="vk_oem_clear";	// Clear key
	
	/**
	 * Joystick button names, mapped by decodeKeyAttr to the consecutive codes 0x119 through 0x127.
	 */
	public static final String JB_1		= "joystick_button_1";
	public static final String JB_2		= "joystick_button_2";
	public static final String JB_3		= "joystick_button_3";
	public static final String JB_4		= "joystick_button_4";
	public static final String JB_5		= "joystick_button_5";
	public static final String JB_6		= "joystick_button_6";
	public static final String JB_7		= "joystick_button_7";
	public static final String JB_8		= "joystick_button_8";
	public static final String JB_9		= "joystick_button_9";
	public static final String JB_10	= "joystick_button_10";
	public static final String JB_11	= "joystick_button_11";
	public static final String JB_12	= "joystick_button_12";
	public static final String JB_13	= "joystick_button_13";
	public static final String JB_14	= "joystick_button_14";
	public static final String JB_15	= "joystick_button_15";
	
	/**
	 * Every name decodeKeyAttr recognises, in the order it tests them, preceded by "no_input",
	 * which decodeKeyAttr maps to 0.
	 */
	public static final String[] ALL_KEYS = {
		VK_NULL,
		VK_LBUTTON		,//1	// Left mouse button 
		VK_RBUTTON		,//2	// Right mouse button 
		VK_CANCEL		,//3	// Control-break processing 
		VK_MBUTTON		,//4	// Middle mouse button (three-button mouse) 
		VK_XBUTTON1		,//5	// X1 mouse button 
		VK_XBUTTON2		,//6	// X2 mouse button 
		VK_BACK			,//8	// Backspace key  
		VK_TAB			,//9	// Tab key  
		VK_CLEAR		,//0C	// Clear key  
		VK_RETURN		,//0D	// Enter key  
		VK_SHIFT		,//10	// Shift key  
		VK_CONTROL		,//11	// Ctrl key  
		VK_MENU			,//12	// Alt key  
		VK_PAUSE		,//13	// Pause key 
		VK_CAPITAL		,//14	// Cap Lock key  
		VK_KANA			,//15	// IME Kana mode 
		VK_HANGUL		,//16	// IME Hanguel mode 
		VK_JUNJA		,//17	// IME Junja mode 
		VK_FINAL		,//18	// IME final mode 
		VK_HANJA		,//19	// IME Hanja mode 
		VK_KANJI		,//1A	// IME Kanji mode 
		VK_ESCAPE		,//1B	// Esc key  
		VK_CONVERT		,//1C	// IME convert 
		VK_NONCONVERT	,//1D	// 	IME nonconvert 
		VK_ACCEPT		,//1E	// IME accept 
		VK_MODECHANGE	,//1F	// IME mode change request 
		VK_SPACE		,//20	// Spacebar 
		VK_PRIOR		,//21	//  Page Up key 
		VK_NEXT			,//22	//Page Down key 
		VK_END			,//23	// End key 
		VK_HOME			,//24	// Home key 
		VK_ARROW_UP		,//26	// Up arrow key 
		VK_ARROW_DOWN	,//28	// Down arrow key 
		VK_ARROW_LEFT	,//25	// Left arrow key 
		VK_ARROW_RIGHT	,//27	// Right arrow key 
		VK_SELECT		,//29	// Select key 
		VK_PRINT		,//2A	// Print key 
		VK_EXECUTE		,// 2B	// Execute key 
		VK_SNAPSHOT		,// 2C	// Print Screen key 
		VK_INSERT		,// 2D	// Ins key 
		VK_DELETE		,// 2E	// Del key 
		VK_HELP			,//2F	// Help key 
		VK_0			,//30	// 0 key 
		VK_1			,//31	// 1 key 
		VK_2			,//32	// 2 key 
		VK_3			,//33	// 3 key 
		VK_4			,//34	// 4 key 
		VK_5			,//35	// 5 key 
		VK_6			,//36	// 6 key 
		VK_7			,//37	// 7 key 
		VK_8			,//38	// 8 key 
		VK_9			,//39	// 9 key  
		VK_A			,//41	// A key  
		VK_B			,//42	// B key  
		VK_C			,//43	// C key  
		VK_D			,//44	// D key  
		VK_E			,//45	// E key  
		VK_F			,//46	// F key  
		VK_G			,//47	// G key  
		VK_H			,//48	// H key  
		VK_I			,//49	// I key  
		VK_J			,//4A	// J key  
		VK_K			,//4B	// K key  
		VK_L			,//4C	// L key  
		VK_M			,//4D	// M key 
		VK_N			,//4E	// N key 
		VK_O			,//4F	// O key  
		VK_P			,//50	// P key  
		VK_Q			,//51	// Q key  
		VK_R			,//52	// R key  
		VK_S			,//53	// S key 
		VK_T			,//54	// T key  
		VK_U			,//55	// U key  
		VK_V			,//56	// V key 
		VK_W			,//57	// W key 
		VK_X			,//58	// X key  
		VK_Y			,//59	// Y key  
		VK_Z			,//5A	// Z key  
		VK_LWIN			,//5B	// Left Windows key (Microsoft Natural keyboard)  
		VK_RWIN			,//5C	// Right Windows key (Natural keyboard)  
		VK_APPS			,//5D	// Applications key (Natural keyboard) 
		VK_SLEEP		,//5F	// Computer Sleep key 
		VK_NUMPAD0		,// 60	// Numeric keypad 0 key 
		VK_NUMPAD1		,// 61	// Numeric keypad 1 key  
		VK_NUMPAD2		,// 62	// Numeric keypad 2 key  
		VK_NUMPAD3		,// 63	// Numeric keypad 3 key  
		VK_NUMPAD4		,// 64	// Numeric keypad 4 key  
		VK_NUMPAD5		,// 65	// Numeric keypad 5 key 
		VK_NUMPAD6		,// 66	// Numeric keypad 6 key  
		VK_NUMPAD7		,// 67	// Numeric keypad 7 key  
		VK_NUMPAD8		,// 68	// Numeric keypad 8 key 
		VK_NUMPAD9		,// 69	// Numeric keypad 9 key  
		VK_MULTIPLY		,// 6A	// Multiply key  
		VK_ADD			,// 6B	// Add key 
		VK_SEPARATOR	,// 6C	// Separator key 
		VK_SUBTRACT		,// 6D	// Subtract key  
		VK_DECIMAL		,// 6E	// Decimal key  
		VK_DIVIDE		,// 6F	// Divide key  
		VK_F1			,// 70	// F1 key  
		VK_F2			,// 71	// F2 key 
		VK_F3			,// 72	// F3 key  
		VK_F4			,// 73	// F4 key  
		VK_F5			,// 74	// F5 key  
		VK_F6			,// 75	// F6 key  
		VK_F7			,// 76	// F7 key  
		VK_F8			,// 77	// F8 key  
		VK_F9			,// 78	// F9 key  
		VK_F10			,// 79	// F10 key  
		VK_F11			,// 7A	// F11 key  
		VK_F12			,// 7B	// F12 key  
		VK_F13			,// 7C	// F13 key  

		VK_F14			,// 7D	// F14 key  
		VK_F15			,// 7E	// F15 key 
		VK_F16			,// 7F	// F16 key  
		VK_F17			,// 80	// F17 key  
		VK_F18			,// 81	// F18 key 
		VK_F19			,// 82	// F19 key 
		VK_F20			,// 83	// F20 key  
		VK_F21			,// 84	// F21 key  
		VK_F22			,// 85	// F22 key  
		VK_F23			,// 86	// F23 key  
		VK_F24			,// 87	// F24 key  
		VK_NUMLOCK		,// 90	// Num Lock key  
		VK_SCROLL		,// 91	// Scroll Lock key  
		VK_LSHIFT		,// A0	// Left Shift key  
		VK_RSHIFT		,// A1	// Right Shift key  
		VK_LCONTROL		,// A2	// Left Control key  
		VK_RCONTROL		,// A3	// Right Control key  
		VK_LMENU		,// A4	// Left Menu key  
		VK_RMENU		,// A5	// Right Menu key  
		VK_BROWSER_BACK		,// A6	// Browser Back key 
		VK_BROWSER_FORWARD	,// A7	// Browser Forward key 
		VK_BROWSER_REFRESH	,// A8	// Browser Refresh key  
		VK_BROWSER_STOP		,// A9	// Browser Stop key  
		VK_BROWSER_SEARCH		,// AA	// Browser Search key 
		VK_BROWSER_FAVORITES	,// AB	// Browser Favorites key 
		VK_BROWSER_HOME			,// AC	// Browser Start and Home key 
		VK_VOLUME_MUTE			,// AD	// Volume Mute key 
		VK_VOLUME_DOWN			,// AE	// Volume Down key  
		VK_VOLUME_UP			,// AF	// Volume Up key  
		VK_MEDIA_NEXT_TRACK		,// B0	// Next Track key  
		VK_MEDIA_PREV_TRACK		,// B1	// Previous Track key  
		VK_MEDIA_STOP			,// B2	// Stop Media key  
		VK_MEDIA_PLAY_PAUSE		,// B3	// Play/Pause Media key 
		VK_LAUNCH_MAIL			,// B4	// Start Mail key  
		VK_LAUNCH_MEDIA_SELECT	,// B5	// Select Media key  
		VK_LAUNCH_APP1			,// B6	// Start Application 1 key  
		VK_LAUNCH_APP2			,// B7	// Start Application 2 key  
		VK_OEM_1				,// BA	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the ';:' key  
		VK_OEM_PLUS				,// BB	// For any country/region, the '+' key  
		VK_OEM_COMMA			,// BC	// For any country/region, the ',' key  
		VK_OEM_MINUS			,// BD	// For any country/region, the '-' key  
		VK_OEM_PERIOD			,// BE	// For any country/region, the '.' key 
		VK_OEM_2				,// BF	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '/?' key  
		VK_OEM_3				,// C0	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '`~' key  
		VK_OEM_4				,// DB	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '[{' key  
		VK_OEM_5				,// DC	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the '\|' key  
		VK_OEM_6				,// DD	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the ']}' key  
		VK_OEM_7				,// DE	// Used for miscellaneous characters; it can vary by keyboard. For the US standard keyboard, the 'single-quote/double-quote' key 
		VK_OEM_8				,// DF	// Used for miscellaneous characters; it can vary by keyboard
		VK_OEM_102				,// E2	// Either the angle bracket key or the backslash key on the RT 102-key keyboard
		VK_PROCESSKEY			,// E5	// IME PROCESS key
		VK_PACKET				,// E7	// Used to pass Unicode characters as if they were keystrokes. The VK_PACKET key is the low word of a 32-bit Virtual Key value used for non-keyboard input methods
		VK_ATTN					,// F6	// Attn key
		VK_CRSEL				,// F7	// CrSel key
		VK_EXSEL				,// F8	// ExSel key
		VK_EREOF				,// F9	// Erase EOF key
		VK_PLAY					,// FA	// Play key
		VK_ZOOM					,// FB	// Zoom key
		VK_PA1					,// FD	// PA1 key
		VK_OEM_CLEAR			,// FE	// Clear key
		
		VK_PRIOR_MID			,//104	// Page Up key on NumLock		
		VK_NEXT_MID				,//105	// Page Down key on NumLock		
		VK_END_MID				,//106	// End key on NumLock			
		VK_HOME_MID				,//107	// Home key on NumLock			
		VK_ARROW_UP_MID			,//101	// Up arrow key on NumLock		
		VK_ARROW_DOWN_MID		,//103	// Down arrow key on NumLock	
		VK_ARROW_LEFT_MID		,//100	// Left arrow key on NumLock	
		VK_ARROW_RIGHT_MID		,//102	// Right arrow key on NumLock	
		VK_INSERT_MID			,//108	// Insert key on NumLock		
		VK_DELETE_MID			,//109	// Delete key on NumLock		
		
		
		JB_1		,
		JB_2		,
		JB_3		,
		JB_4		,
		JB_5		,
		JB_6		,
		JB_7		,
		JB_8		,
		JB_9		,
		JB_10		,
		JB_11		,
		JB_12		,
		JB_13		,
		JB_14		,
		JB_15		,
		};
	
	/**
	 * Suffixes accepted by isFileAcceptable; the file name is lower-cased before the comparison.
	 */
	private static final String[] ACCEPTABLE_FILES	={".png", ".jpg", ".xml", ".wav", ".mp3"};

	/**
	 * Passed to every SkinTab, ObjectPolygon and ObjectTextView the decoders create, and used to
	 * open assets.
	 */
	private Context		mMainContext;
	/**
	 * Passed only to the SkinTab and ObjectPolygon constructors.
	 */
	private PGPActivity	mMainActivity;

	/**
	 * Code of the last failure; see the constants at the top of the class.
	 */
	private int mError;
	/**
	 * Extra detail for the last failure, often the offending name or value; empty until a failure
	 * writes it.
	 */
	private String mErrorMessage;

	/**
	 * Line number of the parser's most recent event; most decoders update it after every next().
	 */
	private int mLastLine;
	
	/**
	 * Leaves context and activity null. loadSkinsFromAssets then fails with FILE_OPEN_ERROR,
	 * because mMainContext.getResources() throws; decodeSinglePolygon and the static helpers do
	 * not use either field.
	 */
	public XMLDecode() { this(null, null); }
	
	public XMLDecode(Context mainContext, PGPActivity mainActivity) {
		mMainContext = mainContext;
		mMainActivity = mainActivity;
		mError = NO_ERROR;
		mErrorMessage = "";
		mLastLine = 0;
		
	}
	
	public int getError() { return mError; }
	
	/**
	 * Read together with getError after a failure to find where the parser stopped.
	 */
	public int getLastLine() { return mLastLine; }
	
	public String getErrorMessage() { return mErrorMessage; }
	
	/**
	 * True when the name ends with one of ACCEPTABLE_FILES, ignoring case; for example "Knob.PNG"
	 * passes and "notes.txt" does not. A null name throws NullPointerException.
	 */
	public static boolean isFileAcceptable(String fileName)
	{
		for (String acc : ACCEPTABLE_FILES) {
			if (fileName.toLowerCase().endsWith(acc))
				return true;
		}
			
		return false;
	}
	
	/**
	 * Reads xml skin file from assets
	 * @param dir directory of the assets
	 * @param xmlFileName file name of the xml skin description file
	 * @param skHeader header of the skin
	 * @param tabs tabs of the skin
	 * @return true if everything OK
	 */
	
	public boolean loadSkinsFromAssets(String dir, String xmlFileName, SkinHeader skHeader, ArrayList<SkinTab> tabs) {
		// The outer try catches failures to open the file. The inner try separates decode
		// failures, so that the stream is closed before returning.
		try {
			// Asset paths join dir and file with "/": dir "skins/basic" and "skin.xml" open
			// "skins/basic/skin.xml".
			InputStream xmlAssetFile = mMainContext.getResources().getAssets().open(dir+"/"+xmlFileName);
			if (xmlAssetFile != null) {
				
				try {					
					// decode appends tabs to the caller's list as each one closes. A false result
					// is recorded by nulling the local tabs reference, so the caller's list may
					// still hold tabs completed before the failure.
					if (false == decode(xmlAssetFile, skHeader, tabs, SkinTab.SOURCE_ASSETS, dir))
						tabs = null;

					// Written even when decode returned false, but not when it threw.
					skHeader.mSource = 0;
					skHeader.mPath   = dir;
				}
				catch (Exception e)
				{
					// Any exception out of decode becomes PARSE_ERROR; mLastLine still holds the
					// line the parser reached.
					mError = PARSE_ERROR;
					Log.d("AAA", e.getMessage());
					xmlAssetFile.close();
					return false;
				}
				
				xmlAssetFile.close();
				
				// Only the local reference was nulled above; the caller's list itself is not
				// cleared here.
				if (tabs == null)
					return false;
				
				// Duplicate tags are checked only once the whole document has decoded.
				if (!isTagsOK(tabs))
					return false;
				return true;
			} else {
				// Error: file not open
				mError = FILE_OPEN_ERROR;
				return false;
			}
		}
		catch (Exception e)
		{
			// An exception here, for example from opening a missing asset, becomes
			// FILE_OPEN_ERROR.
			Log.d("AAA", e.getMessage());
			mError = FILE_OPEN_ERROR;
			return false;
		}
	}
	
	
	
	/**
	 * Reads xml skin file from ext. storage
	 * @param dir directory where the xml files locates
	 * @param xmlFileName name of the file
	 * @param skHeader header of the skin
	 * @param tabs tabs of the skin
	 * @param source source of the skin
	 * @return true if everything OK
	 */
	public boolean loadSkinsFromPath(String dir, String xmlFileName, SkinHeader skHeader, ArrayList<SkinTab> tabs, int source) {
		try {
            // A missing file throws FileNotFoundException, which the outer catch records as
            // FILE_OPEN_ERROR.
            InputStream xmlFile = new FileInputStream(dir + "/" + xmlFileName);
			
			try {					
				if (false == decode(xmlFile, skHeader, tabs, source, dir))
					tabs = null;

				// Unlike the assets path, the header records the caller's source value here.
				skHeader.mSource = source;
				skHeader.mPath   = dir;
			}
			catch (Exception e)
			{
				mError = PARSE_ERROR;
				Log.d("AAA", e.getMessage());
				xmlFile.close();
				return false;
			}
			
			xmlFile.close();
			
			if (tabs == null)
				return false;
			
			if (!isTagsOK(tabs))
				return false;
			
			return true;
		}
		catch (Exception e)
		{
			Log.d("AAA", e.getMessage());
			mError = FILE_OPEN_ERROR;
			return false;
		}
	}
	
	/**
	 * Fails on the first object whose non-empty tag occurs more than once across all tabs and
	 * names that tag in mErrorMessage. Objects without a tag never clash. Each tagged object
	 * triggers a full recount, so the cost grows with the square of the object count.
	 */
	private boolean isTagsOK(ArrayList<SkinTab> tabs) {
		for(SkinTab tab : tabs) {
			for (ObjectInterface obj: tab.mObjects) {
				if (!obj.getTag().isEmpty()) {
					if (getTagNum(tabs, obj.getTag()) > 1) {
						mError = DUPLICATED_TAG;
						mErrorMessage = "Duplicated tag: "+obj.getTag();
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Counts exact matches of tag over every object of every tab; for a tag used once the result
	 * is 1.
	 */
	private int getTagNum(ArrayList<SkinTab> tabs, String tag) {
		int retVal = 0;
	
		for(SkinTab tab : tabs) {
			for (ObjectInterface obj: tab.mObjects) {
				if (obj.getTag().equals(tag)) {
					retVal++;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Decodes a polygon or circle held in a string into obj, using a fresh parser. Every failure,
	 * including malformed XML, becomes false, and mError is set only if a decoder set it.
	 */
	public boolean decodeSinglePolygon(String xml, ObjectPolygon obj)
	{
		try
		{
			// getBytes() encodes with the platform default charset.
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmp = factory.newPullParser();
			// A null encoding asks the parser to detect the encoding from the bytes.
			xmp.setInput( is, null );
		
			boolean retVal = decodeSinglePolygon(xmp, is, obj);
					
			is.close();
			return retVal;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Scans from the parser's position for a Polygon or Circle start tag and decodes it without
	 * tab, styles, colors or designed size, and with source -1. Only flags, tag, Action and
	 * Attitude children take effect; coordinates and circle geometry are not applied, because that
	 * step needs a tab.
	 */
	public boolean decodeSinglePolygon(XmlPullParser xmp, InputStream is, ObjectPolygon obj) throws Exception
	{
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON)) {
						// Returns at the first element that decodes; when one fails, the scan
						// continues from where that decoder stopped.
						if (decodePolygon(xmp, null, obj, null, null, 0, 0, -1, "", ""))
							return true;						
					}
					else if (valStr.equals(TAB_CIRCLE)) {
						if (decodeCircle(xmp, null, obj, null, null, 0, 0, -1, "", "", "", ""))
							return true;
					}
				}
				break;
			} // switch (iev)
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		return false;
	}
	
	/**
	 * Standalone reader for a GeneralInfo element that, unlike decode, also collects Author and
	 * Game children into skHeader. It must be called with the parser on the GeneralInfo start tag
	 * and returns true at the matching end tag, or at the end of the document.
	 */
	public static boolean decodeGeneralInfo(XmlPullParser xmp, SkinHeader skHeader) 	{
		int iev;

		try {
			// Attributes are read before next(), because they belong to the current start tag
			// only.
			if (!decodeGeneralInfoAttributes(xmp, skHeader))
				return false;
			iev = xmp.next();
		
			while (iev != XmlPullParser.END_DOCUMENT)
			{
				switch (iev)
				{	
				case XmlPullParser.START_TAG:
					{
						String valStr = xmp.getName();
						// Both checks run on every start tag; the names differ, so at most one of
						// them matches.
						if (valStr.equals(GI_AUTHOR)) {
							if (!decodeGeneralInfoAuthorAttr(xmp, skHeader))
								return false;
						}
						if (valStr.equals(GI_GAME)) {
							if (!decodeGeneralInfoGameAttr(xmp, skHeader))
								return false;
						}
						
					}
					break;  // case XmlPullParser.START_TAG:
				case XmlPullParser.END_TAG:
					{
						String valStr = xmp.getName();
						// Ends at the first </GeneralInfo>; Author and Game are empty elements
						// here, so no nested GeneralInfo is expected.
						if (valStr.equals(GENERAL_INFO))
							return true;
					}
					break;  // case XmlPullParser.END_TAG:
				} // switch (iev)
				iev = xmp.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds one Author built from the name, www and email attributes; unknown attributes are
	 * ignored.
	 */
	public static boolean decodeGeneralInfoAuthorAttr(XmlPullParser xmp, SkinHeader skHeader) {
		SkinHeader.Author newAutor = skHeader.getNewAuthorInstance();
		
		try {
			int atCount = xmp.getAttributeCount();
			
			// An Author tag without attributes returns true without adding anything to skHeader.
			if (atCount < 1) {
				// OK
				return true;
			}
			
			for (int i=0; i<atCount; i++)
			{
				
				if (xmp.getAttributeName(i).equals(GI_AUTHOR_NAME))
					newAutor.mName = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_AUTHOR_WWW))
					newAutor.mWWW = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_AUTHOR_EMAIL))
					newAutor.mEmail = xmp.getAttributeValue(i);
			}
			
			skHeader.mAuthors.add(newAutor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Adds one Game built from the name and www attributes; a Game tag without attributes adds
	 * nothing and returns true.
	 */
	public static boolean decodeGeneralInfoGameAttr(XmlPullParser xmp, SkinHeader skHeader) {
		SkinHeader.Game newGame = skHeader.getNewGameInstance();
		
		try {
			int atCount = xmp.getAttributeCount();
			
			if (atCount < 1) {
				// OK
				return true;
			}
			
			for (int i=0; i<atCount; i++)
			{
				
				if (xmp.getAttributeName(i).equals(GI_GAME_NAME))
					newGame.mName = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_GAME_WWW))
					newGame.mWWW = xmp.getAttributeValue(i);
			}
			
			skHeader.mGames.add(newGame);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Walks the whole document. The flags isDownloaded and isColorDownloaded record whether the
	 * parser is inside GeneralInfo or Colors, so DesignedScreen and ColorDefinition count only
	 * there. The aspect ratio chosen at </GeneralInfo> goes to each Screen, so GeneralInfo must
	 * close before the Screens: a Screen met earlier is skipped, because chosenAspectRatio is
	 * still 0 and never equals a real ratio. Colors likewise must come before the Screens that use
	 * them.
	 */
	private boolean decode(InputStream is, SkinHeader skHeader, ArrayList<SkinTab> tabs, int source, String path) throws Exception
	{
		int iev;
		// Shared by every Screen in the document, unlike Styles, which decodeScreen creates afresh
		// for each Screen.
		AvailableColors availableColors = new AvailableColors();
		
		// One flag per aspect-ratio index, set by DesignedScreen entries and read when GeneralInfo
		// closes.
		boolean[] availableAspectRatios = AspectRatioTools.createAvailableRatioField();
		int chosenAspectRatio;
		
		XmlPullParserFactory factory;
		factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmp = factory.newPullParser();
		xmp.setInput( is, null );		
				
		// Starts from the current event, START_DOCUMENT after setInput, rather than calling
		// next(), so the first event is examined too.
		iev = xmp.getEventType();
		// True between the GeneralInfo start and end tags.
		boolean isDownloaded = false;
		boolean isColorDownloaded = false;
		chosenAspectRatio = 0;
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{	
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Only GeneralInfo's attributes are read here; its Author and Game children
					// pass through this loop without effect.
					if (valStr.equals(GENERAL_INFO)) {
						if (!decodeGeneralInfoAttributes(xmp, skHeader)) {
							mError = BAD_GENERAL_INFO;
							return false;
						}
						
						// Check version code
						if (skHeader.mVersionCode <= 0) {
							// The version check runs right after the attributes, before any
							// DesignedScreen or Screen is looked at.
							mError = BAD_VERSION;
							return false;
						}
						
						isDownloaded = true;
					}
					if (valStr.equals(COLORS)) 
						isColorDownloaded = true;
						
					// Nested ifs: DesignedScreen counts only between <GeneralInfo> and
					// </GeneralInfo>, and ColorDefinition only inside Colors.
					if (isDownloaded) 
						if (valStr.equals(GI_AVAILABLE_SCREEN))
							if (!decodeAvailableScreenAttr(xmp, availableAspectRatios))
								return false;
					if (isColorDownloaded)
						if (valStr.equals(AVAILABLE_COLOR)) {
							if (!decodeAvailableColorAttr(xmp, availableColors))
								return false;
						}
					// Screen is handled whatever the flags say. decodeScreen consumes events
					// through </Screen>, so its Style and Tab tags never reach this loop.
					if (valStr.equals(SCREEN)) {
						if (!decodeScreen(xmp, tabs, chosenAspectRatio, availableColors, source, path))
							return false;		
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(GENERAL_INFO)) {
					// Choose aspect ratio here
					chosenAspectRatio = PGPSurfaceView.chooseClosestAspectRatio(availableAspectRatios);
					// A result of 0 means no ratio was chosen; decoding stops here, before any
					// Screen is read.
					if (chosenAspectRatio == 0) {
						mError = NOT_DEFINED_ASPECT_RATIO;
						mErrorMessage = "Device aspect ratio = "+PGPSurfaceView.getAspectRatio();
						return false;						
					}
					// Leaving GeneralInfo closes the window in which DesignedScreen entries count.
					isDownloaded = false;
				}
				if (valStr.equals(COLORS))
					isColorDownloaded = false;
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			// mLastLine follows every event, so a failure can be located even in parts that no
			// sub-decoder handles.
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}
	
	/**
	 * Copies the known GeneralInfo attributes into skHeader and ignores the others. Returns false
	 * for a tag without attributes, or when minXMLParserVersion or versionCode is not an integer.
	 */
	private static boolean decodeGeneralInfoAttributes(XmlPullParser xmp, SkinHeader skHeader)
	{
		int atCount = xmp.getAttributeCount();
		
		if (atCount < 1) {
			return false;
		}
		
		try {
			for (int i=0; i<atCount; i++)
			{
				if (xmp.getAttributeName(i).equals(GI_MIN_XML_DECODE_VERSION))
					skHeader.mVersionXML = Integer.valueOf(xmp.getAttributeValue(i));
				if (xmp.getAttributeName(i).equals(GI_VERSION_CODE))
					skHeader.mVersionCode = Integer.valueOf(xmp.getAttributeValue(i));
				if (xmp.getAttributeName(i).equals(GI_VERSION_NAME))
					skHeader.mVersionName = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_NAME))
					skHeader.mName = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_DESCRIPTION))
					skHeader.mDescription = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(GI_CONTROLLING))
					skHeader.mControlling = xmp.getAttributeValue(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Marks one aspect ratio as supported. Only the first aspectRatio attribute is read, because
	 * the loop breaks there. A tag whose attributes lack aspectRatio, or whose value
	 * AspectRatioTools maps to 0, leaves the array unchanged and still returns true.
	 */
	private boolean decodeAvailableScreenAttr(XmlPullParser xmp, boolean availableAspectRatios[])
	{
		int atCount = xmp.getAttributeCount();
		
		int currentAspectRatio = 0;
		
		// A DesignedScreen without any attribute is an error, unlike one whose attributes merely
		// lack aspectRatio.
		if (atCount < 1) {
			mError = NO_AVAILABLE_ASPECT_RATIO;
			return false;
		}
		
		try {
			for (int i=0; i<atCount; i++)
			{
				
				if (xmp.getAttributeName(i).equals(ASPECT_RATIO))
				{
					currentAspectRatio = AspectRatioTools.getAspectRatio(xmp.getAttributeValue(i));
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_AVAILABLE_ASPECT_RATIO;
			return false;
		}
		
		if (currentAspectRatio != 0)
			availableAspectRatios[currentAspectRatio] = true;
		
		return true;
	}
	
	/**
	 * Builds one GLColor from a ColorDefinition. Components can come from r, g, b and a, from
	 * rgba_float or from rgba_int. Attributes are handled in document order, so a later one
	 * overwrites components set earlier: r="1" followed by rgba_int="0 0 0 255" leaves r at 0.
	 */
	private boolean decodeAvailableColorAttr(XmlPullParser xmp, AvailableColors availableColors)
	{
		int atCount;
		
		try {
			atCount = xmp.getAttributeCount();
			// The count alone does not check which attributes are present; a missing name or
			// component shows up later, in validate() or in the table lookups.
			if (atCount < 2) { // 2 - is not enough but...
				mError = BAD_AVAILABLE_COLOR;
				return false;
			}
			GLColor newColor = new GLColor();
			
			for (int i=0; i<atCount; i++) {
				if (xmp.getAttributeName(i).equals(COLOR_NAME))
					newColor.name = xmp.getAttributeValue(i);
				if (xmp.getAttributeName(i).equals(COLOR_R))
					newColor.r = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
				if (xmp.getAttributeName(i).equals(COLOR_G))
					newColor.g = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
				if (xmp.getAttributeName(i).equals(COLOR_B))
					newColor.b = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
				if (xmp.getAttributeName(i).equals(COLOR_A))
					newColor.a = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
				if (xmp.getAttributeName(i).equals(COLOR_RGBA_FLOAT))
					if (!decodeRGBA_FloatColorString(newColor, xmp.getAttributeValue(i).trim())) {
						mError = BAD_AVAILABLE_COLOR;
						return false;
					}
				if (xmp.getAttributeName(i).equals(COLOR_RGBA_INT))
					if (!decodeRGBA_IntColorString(newColor, xmp.getAttributeValue(i).trim())) {
						mError = BAD_AVAILABLE_COLOR;
						return false;
					}
			}
			
			// The color joins the table only if GLColor.validate() accepts it.
			if (newColor.validate() == false) {
				mError = BAD_AVAILABLE_COLOR;
				return false;
			}
			
			// addColor trims the name before storing it; see AvailableColors.
			availableColors.addColor(newColor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_AVAILABLE_COLOR;
			return false;
		}
					
		return true;
	}

	/**
	 * Parses four space-separated floats into r, g, b and a as given, for example "1 0.5 0 1".
	 * Fewer than four tokens fail, and tokens after the fourth are ignored.
	 */
	private boolean decodeRGBA_FloatColorString(GLColor col, String str)
	{
		String[] strNum;
		// Only runs of spaces separate values, so "1,0,0,1" is a single token and fails the length
		// check.
		strNum = str.split("[ ]+");
		
		// Returns false without setting mError; the caller then sets BAD_AVAILABLE_COLOR.
		if (strNum.length < 4)
			return false;
		
		try {
		
			col.r = Float.valueOf(strNum[0]);
			col.g = Float.valueOf(strNum[1]);
			col.b = Float.valueOf(strNum[2]);
			col.a = Float.valueOf(strNum[3]);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_AVAILABLE_COLOR;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same as the float form but on a 0..255 scale: "255 128 0 255" gives r=1.0, g≈0.502, b=0.0,
	 * a=1.0. The values are parsed as floats, so "127.5" is accepted, and nothing here limits
	 * values above 255.
	 */
	private boolean decodeRGBA_IntColorString(GLColor col, String str)
	{
		String[] strNum;
		strNum = str.split("[ ]+");
		
		if (strNum.length < 4)
			return false;
		
		try {		
			col.r = Float.valueOf(strNum[0])/255.0f;
			col.g = Float.valueOf(strNum[1])/255.0f;
			col.b = Float.valueOf(strNum[2])/255.0f;
			col.a = Float.valueOf(strNum[3])/255.0f;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_AVAILABLE_COLOR;
			return false;
		}		
		return true;
	}
	
	/**
	 * Reads one Screen. A missing aspectRatio or a designed size under 10 returns false. Children
	 * are decoded only if this Screen's ratio equals the chosen one; otherwise the loop just skips
	 * events until </Screen>. Styles start empty for each Screen, so a Style must appear in the
	 * same Screen before any Tab, Polygon or Circle that names it.
	 */
	private boolean decodeScreen(XmlPullParser xmp, ArrayList<SkinTab> tabs, int currentAspectRatio, AvailableColors availableColors, int source, String path) throws Exception
	{
		int atCount = xmp.getAttributeCount();
		int screenAspectRatio = 0;
		float dWidth = 0, dHeight = 0;
		Styles styles = new Styles();
		
		// At least three attributes, but the count does not check their names; three unrelated
		// attributes pass here and then fail the value checks below.
		if (atCount < 3) {
			mError = BAD_SCREEN_ATTRIBUTES;
			return false;
		}
		
		try {
		
			for (int i=0; i<atCount; i++)
			{
				
				if (xmp.getAttributeName(i).equals(ASPECT_RATIO))
					screenAspectRatio = AspectRatioTools.getAspectRatio(xmp.getAttributeValue(i));
				// Width and height accept comma decimals, like the color components.
				if (xmp.getAttributeName(i).equals(DESIGNED_WIDTH))
					dWidth = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
				if (xmp.getAttributeName(i).equals(DESIGNED_HEIGHT))
					dHeight = Float.valueOf(xmp.getAttributeValue(i).replaceAll(",", "."));
			}
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			mError = BAD_SCREEN_ATTRIBUTES;
			return false;
		}
		
		// A Screen with no recognised ratio returns false without writing mError, so mError keeps
		// whatever it held before.
		if (screenAspectRatio == 0)
			return false;
		
		// designedWidth="800" with designedHeight="480" passes; "8" for either fails.
		if ((dWidth < 10) || (dHeight < 10))
			return false;
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// A non-matching Screen still reads every event, but no child decoder runs, so
					// its Style and Tab elements and everything inside them are skipped.
					if (currentAspectRatio == screenAspectRatio) {
						if (valStr.equals(STYLE)) 
							if (!decodeStyle(xmp, styles, availableColors))
								return false;
						if (valStr.equals(TAB))
							if (!decodeTab(xmp, tabs, styles, availableColors, dWidth, dHeight, source, path))
								return false;
					} // if (currentAspectRatio == screenAspectRatio)
				}
				break;
			case XmlPullParser.END_TAG:
				{
					String valStr = xmp.getName();
					// Child decoders consume their own subtrees, so the first </Screen> seen here
					// is this Screen's own end tag.
					if (valStr.equals(SCREEN)) {
						return true;
					}
				}
				break;
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}
	
	/**
	 * With a parent attribute, the new Style starts as a clone of that already registered style;
	 * an unknown parent sets BAD_STYLE and returns null. Without a parent attribute, Styles
	 * supplies a new Style.
	 */
	private Styles.Style createNewStyle(XmlPullParser xmp, Styles styles)
	{		
		int atCount = xmp.getAttributeCount();
		
		for (int i=0; i<atCount; i++)
		{
			// Only the first parent attribute matters, because the method returns as soon as it
			// sees one.
			if (xmp.getAttributeName(i).equals(STYLE_PARENT)) {
				String parent = xmp.getAttributeValue(i).trim();
				
				Styles.Style parentStyle;
				parentStyle = styles.findStyle(parent);
				
				if (parentStyle != null) {
					return parentStyle.clone();
				} else {
					//Bad. Style not found
					mError = BAD_STYLE;
					return null;
				}
					
			}
		}
		return styles.createNewStyle();
	}
	
	/**
	 * Builds a Style, names it from its attributes, adds each Appearance child, and registers it
	 * at </Style>. Because registration happens at the end tag, a Style can only be used by
	 * elements that follow it in the same Screen.
	 */
	boolean decodeStyle(XmlPullParser xmp, Styles styles, AvailableColors availableColors) throws XmlPullParserException, Exception
	{
		Styles.Style currentStyle;	
		
		currentStyle = createNewStyle(xmp, styles);
		if (currentStyle == null)
			return false;
		
		if (decodeStyleAttr(xmp, currentStyle, styles, availableColors) == false)
			return false;
				
		// The name is required; an empty name at this point sets NO_STYlE_NAME.
		if (currentStyle.mStyleName.length() <= 0) {
			mError = NO_STYlE_NAME;
			return false;
		}
		
		// Decode Appearance
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Each Appearance is decoded into a fresh object and must pass isOK() and then
					// addItem; either one failing gives BAD_ITEM.
					if (valStr.equals(APPEARANCE)) {
						Appearance appear = new Appearance();
						if (!decodeAppearance(xmp, appear, availableColors))
							return false;
						if (!appear.isOK()) {
							mError = BAD_ITEM;
							return false;
						}
						if (!currentStyle.addItem(appear)) {
							mError = BAD_ITEM;
							return false;
						}
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(STYLE)) {
					if (currentStyle.isOK()) {
						// addStyle refuses a name already present, and mErrorMessage receives that
						// name.
						if (styles.addStyle(currentStyle) == false) {
							mError = DUPLICATED_STYLE;
							mErrorMessage = currentStyle.mStyleName;
							return false;
						}
					} else {
						mError = BAD_STYLE;
						return false;
					}
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		// Reached only when the document ends before </Style>.
		return false;
	}
	
	/**
	 * Reads only the name attribute, trimmed; parent was already handled by createNewStyle. A
	 * Style tag with no attributes fails with BAD_STYLE.
	 */
	private boolean decodeStyleAttr(XmlPullParser xmp, Styles.Style currentStyle, Styles styles, AvailableColors availableColors)
	{
		int atCount = xmp.getAttributeCount();
		if (atCount < 1) {
			mError = BAD_STYLE;
			return false;
		}
		
		try {
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(STYLE_NAME)) {
					currentStyle.mStyleName = xmp.getAttributeValue(i).trim();
					
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_STYLE;
			return false;
		}
		
		return true;
	}

	/**
	 * Parses space-separated corner radii: " 4 4 8 8 " is trimmed and yields {4.0, 4.0, 8.0, 8.0}.
	 * Each token goes through Float before being widened to double. Any bad token returns null,
	 * which decodeShape turns into BAD_CORNERS.
	 */
	private double[] decodeCornerRadiusList(String radiusList) {
		try {
			String radiusStr[] = radiusList.trim().split("[ ]+");
			double tempField[] = new double[radiusStr.length];
			if (radiusStr.length == 0)
				return null;
			
			for (int i = 0; i < radiusStr.length; i++) {
				tempField[i] = Float.valueOf(radiusStr[i]).floatValue();
			}
			
			return tempField;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads one Appearance. Its state attribute picks which per-state slot it fills; then Shape,
	 * TextView and Texture children write fields into appear until </Appearance>. Other child
	 * elements are skipped.
	 */
	boolean decodeAppearance(XmlPullParser xmp, Appearance appear, AvailableColors availableColors) throws XmlPullParserException, Exception
	{
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 1) {
				mError = BAD_ITEM;
				return false;
			}
			
			for (int i=0; i<atCount; i++) {					
				if (xmp.getAttributeName(i).equals(APPEARANCE_STATE)) {
					String state = xmp.getAttributeValue(i);
					if (state.equals(STATE_IDLE_STRING)) {
						// The state value indexes two-element per-state arrays (polygon
						// appearances, text view items). With no state attribute the Appearance
						// keeps its default state.
						appear.mState = ObjectInterface.STATE_IDLE;
						continue;
					}
					if (state.equals(STATE_PRESSED_STRING)) {
						appear.mState = ObjectInterface.STATE_PRESSED;
						continue;
					}
					mError = BAD_ITEM;
					return false;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			mError = BAD_ITEM;
			return false;
		}
		
		// Decode Shape & Texture
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// decodeShape consumes events through </Shape>, including its Stroke children.
					if (valStr.equals(APPEARANCE_SHAPE))	
					{
						if (!decodeShape(xmp, appear, availableColors))
							return false;
						// Clearing the name stops the TextView and Texture checks below from
						// testing the same event.
						valStr = "";
					}
					
					// Same tag name as a Tab-level TextView, but here it only sets text fields of
					// this appearance.
					if (valStr.equals(APPEARANCE_TEXTVIEW))
						if (!decodeTextViewAttr(xmp, appear, availableColors))
							return false;
					
					if (valStr.equals(APPEARANCE_TEXTURE))
						if (!decodeTextureAttr(xmp, appear, availableColors))
							return false;
					
				}
				break;				
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// Returns at </Appearance>; the caller then checks and stores the filled object.
				if (valStr.equals(APPEARANCE)) {
					return true;
				}
				break;
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return false;
	}
	
	/**
	 * Decodes an Action. The type attribute chooses slot 0 (pressed) or slot 1 (released) of the
	 * polygon's action array, and every Command child adds one command to that slot in document
	 * order. If type appears twice, the last valid value wins.
	 */
	boolean decodeAction(XmlPullParser xmp, Action[] action) throws XmlPullParserException, Exception
	{
		int index;
		
		// Decode Action attributes
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 1) {
				mError = BAD_ACTION;
				return false;
			}
			
			// -1 marks that no type attribute has been seen yet.
			index = -1;
			
			for (int i=0; i<atCount; i++) {					
				if (xmp.getAttributeName(i).equals(ACTION_TYPE)) {
					String state = xmp.getAttributeValue(i);
					
					if (state.equals(ACTION_TYPE_DOWN)) {
						index = 0; // pressed action
						continue;
					}
					if (state.equals(ACTION_TYPE_UP)) {
						index = 1; // released action
						continue;
					}
					mError = BAD_ACTION;
					return false;
				}
				 
			}
			if (index == -1) {
				mError = BAD_ACTION;
				return false;			
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			mError = BAD_ACTION;
			return false;
		}
				
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(ACTION_COMMAND))
					{
						if (!decodeCommandAttr(xmp, action[index]))
							return false;
					} // if
					
				}
				break;				
			case XmlPullParser.END_TAG:
				{
					String valStr = xmp.getName();
					// Returns at </Action>. Commands already added stay in the slot even if a
					// later Command fails.
					if (valStr.equals(ACTION)) {
						return true;
					} // if
				}
				break;
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return false;
	}
	
	/**
	 * Turns one Command tag into one addCommand call; unknown attributes are ignored. keyDown and
	 * keyUp become integer codes through decodeKeyAttr (keyDown="vk_a" gives 0x41), systemCommand
	 * becomes an Action constant, and jumpTo, soundFileName, vibrateTime, delayTime and link are
	 * passed on as strings. Any parse error becomes BAD_ACTION.
	 */
	private boolean decodeCommandAttr(XmlPullParser xmp, Action action) throws Exception
	{
		try {			
			int atCount = xmp.getAttributeCount();
			if (atCount < 1) {
				mError = BAD_ACTION;
				return false;
			}
			
			String keyDown 			= "";
			String keyUp 			= "";
			String systemCommand	= "";
			String pulseControlStr  = "";
			String intervalStr		= "";
			String jumpTo			= "";
			String soundFileName	= "";
			String vibrateTimeStr	= "";
			String delayTimeStr		= "";
			String link				= "";
			
			// Attributes go through an else-if chain, each value trimmed; a repeated attribute
			// keeps its last value.
			for (int i=0; i<atCount; i++) {				
				if (xmp.getAttributeName(i).equals(COMMAND_KEY_DOWN))
					keyDown = xmp.getAttributeValue(i).trim();
				else 
				if (xmp.getAttributeName(i).equals(COMMAND_KEY_UP))
					keyUp = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_SYSTEM))
					systemCommand = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_JUMP_TO))
					jumpTo = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_PLAY_SOUND))
					soundFileName = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_VIBRATE))
					vibrateTimeStr = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_DELAY))
					delayTimeStr = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(COMMAND_LINK))
					link = xmp.getAttributeValue(i).trim();		
				else
				if (xmp.getAttributeName(i).equals(PULSE_CONTROL_TYPE))
					pulseControlStr = xmp.getAttributeValue(i).trim();						
				else
				if (xmp.getAttributeName(i).equals(INTERVAL))
					intervalStr = xmp.getAttributeValue(i).trim();							
					
			}
			
			// 0 means no key, the same value decodeKeyAttr returns for an unknown name.
			int keyDownInt = 0;
			int keyUpInt = 0;
			// SYSTEM_NULL is the "no system command" sentinel shared with
			// decodeSystemCommandAttr.
			int systemCommandInt = Action.SYSTEM_NULL;
			int pulseControlInt = AttitudeControl.NO_PULSE_CONTROL;
			
			// Check - is there anything?
			if (keyDown.isEmpty() && keyUp.isEmpty() && systemCommand.isEmpty() && jumpTo.isEmpty() && soundFileName.isEmpty() &&
					vibrateTimeStr.isEmpty() && delayTimeStr.isEmpty() && link.isEmpty()) {
				// pulseControl and interval do not count as content, so a Command carrying only
				// those is refused.
				mError = BAD_ACTION;
				mErrorMessage = "Missing command parameters";
				return false;
			}
			
			// An unrecognised key name, including "no_input", decodes to 0 and is refused;
			// mErrorMessage names the attribute, not the value.
			if (keyDown.length() > 0) {
				keyDownInt = decodeKeyAttr(keyDown);
				if (keyDownInt == 0) {
					mError = BAD_ACTION;
					mErrorMessage = COMMAND_KEY_DOWN;
					return false;
				}
			}
			
			if (keyUp.length() > 0) {
				keyUpInt = decodeKeyAttr(keyUp);
				if (keyUpInt == 0) {
					mError = BAD_ACTION;
					mErrorMessage = COMMAND_KEY_UP;
					return false;
				}
			}
			
			// Same pattern for systemCommand, with SYSTEM_NULL as the refusal value.
			if (systemCommand.length() > 0) {
				systemCommandInt = decodeSystemCommandAttr(systemCommand);
				if (systemCommandInt == Action.SYSTEM_NULL) {
					mError = BAD_ACTION;
					mErrorMessage = COMMAND_SYSTEM;
					return false;
				}
			}
			
			if (!pulseControlStr.isEmpty()) {
				pulseControlInt = decodePulseControl(pulseControlStr);
				// Only constantAll is kept for commands, other types fall back to none
				if (pulseControlInt != AttitudeControl.CONST_ALL)
					pulseControlInt = AttitudeControl.NO_PULSE_CONTROL;
			}
			
			// Set to default interval
			int intervalInt = AttitudeControl.DEFAULT_CONST_ALL_INTERVAL;
			// interval must be an integer; a non-number throws and becomes BAD_ACTION. It is
			// passed on even when pulse control is none.
			if (!intervalStr.isEmpty())
				intervalInt = Integer.valueOf(intervalStr);
			
			// addCommand decides the final acceptance; a false result gives BAD_ACTION and leaves
			// mErrorMessage as it was.
			if (!action.addCommand(keyDownInt, keyUpInt, systemCommandInt, jumpTo, 
					soundFileName, vibrateTimeStr, delayTimeStr, link, pulseControlInt, intervalInt)) {
				mError = BAD_ACTION;
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_ACTION;
			return false;
		}

		return true;
	}
	
	/**
	 * Reads a Texture tag into appear, setting each value together with its s-flag, so that
	 * copyItemToPolygon later copies only what was given. No attribute count is required: an empty
	 * Texture tag sets no texture field and returns true. Numbers go through Float.valueOf
	 * directly, so "1,5" throws and becomes BAD_TEXTURE.
	 */
	private boolean decodeTextureAttr(XmlPullParser xmp, Appearance appear, AvailableColors availableColors) throws Exception
	{
		try {
			int atCount = xmp.getAttributeCount();
					
			String fileName = "";
			String wrap 	= "";
			String left 	= "";
			String right 	= "";
			String top 	= "";
			String bottom	= "";
			
			for (int i=0; i<atCount; i++) {				
				if (xmp.getAttributeName(i).equals(TEXTURE_FILENAME)) 
					fileName = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTURE_WRAP))
					wrap = xmp.getAttributeValue(i).trim();
				
				else
				if(xmp.getAttributeName(i).equals(TEXTURE_LEFT))
					left = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTURE_RIGHT))
					right = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTURE_TOP))
					top = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTURE_BOTTOM))
					bottom = xmp.getAttributeValue(i).trim();	
			}
			
			// An empty fileName leaves sTexFileName false, so no texture is registered for this
			// appearance.
			if (fileName.length() != 0) {
				appear.mTexFileName = fileName;
				appear.sTexFileName = true;
			} 
			     
			// wrap must be coverBoundaryRect or fitToCenter; any other value gives BAD_TEXTURE.
			if (wrap.length() != 0) {
				if (wrap.equals(TEXTURE_COVER_BOUNDARY_RECT)) 
					appear.mTexWrapType = Texture.COVER_BOUNDARY_RECT;
				else if (wrap.equals(TEXTURE_FIT_TO_CENTER))
					appear.mTexWrapType = Texture.FIT_TO_CENTER;
				else {
					mError = BAD_TEXTURE;
					return false;
				}
				appear.sTexWrapType = true;
			}
			     
			if (left.length() != 0) {
				appear.mTexLeft = Float.valueOf(left);
				appear.sTexLeft = true;
			}
			   
			if (right.length() != 0) {
				appear.mTexRight = Float.valueOf(right);
				appear.sTexRight = true;
			}
			if (top.length() != 0) {
				appear.mTexTop = Float.valueOf(top);
				appear.sTexTop = true;
			}
			if (bottom.length() != 0) {
				appear.mTexBottom = Float.valueOf(bottom);
				appear.sTexBottom = true;
			} 
			
			// Padding
			if (appear.mTexPaddingRect.readPaddingsFromXML(xmp))
				appear.sTexPaddingRect = true;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_TEXTURE;
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the text settings of an Appearance, pairing each value with its s-flag. The text color
	 * must exist in the Colors table. Alignment values go through getAlign; its exception and any
	 * number error end in BAD_STYLE_TEXTVIEW.
	 */
	private boolean decodeTextViewAttr(XmlPullParser xmp, Appearance appear, AvailableColors availableColors) throws Exception
	{
		try {
			int atCount = xmp.getAttributeCount();
					
			String text 			= "";
			String textColor 		= "";
			String textSize 		= "";
			String verticalAlign 	= "";
			String horizontalAlign	= "";
			
			for (int i=0; i<atCount; i++) {				
				if (xmp.getAttributeName(i).equals(TEXTVIEW_TEXT)) 
					text = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_TEXT_COLOR))
					textColor = xmp.getAttributeValue(i).trim();
				
				else
				if(xmp.getAttributeName(i).equals(TEXTVIEW_TEXT_SIZE))
					textSize = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_VERTICAL_ALIGN))
					verticalAlign = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_HORIZONTAL_ALIGN))
					horizontalAlign = xmp.getAttributeValue(i).trim();	
			}
			
			if (text.length() != 0) {
				appear.mText = text;
				appear.sText = true;
			} 
			     
			if (textColor.length() != 0) {
				// The table's own GLColor object is stored, not a copy.
				GLColor col = availableColors.findColor(textColor);
				if (col == null) {
					mError = COLOR_NOT_FOUND;
					mErrorMessage = textColor;
					return false;
				}
				appear.mTextColor = col;
				appear.sTextColor = true;
			}
			     
			if (textSize.length() != 0) {
				appear.mTextSize = Float.valueOf(textSize);
				appear.sTextSize = true;
				
			}
			   
			if (verticalAlign.length() != 0) {
				// verticalAlign accepts center, top or bottom; verticalAlign="left" throws in
				// getAlign.
				appear.mVerticalAlign = getAlign(verticalAlign, true);
				appear.sVerticalAlign = true;
			}
			if (horizontalAlign.length() != 0) {
				appear.mHorizontalAlign = getAlign(horizontalAlign, false);
				appear.sHorizontalAlign = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_STYLE_TEXTVIEW;
			return false;
		}
		return true;
	}
	
	// Center is allowed in both directions, top/bottom only vertically, left/right only horizontally
	private int getAlign(String align, boolean isVertical) throws Exception {
		if (align.equals(ALIGN_CENTER))
			return ObjectInterface.ALIGN_CENTER;
		if (isVertical) {
			if (align.equals(ALIGN_TOP))
				return ObjectInterface.ALIGN_TOP;
			if (align.equals(ALIGN_BOTTOM))
				return ObjectInterface.ALIGN_BOTTOM;
		} else {
			if (align.equals(ALIGN_LEFT))
				return ObjectInterface.ALIGN_LEFT;
			if (align.equals(ALIGN_RIGHT))
				return ObjectInterface.ALIGN_RIGHT;
		}
		// The message keeps the refused value, for example "Error 26, left"; callers catch the
		// exception and set their own mError code.
		mErrorMessage = "Error "+BAD_ALIGN+", "+align;
		throw new Exception(mErrorMessage);
	}
	
	/**
	 * Reads fill settings from a Shape tag into appear, then decodes Stroke children until
	 * </Shape>. color sets a single fill, colorList a list of fills, cornerRadiusList the corners,
	 * and angle and percentOfRadius two numbers. Number errors become BAD_SHAPE, unknown color
	 * names COLOR_NOT_FOUND.
	 */
	boolean decodeShape(XmlPullParser xmp, Appearance appear, AvailableColors availableColors) throws XmlPullParserException, IOException
	{
		try {
			int atCount = xmp.getAttributeCount();
					
			for (int i=0; i<atCount; i++) {				
				if (xmp.getAttributeName(i).equals(APPEARANCE_COLOR))
				{
					// The value is used untrimmed, while table names are stored trimmed, so " red"
					// does not match a color defined as "red".
					String colorName = xmp.getAttributeValue(i);
					GLColor col = availableColors.findColor(colorName);
					
					if (col == null) {
						mError = COLOR_NOT_FOUND;
						mErrorMessage = colorName;
						return false;
					}
					
					appear.mBackgroundColor = new GLColor(col); 
					appear.sBackgroundColor = true;
					                               
				} else
				if (xmp.getAttributeName(i).equals(APPEARANCE_COLOR_LIST))  // "colorList"
				{
					String[] strList;
					// Check if there is anything
					strList = xmp.getAttributeValue(i).split("[ ]+");
					// A value made only of spaces splits into zero tokens and gives
					// BAD_COLOR_LIST.
					if (strList.length == 0) {
						mError = BAD_COLOR_LIST;
						return false;
					}
					
					// Check color by color
					appear.mBackgroundColorList = new GLColor[strList.length];				
					// Each name must exist; the first missing one aborts with its name in
					// mErrorMessage. The entries stored are the table's own objects.
					for (int j=0; j<strList.length; j++) {
						GLColor col;
						
						col = availableColors.findColor(strList[j]);
						if (col == null) {
							mError = COLOR_NOT_FOUND;
							mErrorMessage = strList[j];
							return false;
						}
						appear.mBackgroundColorList[j] = col;
						appear.sBackgroundColorList = true;
					} 
				} else
					
				if (xmp.getAttributeName(i).equals(CORNER_RADIUS_LIST))
				{
					// The flag is set before the null check, but a null result returns false at
					// once.
					appear.mCornerRadiusField 	= decodeCornerRadiusList(xmp.getAttributeValue(i));
					appear.sCornerRadiusField 			= true;
					if (appear.mCornerRadiusField == null) {
						mError = BAD_CORNERS;
						return false;
					}
				} else
					
				if (xmp.getAttributeName(i).equals(APPEARANCE_COLOR_ANGLE)) {// "angle"
					// angle and percentOfRadius need dot decimals; a failing parse is caught as
					// BAD_SHAPE.
					appear.mColorAngle = Float.valueOf(xmp.getAttributeValue(i));
					appear.sColorAngle = true;					
				} else
					
				if (xmp.getAttributeName(i).equals(APPEARANCE_PERCENT_OF_RADIUS)) {// "percentOfRadius"					
					appear.mPercentOfRadius = Float.valueOf(xmp.getAttributeValue(i));
					appear.sPercentOfRadius = true;
				}
					
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_SHAPE;
			return false;
		}
		
		// The Shape's attributes are done; from here the parser moves into its children.
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Stroke is the only child handled; any other element is skipped until
					// </Shape>.
					if (valStr.equals(APPEARANCE_STROKE))
						if (!decodeStrokeAttr(xmp, appear, availableColors))
							return false;
					
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(APPEARANCE_SHAPE)) {
					return true;
				}
				break;
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return false;
	}
	
	/**
	 * Reads the outline width and color; at least one attribute is needed. An unknown color gives
	 * NO_STROKE_COLOR rather than COLOR_NOT_FOUND, and a bad width gives BAD_STROKE.
	 */
	private boolean decodeStrokeAttr(XmlPullParser xmp, Appearance appear, AvailableColors availableColors)
	{
		int atCount = xmp.getAttributeCount();
		if (atCount < 1) {
			mError = BAD_STROKE;
			return false;
		}
		
		try {
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(APPEARANCE_WIDTH)) {
					appear.mStrokeWidth = Float.valueOf(xmp.getAttributeValue(i));
					appear.sStrokeWidth = true;
				}
				if (xmp.getAttributeName(i).equals(APPEARANCE_COLOR)) {
					GLColor col = availableColors.findColor(xmp.getAttributeValue(i));
					
					if (col == null) {
						mError = NO_STROKE_COLOR;
						return false;
					}
					
					appear.mStrokeColor = new GLColor(col);
					appear.sStrokeColor = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_STROKE;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Decodes one Tab. Its attributes configure a new SkinTab; each supported child element
	 * becomes an object added to it; at </Tab> the tab must pass isOK() before it is appended to
	 * tabs. A failing child aborts the whole load, and only tabs that reached their end tag are in
	 * the list.
	 */
	boolean decodeTab(XmlPullParser xmp, ArrayList<SkinTab> tabs, 
								Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path)
																	throws Exception
	{
		// The tab receives this decoder's context and activity, which are null after the
		// no-argument constructor.
		SkinTab currentTab = new SkinTab(mMainContext, mMainActivity);
		
		// Records the same source and path that the loader received.
		currentTab.setSource(source, path);
		
		try {
			int atCount = xmp.getAttributeCount();
			// The count does not check that name is among the attributes.
			if (atCount < 2) { // 2 because of tab name
				mError = BAD_SKIN;
				return false;
			}
		
			
			for (int i=0; i<atCount; i++)
			{				
				// The tab name is stored together with the Screen's designed width and height.
				if (xmp.getAttributeName(i).equals(TAB_NAME)) 
					currentTab.setDesignedNameWidthHeight(xmp.getAttributeValue(i), dWidth, dHeight);
				if (xmp.getAttributeName(i).equals(TAB_NUM_LOCK)) 
					currentTab.setNumLock(xmp.getAttributeValue(i));
				// sendingWithoutConnection must be exactly "true" or "false"; anything else throws
				// and becomes BAD_SKIN.
				if (xmp.getAttributeName(i).equals(TAB_SEND_WITHOUT_CONNECTION)) 
					currentTab.setSendWithoutConnection(decodeTrueFalse(xmp.getAttributeValue(i)));
				// An unknown backgroundColor aborts with COLOR_NOT_FOUND and the value in
				// mErrorMessage.
				if (xmp.getAttributeName(i).equals(TAB_BACKGROUND_COLOR)) {
					GLColor col = availableColors.findColor(xmp.getAttributeValue(i));
					if (col == null) {
						mError = COLOR_NOT_FOUND;
						mErrorMessage = xmp.getAttributeValue(i);
						return false;
					}
					
					currentTab.setBackgroundColor(col);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			//Bad skin
			mError = BAD_SKIN;
			return false;
		}
		
		// From here on, child start tags are matched against the control names below.
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// A false result from decodeXMLAttribudes gives BAD_SKIN with a fixed message.
					if (valStr.equals(CONTROL_AXIS)) {
						ControlAxis axis = new ControlAxis();
						if (axis.decodeXMLAttribudes(xmp))
							currentTab.mAxisList.add(axis);
						else {
							mError = BAD_SKIN;
							mErrorMessage = "Bad axis attribute";
							return false;
						}
					}
					// Every control follows the same pattern: create it, decode it from the
					// current start tag through its end tag, and add it to the tab only if
					// decoding succeeded.
					if (valStr.equals(TAB_POLYGON)) {
						ObjectPolygon poly = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, poly, styles, availableColors, dWidth, dHeight, source, path, ""))
							return false;
						currentTab.addObject(poly);
						valStr = ""; // Do not parse next
					}
					
					// Circles are stored in an ObjectPolygon too; decodeCircle switches its type
					// to TYPE_CIRCLE.
					if (valStr.equals(TAB_CIRCLE)) {
						ObjectPolygon poly = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodeCircle(xmp, currentTab, poly, styles, availableColors, dWidth, dHeight, source, path, "", "", ""))
							return false;
						currentTab.addObject(poly);
					}
					
					if (valStr.equals(TAB_ATTITUDE_INDI))	{
						ObjectAttitudeIndicator attitudeIndi = new ObjectAttitudeIndicator();
						if (!decodeAttitudeIndi(xmp, currentTab, attitudeIndi, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(attitudeIndi);
					} 
					
					if (valStr.equals(TAB_SEEKBAR))	{
						ObjectSeekBar seekBar = new ObjectSeekBar();
						if (!decodeSeekBar(xmp, currentTab, seekBar, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(seekBar);
					}

					if (valStr.equals(TAB_TOUCH_PAD))	{
						ObjectTouchPad touchPad = new ObjectTouchPad();
						if (!decodeTouchPad(xmp, currentTab, touchPad, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(touchPad);
					}
					
					if (valStr.equals(TAB_POINTING_STICK))	{						
						ObjectPointingStick mouseStick = new ObjectPointingStick();
						if (!decodeMouseStick(xmp, currentTab, mouseStick, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(mouseStick);
					}
					
					if (valStr.equals(TAB_MOUSE_SCROLL_WHEEL))	{						
						ObjectMouseScrollWheel mouseScrollWheel = new ObjectMouseScrollWheel();
						if (!decodeMouseScrollWheel(xmp, currentTab, mouseScrollWheel, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(mouseScrollWheel);
					}

					if (valStr.equals(TAB_PING_INDICATOR))	{
						ObjectPingIndicator pingIndicator = new ObjectPingIndicator();
						if (!decodePingIndicator(xmp, currentTab, pingIndicator, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(pingIndicator);
					}
					
					if (valStr.equals(TAB_HAT_SWITCH))	{
						ObjectHatSwitch hatSwitch = new ObjectHatSwitch();
						if (!decodeHatSwitch(xmp, currentTab, hatSwitch, styles, availableColors, dWidth, dHeight, source, path))
							return false;
						currentTab.addObject(hatSwitch);						
					}
					
					// A Tab-level TextView is read entirely from its attributes and consumes no
					// child events; any children it has are passed over by this loop.
					if (valStr.equals(TAB_TEXTVIEW))	{	
						ObjectTextView textView = new ObjectTextView(mMainContext);
						if (!decodeTextViewAttr(xmp, textView, styles, availableColors, dWidth, dHeight))
							return false;
						currentTab.addObject(textView);						
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// A tab failing isOK() reports BAD_STYLE. Tabs are appended one by one, so an
				// error in a later tab leaves the earlier ones in the caller's list.
				if (valStr.equals(TAB)) {
					if (!currentTab.isOK()) {
						mError = BAD_STYLE;
						return false;
					}
					tabs.add(currentTab);
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		// Reached only if the document ends inside the Tab.
		return false;
	}	

	/**
	 * Decodes a SeekBar: rectangle, tag, orientation, flags and default position from its
	 * attributes, then ControlAxis, Background, Knob and Scale children, and setSlider at
	 * </SeekBar>. The Knob needs the orientation, which is always known by then because attributes
	 * are read before any child.
	 */
	private boolean decodeSeekBar(XmlPullParser xmp,
			SkinTab currentTab, ObjectSeekBar mSeekBar, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		// Remembers the start tag's line for later reports about this object.
		mSeekBar.mXMLLineNum = xmp.getLineNumber();
		
		// Default knob position, kept here until setSlider receives it.
		float defSeekValue = 0;
		
		try {
			int atCount = xmp.getAttributeCount();
			// Four attributes at least, normally left, right, top and bottom; the count does not
			// check the names.
			if (atCount < 4) {
				mError = BAD_SEEKBAR;
				return false;
			}
		
			String orientationStr = "";
			
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(LEFT)) 
					mSeekBar.mLeftPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					mSeekBar.mRightPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					mSeekBar.mTopPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					mSeekBar.mBottomPx = Float.valueOf(xmp.getAttributeValue(i).trim());				
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					mSeekBar.mTag = xmp.getAttributeValue(i).trim();				
				else
				if (xmp.getAttributeName(i).equals(ORIENTATION)) 
					orientationStr = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(SNAP_TO_SCALE))
					mSeekBar.mSnapToScale = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(CLICKABLE))
					mSeekBar.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(SEEKBAR_DEF_POS)) 
					defSeekValue = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(SEEKBAR_SPEED_TO_DEF_POS))
					mSeekBar.mSpeedToDefaultSpeed = Float.valueOf(xmp.getAttributeValue(i).trim());
			}
			
			// Convert orientation string to orientation int
			if (orientationStr.equals(VERTICAL))
				mSeekBar.mOrientation = ObjectSeekBar.VERTICAL;
			else if (orientationStr.equals(HORIZONTAL))
					mSeekBar.mOrientation = ObjectSeekBar.HORIZONTAL;
			else {
				mError = BAD_SEEKBAR;
				mErrorMessage = "Bad or missing orientation attribute";
				return false;
			}
			
			// Accepts -1 through 1 inclusive: defKnobPos="0.5" passes and "1.5" fails.
			if ((defSeekValue < -1) || (defSeekValue > 1)) {
				mError = BAD_SEEKBAR;
				mErrorMessage = "defSeekValue is out of range.";
				return false;
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_SEEKBAR;
			return false;//Bad seekbar
		}
		
		
		// Attributes are done; child elements follow.
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Axis failures here use BAD_SEEKBAR_AXIS, while a Tab-level ControlAxis uses
					// BAD_SKIN.
					if (valStr.equals(CONTROL_AXIS)) {
						ControlAxis axis = new ControlAxis();
						if (axis.decodeXMLAttribudes(xmp))
							mSeekBar.mAxisList.add(axis);
						else {
							mError = BAD_SEEKBAR_AXIS;
							mErrorMessage = "Bad seekbar axis attribute";
							return false;
						}
					}
					
					// Background, Knob and Scale each consume events through their own end tag;
					// the name is then cleared so no later test runs on it.
					if (valStr.equals(BACKGROUND)) 
						if (decodeSeekBarBackground(xmp, currentTab, mSeekBar, styles, availableColors, dWidth, dHeight, source, path)) {
							valStr = "";
						} else
							return false;
					
					
					if (valStr.equals(KNOB)) 
						if (decodeSeekBarButton(xmp, currentTab, mSeekBar, styles, availableColors, dWidth, dHeight, source, path)) {
							valStr = "";
						} else
							return false;
					
					
					if (valStr.equals(SCALE)) 
						if (!decodeSeekBarScale(xmp, currentTab, mSeekBar, styles, availableColors, dWidth, dHeight, source, path))
							return false;

				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(TAB_SEEKBAR)) {
					// Create additional items
					mSeekBar.setSlider(dWidth, dHeight, defSeekValue);

					// setSlider runs once per seek bar, after all children, so it sees the
					// background, knob and scale already decoded.
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}

	/**
	 * Reads the Background of a seek bar. A Polygon child receives the seek bar's rectangle as
	 * default coordinates, so it may omit the coordinates attribute; an explicit one replaces the
	 * default. A later Polygon replaces mBackground.
	 */
	private boolean decodeSeekBarBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectSeekBar mSeekBar, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		int iev = xmp.next();
		
		// left=10, right=110, bottom=20, top=70 gives "10,20 110,20 110,70 10,70".
		String coodrinates = createCoordinatesStringFromRect(mSeekBar.mLeftPx, mSeekBar.mRightPx, mSeekBar.mBottomPx, mSeekBar.mTopPx);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						mSeekBar.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, mSeekBar.mBackground, styles, availableColors, dWidth, dHeight, source, path, coodrinates))
							return false;
						
					}
					
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Builds the knob polygon. Padding comes from the Knob tag itself and must be read before
	 * next() moves off it. The shift puts the knob in the middle of the bar across it and in the
	 * middle of the padded range along it; a Polygon or Circle child then fills the same mButton.
	 */
	private boolean decodeSeekBarButton(XmlPullParser xmp,
			SkinTab currentTab, ObjectSeekBar mSeekBar, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		// Read padding
		mSeekBar.mButtonPaddingPx.readPaddingsFromXML(xmp);
		
		int iev = xmp.next();
		// Created before the children, so a Knob without a Polygon or Circle still leaves a knob
		// object carrying the shift below.
		mSeekBar.mButton = new ObjectPolygon(mMainContext, mMainActivity);

		
		switch (mSeekBar.mOrientation) {
		case ObjectSeekBar.VERTICAL:
			// Vertical: x is the bar's middle, y the middle of bottom+paddingBottom and
			// top-paddingTop. With left=100, right=200, bottom=50, top=450 and paddings 10 and 20:
			// x=150 and y=(50+10+450-20)/2=245.
			mSeekBar.mButton.mShiftX_Px = (mSeekBar.mRightPx+mSeekBar.mLeftPx)/2;
			mSeekBar.mButton.mShiftY_Px = (float)(mSeekBar.mBottomPx + mSeekBar.mButtonPaddingPx.getPaddingBottom() + (mSeekBar.mTopPx - mSeekBar.mButtonPaddingPx.getPaddingTop()))/2;
			break;
		case ObjectSeekBar.HORIZONTAL:
			// Horizontal mirrors it: left=100, right=500, paddingLeft=10, paddingRight=10 give
			// x=(100+10+500-10)/2=300, with y the bar's vertical middle.
			mSeekBar.mButton.mShiftX_Px = (float)(mSeekBar.mLeftPx + mSeekBar.mButtonPaddingPx.getPaddingLeft() + (mSeekBar.mRightPx - mSeekBar.mButtonPaddingPx.getPaddingRight()))/2;
			mSeekBar.mButton.mShiftY_Px = (mSeekBar.mTopPx + mSeekBar.mBottomPx)/2;
			break;
		default:
			return false;
		}
		
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON)) {
						if (!decodePolygon(xmp, currentTab, mSeekBar.mButton, styles, availableColors, dWidth, dHeight, source, path, ""))
							return false;//Bad polygon
						valStr = "";
					}
					// A Circle gets no default centre or radius here, so its own attributes must
					// supply them.
					if (valStr.equals(TAB_CIRCLE))
						if (!decodeCircle(xmp, currentTab, mSeekBar.mButton, styles, availableColors, dWidth, dHeight, source, path, "", "", ""))
							return false;//Bad circle
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(KNOB)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Reads the scale geometry from the Scale tag (padding, axisWidth, scaleWidth, scaleLength,
	 * scaleValues), then asks the seek bar for generated coordinates for each Polygon child. A
	 * coordinates attribute on the Polygon replaces the generated string inside decodePolygon.
	 */
	private boolean decodeSeekBarScale(XmlPullParser xmp,
			SkinTab currentTab, ObjectSeekBar mSeekBar, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		// Padding is read first, while the parser still sits on the Scale start tag.
		PaddingRect padding = new PaddingRect();
		// First read padding
		padding.readPaddingsFromXML(xmp);
		
		float axisWidth = 0;
		float scaleWidth = 0;
		float scaleLength = 0;
		String scaleValues = "";
		
		try {
			int atCount = xmp.getAttributeCount();
			// Four attributes at least; padding attributes count towards this too.
			if (atCount < 4) {
				mError = BAD_SEEKBAR;
				return false;
			}
					
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(SCALE_AXIS_WIDTH)) 
					axisWidth = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(SCALE_SCALE_WIDTH)) 
					scaleWidth = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(SCALE_SCALE_LENGTH)) 
					scaleLength = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(SCALE_SCALE_VALUES)) 
					scaleValues = xmp.getAttributeValue(i).trim();				
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			mError = BAD_SEEKBAR_SCALE;
			return false; // Bad scale
		}
			
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON)) {
						// Computed from the values fixed above; null means the seek bar could not
						// use scaleValues.
						String scaleStr = mSeekBar.getScaleCoordinates(padding, axisWidth, scaleWidth, scaleLength, scaleValues);
						
						if (scaleStr == null) {
							mError = BAD_SEEKBAR_SCALE;
							mErrorMessage = "Bad seekbar scaleValues";
							return false;
						}
						
						// An empty string means there is nothing to draw: no mScale is created,
						// and the Polygon's children are passed over by this loop.
						if (!scaleStr.isEmpty()) { // There is something
							mSeekBar.mScale = new ObjectPolygon(mMainContext, mMainActivity);
							if (!decodePolygon(xmp, currentTab, mSeekBar.mScale, styles, availableColors, dWidth, dHeight, source, path, scaleStr))
								return false; //Bad polygon
						}
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(SCALE)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}

	/**
	 * Decodes a TouchPad: rectangle, tag, clickable, mmToPixels, rotation and positioning from
	 * attributes, then a Background child, and setTouchPad at </TouchPad>. Any attribute error,
	 * including an unknown positioning value, gives BAD_TOUCH_PAD.
	 */
	private boolean decodeTouchPad(XmlPullParser xmp,
			SkinTab currentTab, ObjectTouchPad touchPad, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		touchPad.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 4) {
				mError = BAD_TOUCH_PAD;
				return false;
			}
		
			// rotation must be an integer, so "90.5" fails; positioning goes through
			// getRelativePointing, which throws on unknown values.
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(LEFT)) 
					touchPad.mLeftPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					touchPad.mRightPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					touchPad.mTopPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					touchPad.mBottomPx = Float.valueOf(xmp.getAttributeValue(i).trim());				
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					touchPad.mTag = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(CLICKABLE))
					touchPad.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(MM_TO_PX))
					touchPad.mMmToPCPixels = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(ROTATION))
					touchPad.mRotation = Integer.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(TOUCH_PAD_POSITIONING))
					touchPad.mRelativePointing = getRelativePointing(xmp.getAttributeValue(i).trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_TOUCH_PAD;
			return false;//Bad touch pad
		}
		
		
		// Only a Background child is handled; other children are skipped until </TouchPad>.
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
				
					if (valStr.equals(BACKGROUND)) 
						if (decodeTouchPadBackground(xmp, currentTab, touchPad, styles, availableColors, dWidth, dHeight, source, path)) {
							valStr = "";
						} else
							return false;
					
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// setTouchPad runs once, after the background has been decoded.
				if (valStr.equals(TAB_TOUCH_PAD)) {
					// Create additional items
					touchPad.setTouchPad(dWidth, dHeight);

					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Same layout as decodeTouchPad for a MouseScrollWheel, with mmToPoints and integer stepX and
	 * stepY in place of positioning. Its errors reuse the BAD_TOUCH_PAD code, and
	 * setMouseScrollWheel runs at its end tag.
	 */
	private boolean decodeMouseScrollWheel(XmlPullParser xmp,
			SkinTab currentTab, ObjectMouseScrollWheel touchPad, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		touchPad.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			// Four attributes at least; the names are not checked by the count.
			if (atCount < 4) {
				mError = BAD_TOUCH_PAD;
				return false;
			}
		
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(LEFT)) 
					touchPad.mLeftPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					touchPad.mRightPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					touchPad.mTopPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					touchPad.mBottomPx = Float.valueOf(xmp.getAttributeValue(i).trim());				
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					touchPad.mTag = xmp.getAttributeValue(i).trim(); 
				else
				if (xmp.getAttributeName(i).equals(CLICKABLE))
					touchPad.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(ROTATION))
					touchPad.mRotation = Integer.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(MM_TO_POINTS))
					touchPad.mMmToPoints = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(STEP_X))
					touchPad.mStepX = Integer.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(STEP_Y))
					touchPad.mStepY = Integer.valueOf(xmp.getAttributeValue(i).trim());				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_TOUCH_PAD;
			return false;//Bad scroll wheel
		}
		
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
				
					if (valStr.equals(BACKGROUND)) 
						if (decodeMouseScrollWheelBackground(xmp, currentTab, touchPad, styles, availableColors, dWidth, dHeight, source, path)) {
							valStr = "";
						} else
							return false;
					
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// setMouseScrollWheel runs once, after the background has been decoded.
				if (valStr.equals(TAB_MOUSE_SCROLL_WHEEL)) {
					// Create additional items
					touchPad.setMouseScrollWheel(dWidth, dHeight);

					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * "relative" gives true and "absolute" false; anything else throws, and decodeTouchPad's catch
	 * turns that into BAD_TOUCH_PAD while this message stays in mErrorMessage.
	 */
	private boolean getRelativePointing(String relativePointing) throws Exception {
		if (relativePointing.equals("relative"))
			return true;
		
		if (relativePointing.equals("absolute"))
			return false;
		
		// The message names BAD_POINTING and the refused value.
		mErrorMessage = "Error "+BAD_POINTING+", "+relativePointing;
		throw new Exception(mErrorMessage);
	}
	
	/**
	 * Decodes a PointingStick whose shape is a circle given by center and radius on the
	 * PointingStick tag. Those strings serve as defaults for the Background Circle and also feed
	 * createBoundaryRect, which runs only after the Background decoded; setStick runs at the end
	 * tag.
	 */
	private boolean decodeMouseStick(XmlPullParser xmp,
			SkinTab currentTab, ObjectPointingStick mouseStick, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		mouseStick.mXMLLineNum = xmp.getLineNumber();
		
		// Kept as strings; setCircle and createBoundaryRect parse them later.
		String radiusX = "";
		String radiusY = "";
		String center = "";
		
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 4) {
				mError = BAD_TOUCH_PAD;
				return false;
			}
			
			for (int i=0; i<atCount; i++)
			{				
				// radius is the only radius attribute read here, and it sets both axes.
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS))  {
					radiusX = xmp.getAttributeValue(i).trim();
					radiusY = radiusX;
				}
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_CENTER))  {
					center = xmp.getAttributeValue(i).trim();
				}
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					mouseStick.mTag = xmp.getAttributeValue(i).trim();				
				else
				if (xmp.getAttributeName(i).equals(CLICKABLE))
					mouseStick.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(MM_TO_PX))
					mouseStick.mMmToPCPixels = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(ROTATION))
					mouseStick.mRotation = Integer.valueOf(xmp.getAttributeValue(i).trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_TOUCH_PAD;
			return false;//Bad pointing stick
		}
		
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					// The boundary rectangle uses the PointingStick's own center and radius, not
					// any override written on the Circle.
					String valStr = xmp.getName();
				
					if (valStr.equals(BACKGROUND)) 
						if (!decodeMouseStickBackground(xmp, currentTab, mouseStick, styles, availableColors, dWidth, dHeight, source, path, center, radiusX, radiusY)
								|| !mouseStick.createBoundaryRect(center, radiusX, radiusY, dWidth, dHeight))
							return false;
					
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// setStick runs once, after the background and boundary rectangle exist.
				if (valStr.equals(TAB_POINTING_STICK)) {
					// Create additional items
					mouseStick.setStick(dWidth, dHeight);

					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Inside Background, a Circle child receives the stick's center and radii as defaults; other
	 * children are skipped until </Background>.
	 */
	private boolean decodeMouseStickBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectPointingStick mouseStick, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path, String center, String radiusX, String radiusY) throws Exception {
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_CIRCLE))
					{
						// A later Circle replaces the background made by an earlier one.
						mouseStick.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodeCircle(xmp, currentTab, mouseStick.mBackground, styles, availableColors, dWidth, dHeight, source, path, center, radiusX, radiusY))
							return false;
						
					}
					
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Background of a touch pad: a Polygon child gets the pad's rectangle as default coordinates.
	 */
	private boolean decodeTouchPadBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectTouchPad touchPad, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		int iev = xmp.next();
		
		// Built from the pad's rectangle, which the TouchPad attributes set before this child was
		// reached.
		String coodrinates = createCoordinatesStringFromRect(touchPad.mLeftPx, touchPad.mRightPx, touchPad.mBottomPx, touchPad.mTopPx);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						touchPad.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, touchPad.mBackground, styles, availableColors, dWidth, dHeight, source, path, coodrinates))
							return false;
						
					}
					
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Background of a scroll wheel: a Polygon child gets the wheel's rectangle as default
	 * coordinates.
	 */
	private boolean decodeMouseScrollWheelBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectMouseScrollWheel scrollWheel, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		int iev = xmp.next();
		
		String coodrinates = createCoordinatesStringFromRect(scrollWheel.mLeftPx, scrollWheel.mRightPx, scrollWheel.mBottomPx, scrollWheel.mTopPx);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						scrollWheel.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, scrollWheel.mBackground, styles, availableColors, dWidth, dHeight, source, path, coodrinates))
							return false;
						
					}
					
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Decodes an AttitudeIndicator: rectangle and tag from attributes, then Background, Knob and
	 * Axis children sized from that rectangle, and setAttitudeIndicator at the end tag.
	 */
	private boolean decodeAttitudeIndi(XmlPullParser xmp,
			SkinTab currentTab, ObjectAttitudeIndicator attitudeIndi, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		attitudeIndi.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			// Four attributes at least, normally the rectangle's edges; the count does not check
			// the names.
			if (atCount < 4) {
				mError = BAD_ATTITUDE_INDICATOR;
				return false;
			}
		
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(LEFT)) 
					attitudeIndi.mLeftPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					attitudeIndi.mRightPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					attitudeIndi.mTopPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					attitudeIndi.mBottomPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					attitudeIndi.mTag = xmp.getAttributeValue(i).trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_ATTITUDE_INDICATOR;
			return false;//Bad Attitude Indicator
		}
		
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Background is tested first and its name cleared after success, so the Knob
					// and Axis tests below cannot match the same event.
					if (valStr.equals(BACKGROUND)) 
						if (decodeAttitudeIndiBackground(xmp, currentTab, attitudeIndi, styles, availableColors, dWidth, dHeight, source, path))
							valStr="";
						else
							return false;
					// Knob and Axis each consume events through their own end tag.
					if (valStr.equals(KNOB)) {
						if (!decodeAttitudeButton(xmp, currentTab, attitudeIndi, styles, availableColors, dWidth, dHeight, source, path))
							return false;
					}
					if (valStr.equals(AXIS))
						if (!decodeAttitudeIndiAxis(xmp, currentTab, attitudeIndi, styles, availableColors, dWidth, dHeight, source, path))
							return false;
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// setAttitudeIndicator runs once, after all children have been decoded.
				if (valStr.equals(TAB_ATTITUDE_INDI)) {
					// Create additional items
					attitudeIndi.setAttitudeIndicator(dWidth, dHeight);
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Decodes a PingIndicator: rectangle, tag and a required orientation from attributes, then
	 * Background and Bar children, and setPingIndicator at the end tag. The orientation is stored
	 * as 0 for vertical and 1 for horizontal.
	 */
	private boolean decodePingIndicator(XmlPullParser xmp,
			SkinTab currentTab, ObjectPingIndicator pingIndi, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		pingIndi.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 4) {
				mError = BAD_TOUCH_PAD;
				return false;
			}
			
			String orientationStr = "";
			
		
			// Edges are parsed with dot decimals; any parse error becomes BAD_PING_INDICATOR.
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(LEFT)) 
					pingIndi.mLeftPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					pingIndi.mRightPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					pingIndi.mTopPx = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					pingIndi.mBottomPx = Float.valueOf(xmp.getAttributeValue(i).trim());				
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					pingIndi.mTag = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(ORIENTATION)) 
					orientationStr = xmp.getAttributeValue(i).trim();
			}
			
			// Convert orientation string to orientation int
			if (orientationStr.equals(VERTICAL))
				pingIndi.mOrientation = 0; // vertical
			else if (orientationStr.equals(HORIZONTAL))
					pingIndi.mOrientation = 1; // horizontal
			else {
				// A missing or unknown orientation reports BAD_SEEKBAR together with a message.
				mError = BAD_SEEKBAR;
				mErrorMessage = "Bad or missing orientation attribute";
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_PING_INDICATOR;
			return false;
		}
		
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Background is tested first and its name cleared, so the Bar test cannot
					// match the same event.
					if (valStr.equals(BACKGROUND)) 
						if (decodePingIndicatorBackground(xmp, currentTab, pingIndi, styles, availableColors, dWidth, dHeight, source, path))
							valStr="";
						else
							return false;
					// Bar contributes only padding for the indicator.
					if (valStr.equals(BAR)) {
						if (!decodeBar(xmp, pingIndi))
							return false;
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(TAB_PING_INDICATOR)) {
					// Create additional items
					pingIndi.setPingIndicator(dWidth, dHeight);
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Returns the hat switch type, or -1 for anything else; -1 is rejected by decodeHatSwitch.
	 */
	private int getHatSwitchType(String type) {
		if (type.equals(HAT_SWITCH_TYPE_CONTINUOUS))
			return ObjectHatSwitch.TYPE_CONTINUOUS;
		else if (type.equals(HAT_SWITCH_TYPE_4_DIRECTIONS))
				return ObjectHatSwitch.TYPE_4_DIRECTIONS;
		else if (type.equals(HAT_SWITCH_TYPE_8_DIRECTIONS))
				return ObjectHatSwitch.TYPE_8_DIRECTIONS;
		
		// Any other text, including a differently cased one such as "Continuous", gives -1.
		return -1;
	}
	
	/**
	 * Decodes a HatSwitch from attributes (center, outer radii, dead-zone radii, type, name,
	 * flags, tag), then Background, Knob and DeadZone children, which all share the center;
	 * setHatSwitch runs at the end tag. The type must be continuous, 4directions or 8directions,
	 * and the name one of "1" to "4".
	 */
	private boolean decodeHatSwitch(XmlPullParser xmp,
			SkinTab currentTab, ObjectHatSwitch hatSwitch, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		hatSwitch.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			if (atCount < 4) {
				mError = BAD_TOUCH_PAD;
				return false;
			}
		
			// Attribute order matters for the radii: radius sets both axes, so a radius after
			// radiusX overwrites radiusX, while a radiusX after radius replaces only X.
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(CLICKABLE)) 
					hatSwitch.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(VISIBILITY)) 
					hatSwitch.mVisibility = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS)) {
					hatSwitch.mRadiusStrX = xmp.getAttributeValue(i).trim();
					hatSwitch.mRadiusStrY = hatSwitch.mRadiusStrX;
				}
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS_X)) {
					hatSwitch.mRadiusStrX = xmp.getAttributeValue(i).trim();
				}
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS_Y)) {
					hatSwitch.mRadiusStrY = xmp.getAttributeValue(i).trim();
				}
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_CENTER)) 
					hatSwitch.mCenterStr = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					hatSwitch.mTag = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(HAT_SWITCH_NAME))
					hatSwitch.mName = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(HAT_SWITCH_TYPE))
					hatSwitch.mType = getHatSwitchType(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(HAT_SWITCH_CIRCLE_RADIUS)) {
					// The dead-zone radii follow the same order rule as the outer radii.
					hatSwitch.mDeadZoneRadiusStrX = xmp.getAttributeValue(i).trim();
					hatSwitch.mDeadZoneRadiusStrY = hatSwitch.mDeadZoneRadiusStrX;
				}
				else
				if (xmp.getAttributeName(i).equals(HAT_SWITCH_CIRCLE_RADIUS_X)) {
					hatSwitch.mDeadZoneRadiusStrX = xmp.getAttributeValue(i).trim();
				}
				else
				if (xmp.getAttributeName(i).equals(HAT_SWITCH_CIRCLE_RADIUS_Y)) { 
					hatSwitch.mDeadZoneRadiusStrY = xmp.getAttributeValue(i).trim();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_HAT_SWITCH_ATTRIBUTE;
			return false;//Bad hat switch
		}
		
		// Checked after the loop, so an unknown type is reported as BAD_HAT_SWITCH_TYPE rather
		// than as an attribute error.
		if (hatSwitch.mType == -1) {
			mError = BAD_HAT_SWITCH_TYPE;
			return false;
		}
		
		// Only the four names "1" to "4" pass; name="5" gives BAD_HAT_SWITCH_NAME.
		if ((!hatSwitch.mName.equals("1")) && (!hatSwitch.mName.equals("2")) &&
				(!hatSwitch.mName.equals("3")) && (!hatSwitch.mName.equals("4"))
				) {
			mError = BAD_HAT_SWITCH_NAME;
			return false;
		}
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// Background's Circle receives the center and the outer radii, Knob's Circle
					// only the center, and DeadZone's Circle the center and the dead-zone radii.
					if (valStr.equals(BACKGROUND)) 
						if (decodeHatSwitchBackground(xmp, currentTab, hatSwitch, styles, availableColors, dWidth, dHeight, source, path))
							valStr="";
						else
							return false;
					if (valStr.equals(KNOB)) {
						if (!decodeHatSwitchKnob(xmp, currentTab, hatSwitch, styles, availableColors, dWidth, dHeight, source, path))
							return false;
					}
					if (valStr.equals(DEAD_ZONE)) {
						if (!decodeHatSwitchDeadZone(xmp, currentTab, hatSwitch, styles, availableColors, dWidth, dHeight, source, path))
							return false;
					}
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// setHatSwitch runs once, after all three children have been decoded.
				if (valStr.equals(TAB_HAT_SWITCH)) {
					// Create additional items
					hatSwitch.setHatSwitch(dWidth, dHeight);

					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Like the other backgrounds, a Polygon child gets the indicator's rectangle as default
	 * coordinates.
	 */
	private boolean decodePingIndicatorBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectPingIndicator pingIndi, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		int iev = xmp.next();
		
		String coodrinates = createCoordinatesStringFromRect(pingIndi.mLeftPx, pingIndi.mRightPx, pingIndi.mBottomPx, pingIndi.mTopPx);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						pingIndi.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, pingIndi.mBackground, styles, availableColors, dWidth, dHeight, source, path, coodrinates))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * A Circle child receives the hat switch's center and outer radii as defaults; other children
	 * are skipped.
	 */
	private boolean decodeHatSwitchBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectHatSwitch hatSwitch, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		int iev = xmp.next();
		
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_CIRCLE))
					{
						hatSwitch.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						// A later Circle replaces the background made by an earlier one.
						if (!decodeCircle(xmp, currentTab, hatSwitch.mBackground, styles, availableColors, dWidth, dHeight, source, path, hatSwitch.mCenterStr, hatSwitch.mRadiusStrX, hatSwitch.mRadiusStrY))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Reads an integer padding from the Knob tag, then a Circle child centred on the hat switch;
	 * the knob circle's radius must come from its own attributes.
	 */
	private boolean decodeHatSwitchKnob(XmlPullParser xmp,
			SkinTab currentTab, ObjectHatSwitch hatSwitch, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		mLastLine = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			
			for (int i=0; i<atCount; i++) {			
				// padding must be an integer: "4.5" throws and gives
				// BAD_HAT_SWITCH_KNOB_ATTRIBUTE.
				if (xmp.getAttributeName(i).equals(PADDING))
					hatSwitch.mKnobPaddingPx = Integer.valueOf(xmp.getAttributeValue(i).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mError = BAD_HAT_SWITCH_KNOB_ATTRIBUTE;
			return false;
		}
		
		int iev = xmp.next();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_CIRCLE))
					{
						hatSwitch.mKnob = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodeCircle(xmp, currentTab, hatSwitch.mKnob, styles, availableColors, dWidth, dHeight, source, path, hatSwitch.mCenterStr, "", ""))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(KNOB)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * A Circle inside DeadZone receives the hat switch's center and dead-zone radii as defaults.
	 */
	private boolean decodeHatSwitchDeadZone(XmlPullParser xmp,
			SkinTab currentTab, ObjectHatSwitch hatSwitch, Styles styles,
			AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
		
		mLastLine = xmp.getLineNumber();
		
		int iev = xmp.next();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_CIRCLE))
					{
						hatSwitch.mDeadZone = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodeCircle(xmp, currentTab, hatSwitch.mDeadZone, styles, availableColors, dWidth, dHeight, source, path, hatSwitch.mCenterStr, hatSwitch.mDeadZoneRadiusStrX, hatSwitch.mDeadZoneRadiusStrY))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(DEAD_ZONE)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Reads padding from the Bar tag into the indicator, then skips every event until </Bar>; no
	 * child of Bar is decoded.
	 */
	private boolean decodeBar(XmlPullParser xmp,
			ObjectPingIndicator pingIndi) throws Exception {
		
		// Read padding
		pingIndi.mIndiPaddingRectPx.readPaddingsFromXML(xmp);
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case XmlPullParser.START_TAG:
				{
					xmp.getName();
				}
				break;  // case XmlPullParser.START_TAG:
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BAR)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Returns a rectangle's four corners as "x,y" pairs separated by spaces, in the order
	 * left-bottom, right-bottom, right-top, left-top. Values are truncated by the int casts, so
	 * left=10.9 becomes 10. Used as default coordinates for background polygons.
	 */
	static public String createCoordinatesStringFromRect(float left, float right, float bottom, float top) { 		
		return String.format("%d,%d %d,%d %d,%d %d,%d", 
				((int)left), 	((int)bottom), 
				((int)right),   ((int)bottom),
				((int)right),   ((int)top),
				((int)left),    ((int)top));
	}
	
	/**
	 * Returns the rectangle's centre as "x,y", adding 0.5 before the int cast so halves round up
	 * for positive values: left=10, right=21, bottom=20, top=70 gives "16,45".
	 */
	private String createCenterCoordinatesStringFromRect(float left, float right, float bottom, float top) { 		
		return String.format("%d,%d", 
				((int)((left+right)/2 + 0.5f)), 	
				((int)((top+bottom)/2 + 0.5f)));
	}
	
	/**
	 * Background of an attitude indicator: a Polygon child gets the indicator's rectangle as
	 * default coordinates.
	 */
	private boolean decodeAttitudeIndiBackground(XmlPullParser xmp,
			SkinTab currentTab, ObjectAttitudeIndicator attitudeIndicator, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
				
		int iev = xmp.next();
		
		String coordinates = createCoordinatesStringFromRect(attitudeIndicator.mLeftPx, attitudeIndicator.mRightPx, attitudeIndicator.mBottomPx, attitudeIndicator.mTopPx);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						attitudeIndicator.mBackground = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, attitudeIndicator.mBackground, styles, availableColors, dWidth, dHeight, source, path, coordinates))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(BACKGROUND)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	
	/**
	 * Builds the attitude knob. Padding is read from the Knob tag before next(). A Polygon child
	 * is shifted to the exact centre of the indicator's rectangle; a Circle child gets the rounded
	 * centre string and must give its own radius. A later child replaces the button made by an
	 * earlier one.
	 */
	private boolean decodeAttitudeButton(XmlPullParser xmp,
			SkinTab currentTab, ObjectAttitudeIndicator attitudeIndicator, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {
	
		// Read padding
		attitudeIndicator.mButtonPaddingPx.readPaddingsFromXML(xmp);

		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						attitudeIndicator.mButton = new ObjectPolygon(mMainContext, mMainActivity);
						// Float centre, no rounding: left=0 and right=101 give 50.5.
						attitudeIndicator.mButton.mShiftX_Px = (attitudeIndicator.mRightPx + attitudeIndicator.mLeftPx)/2;
						attitudeIndicator.mButton.mShiftY_Px = (attitudeIndicator.mTopPx + attitudeIndicator.mBottomPx)/2;
						
						if (!decodePolygon(xmp, currentTab, attitudeIndicator.mButton, styles, availableColors, dWidth, dHeight, source, path, "")) {
							// Bad polygon
							return false;
						}
						valStr = ""; // Do not parse next
					}
					if (valStr.equals(TAB_CIRCLE)) {
						// The Circle path uses the rounded string, so the same rectangle gives
						// x=51 here.
						String center = createCenterCoordinatesStringFromRect(attitudeIndicator.mLeftPx, attitudeIndicator.mRightPx, attitudeIndicator.mBottomPx, attitudeIndicator.mTopPx);
						attitudeIndicator.mButton = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodeCircle(xmp, currentTab, attitudeIndicator.mButton, styles, availableColors, dWidth, dHeight, source, path, center, "", ""))
							return false;//Bad circle
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(KNOB)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}
	
	/**
	 * Outlines a plus-shaped cross centred in the padded rectangle, both bars axisWidth wide and
	 * reaching the padded edges. Padding moves bottom up and top down, so top is the larger y.
	 * Example: rectangle 0..100 both ways, no padding, width 10: centre 50,50 and bars from 45 to
	 * 55, giving 55,0 55,45 100,45 100,55 55,55 55,100 45,100 45,55 0,55 0,45 45,45 45,0.
	 */
	private String createAxisCoordinatesStringFromRect(float left, float right, float bottom, float top, PaddingRect paddingRect, float axisWidth) { 		
		// First decrease by padding
		left += paddingRect.getPaddingLeft();
		right -= paddingRect.getPaddingRight();
		
		bottom += paddingRect.getPaddingBottom();
		top -= paddingRect.getPaddingTop();
		
		// Center of indicator
		float centerX = (left + right)/2;
		float centerY = (bottom + top)/2;
		 
		float wWidthOver2  = axisWidth/2.0f;		// Half of axis width in pixels
		
		// The int casts truncate; a centre of 50 with width 5 gives bar edges 47 and 52.
		int axisLeft   = (int)(centerX - wWidthOver2);
		int axisRight  = (int)(centerX + wWidthOver2);
		int axisBottom = (int)(centerY - wWidthOver2);
		int axisTop    = (int)(centerY + wWidthOver2);
		
		// Outline of a cross made of a vertical and a horizontal bar
		return String.format("%d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d %d,%d", 
				axisRight,		((int)bottom),
				axisRight,		axisBottom,
				((int)right),	axisBottom,
				((int)right),	axisTop,
				axisRight,		axisTop,
				axisRight,		((int)top),
				axisLeft,		((int)top),
				axisLeft,		axisTop,
				((int)left),	axisTop,
				((int)left),	axisBottom,
				axisLeft,		axisBottom,
				axisLeft,		((int)bottom));
	}
	
	
	/**
	 * Reads padding and width from the Axis tag, builds the cross outline, and gives it to a
	 * Polygon child as default coordinates.
	 */
	private boolean decodeAttitudeIndiAxis(XmlPullParser xmp,
			SkinTab currentTab, ObjectAttitudeIndicator attitudeIndicator, Styles styles, AvailableColors availableColors, float dWidth, float dHeight, int source, String path) throws Exception {

		// Padding is read first, while the parser still sits on the Axis start tag.
		PaddingRect padding = new PaddingRect();
		// First read padding
		padding.readPaddingsFromXML(xmp);

		float axisWidth = 0;
		
		try {
			int atCount = xmp.getAttributeCount();
		
			// Only width is read here; a bad number gives BAD_ATTITUDE_INDICATOR.
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(WIDTH)) 
					axisWidth = Float.valueOf(xmp.getAttributeValue(i).trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_ATTITUDE_INDICATOR;
			return false;//Bad
		}
		
		int iev = xmp.next();
		
		// Built once from the indicator's rectangle after the attributes are read, so every
		// Polygon child gets the same string.
		String coordinates = createAxisCoordinatesStringFromRect(
				attitudeIndicator.mLeftPx, attitudeIndicator.mRightPx, 
				attitudeIndicator.mBottomPx, attitudeIndicator.mTopPx, padding, axisWidth);
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					if (valStr.equals(TAB_POLYGON))
					{
						attitudeIndicator.mAxis = new ObjectPolygon(mMainContext, mMainActivity);
						if (!decodePolygon(xmp, currentTab, attitudeIndicator.mAxis, styles, availableColors, dWidth, dHeight, source, path, coordinates))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(AXIS)) {
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}

		return true;
	}

	/**
	 * Decodes a Polygon into the given ObjectPolygon. Order: style items first (only when a tab
	 * and styles are given and source is not -1), then the tag's attributes, then Appearance,
	 * Action and Attitude children, whose appearances overwrite the style fields they set. At
	 * </Polygon>, when a tab is present, coordinates are applied, taken from the coordinates
	 * attribute or else from defCoordinates; having neither gives BAD_POLYGON.
	 */
	private boolean decodePolygon(XmlPullParser xmp, SkinTab currentTab, 
					ObjectPolygon polygon, Styles styles, 
					AvailableColors availableColors, float dWidth, float dHeight, 
					int source, String path, String defCoordinates) throws Exception {
		// The same ObjectPolygon class holds both polygons and circles.
		polygon.mType = ObjectInterface.TYPE_POLYGON;
		// The start tag's line is stored for later reports about this object.
		polygon.mXMLLineNum = xmp.getLineNumber();
		
		String coordinates;
		
		try {
			int atCount = xmp.getAttributeCount();
			// At least two attributes; the count is not tied to particular names.
			if (atCount < 2) {
				mError = BAD_POLYGON;
				return false;
			}
						
			// source -1 marks the standalone path from decodeSinglePolygon, which also passes a
			// null tab and null styles.
			if (styles != null)
				if (currentTab != null)
					if (source != -1) { // Styles available
						// Get style
						if (!copyStyleToPolygon(xmp, currentTab, styles, polygon, source, path))
							return false;
					}
			
			// defCoordinates may be empty; a coordinates attribute replaces it in the loop below.
			coordinates = defCoordinates;		
			
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(CLICKABLE)) 
					polygon.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(VISIBILITY)) 
					polygon.mVisibility = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(POLYGON_RECT_TOUCH)) 
					polygon.mRectTouchTest = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(POLYGON_TESSELLATE)) 
					polygon.mTessellate = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(POLYGON_COORDINATES))
					coordinates = xmp.getAttributeValue(i).trim();
				else 
				if (xmp.getAttributeName(i).equals(TAG)) 
					polygon.mTag = xmp.getAttributeValue(i).trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_POLYGON;
			return false;//Bad polygon
		}
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// A single polygon has no tab, colours or textures: its appearance stays as it is.
					if (valStr.equals(APPEARANCE) && currentTab != null)
					{
						// A fresh Appearance per child, copied into the state slot it names;
						// several children may target the same state, and later ones overwrite the
						// fields they set.
						Appearance appear = new Appearance();
						
						if (!decodeAppearance(xmp, appear, availableColors))
							return false;
						
						copyItemToPolygon(currentTab, appear, polygon, source, path);
						valStr = "";
					}
					// Action children may repeat; each adds commands to the pressed or released
					// slot.
					if (valStr.equals(ACTION))
					{	
						if (!decodeAction(xmp, polygon.getActionField()))
							return false;
						
						valStr = "";
					}
					// Attitude settings go into the polygon's attitude control; see
					// decodeAttitudeAttr.
					if (valStr.equals(ATTITUDE))
					{	
						if (!decodeAttitudeAttr(xmp, polygon))
							return false;
					}
				} // case XmlPullParser.START_TAG
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				if (valStr.equals(TAB_POLYGON)) {
					// setPolygonCoordinates receives the designed width and height and may refuse
					// the string; an empty string or a refusal gives BAD_POLYGON.
					if (currentTab != null) {
						// Polygon coordinates
						if (coordinates.length() == 0 || !polygon.setPolygonCoordinates(coordinates, dWidth, dHeight)) {
							mError = BAD_POLYGON;
							return false;//Bad polygon (coordinates)
						}
					}
					// Without a tab, the polygon returns true with no coordinates applied.
					return true;
				} // if 
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}
	
	/**
	 * Copies each appearance field whose s-flag is set into polygon.mAppear at the appearance's
	 * state and leaves the others as they were. It is called for style items and for inline
	 * Appearances alike, so whichever runs later wins for a field both set. A texture file name is
	 * registered in the tab's texture list, and the returned order links the polygon to that
	 * entry.
	 */
	private void copyItemToPolygon(SkinTab currentTab, Appearance appear, ObjectPolygon polygon, int source, String path) {
		// copy
		if (appear.sBackgroundColor)					
			polygon.mAppear[appear.mState].mFillColor = appear.mBackgroundColor;
		if (appear.sStrokeColor)					
			polygon.mAppear[appear.mState].mStrokeColor = appear.mStrokeColor;
		if (appear.sStrokeWidth)					
			polygon.mAppear[appear.mState].mStrokeWidth = appear.mStrokeWidth;
		if (appear.sBackgroundColorList)					
			polygon.mAppear[appear.mState].mFillColorList = appear.mBackgroundColorList;
		if (appear.sColorAngle)					
			polygon.mAppear[appear.mState].mColorAngle = appear.mColorAngle;
		if (appear.sPercentOfRadius)					
			polygon.mAppear[appear.mState].mPercentOfRadius = appear.mPercentOfRadius;
		if (appear.sCornerRadiusField)					
			polygon.mAppear[appear.mState].mCornerRadiusField = appear.mCornerRadiusField;
		if (appear.sTexFileName) {
			// An order of -1 is treated as no texture: bitmap size and binding are then not
			// copied.
			polygon.mAppear[appear.mState].mTexture.mOrder = 
					currentTab.mTextureList.add(appear.mTexFileName, mMainContext, source, path);
			if (polygon.mAppear[appear.mState].mTexture.mOrder != -1) {
				polygon.mAppear[appear.mState].mTexture.mSourceBitmapHeightPx = 
						currentTab.mTextureList.getBitmapHeightPx(polygon.mAppear[appear.mState].mTexture.mOrder);
				polygon.mAppear[appear.mState].mTexture.mSourceBitmapWidthPx = 
						currentTab.mTextureList.getBitmapWidthPx(polygon.mAppear[appear.mState].mTexture.mOrder);
				polygon.mAppear[appear.mState].mTexture.mBindedTextureOrder = 
						currentTab.mTextureList.getBindedTextureOrder(polygon.mAppear[appear.mState].mTexture.mOrder);
			}
		}
		// Wrap, bounds and padding are copied even when the texture order is -1.
		if (appear.sTexWrapType)
			polygon.mAppear[appear.mState].mTexture.mWrapType = appear.mTexWrapType;
		if (appear.sTexLeft)
			polygon.mAppear[appear.mState].mTexture.mLeftPx = appear.mTexLeft;
		if (appear.sTexRight)
			polygon.mAppear[appear.mState].mTexture.mRightPx = appear.mTexRight;
		if (appear.sTexTop)
			polygon.mAppear[appear.mState].mTexture.mTopPx = appear.mTexTop;
		if (appear.sTexBottom)
			polygon.mAppear[appear.mState].mTexture.mBottomPx = appear.mTexBottom;
		
		// Padding
		if (appear.sTexPaddingRect)
			polygon.mAppear[appear.mState].mTexture.mTexturePaddingRect = appear.mTexPaddingRect.clone();
	}
	
	/**
	 * Applies every item of the style named by the style attribute, in list order. With no style
	 * attribute it returns true having copied nothing; an unknown name throws from getStyle, and
	 * the caller's catch reports it.
	 */
	private boolean copyStyleToPolygon(XmlPullParser xmp, SkinTab currentTab, Styles styles, ObjectPolygon polygon, int source, String path) throws Exception {
		Styles.Style currenStyle = getStyle(xmp, styles, STYLE_ATTR);
		
		if (currenStyle == null)
			return true; // There is no style
		
		for (int i=0; i<currenStyle.mItemList.size(); i++) {
			copyItemToPolygon(currentTab, currenStyle.mItemList.get(i), polygon, source, path);
		}
		
		return true;
	}
	
	/**
	 * Decodes a Circle into an ObjectPolygon set to TYPE_CIRCLE. Like decodePolygon it applies the
	 * style first, then the attributes, then Appearance, Action and Attitude children; at
	 * </Circle>, with a tab present, it calls setCircle with the center, radii and angles.
	 * Defaults come from the caller, such as a hat switch's center, and the Circle's own
	 * attributes replace them.
	 */
	private boolean decodeCircle(XmlPullParser xmp, SkinTab currentTab, 
					ObjectPolygon polygon, Styles styles, 
					AvailableColors availableColors, float dWidth, float dHeight, 
					int source, String path, String defCenter, String defRadiusX, String defRadiusY) throws Exception{
				
		polygon.mType = ObjectInterface.TYPE_CIRCLE;
		polygon.mXMLLineNum = xmp.getLineNumber();
		
		String radiusX;
		String radiusY;
		String center;
		String startAngle;
		String endAngle;
		
		try {
			int atCount = xmp.getAttributeCount();
			// One attribute suffices, for example a lone radius when the caller supplies the
			// center.
			if (atCount < 1) {
				mError = BAD_CIRCLE;
				return false;
			}
			
			if (styles != null)
				if (currentTab != null)
					if (source != -1) { // Styles available
						// Get style
						if (!copyStyleToPolygon(xmp, currentTab, styles, polygon, source, path))
							return false;
					}
			
			radiusX = defRadiusX;
			radiusY = defRadiusY;
			center = defCenter;
			// A full turn unless startAngle or endAngle say otherwise; all five values stay
			// strings until setCircle.
			startAngle = "0";
			endAngle = "360";
			
			for (int i=0; i<atCount; i++) {				
				if (xmp.getAttributeName(i).equals(CLICKABLE)) 
					polygon.mClickable = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(VISIBILITY)) 
					polygon.mVisibility = decodeTrueFalse(xmp.getAttributeValue(i).trim());
				else				
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS)) {
					// If radiusX or radiusY comes after radius, that axis is replaced; if it comes
					// before, radius overwrites it.
					radiusX = xmp.getAttributeValue(i).trim();
					radiusY = radiusX;
				}
				else				
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS_X)) {
					radiusX = xmp.getAttributeValue(i).trim();
				}
				else	
				if (xmp.getAttributeName(i).equals(CIRCLE_RADIUS_Y))
					radiusY = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_CENTER))
					center = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_START_ANGLE))
					startAngle = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(CIRCLE_END_ANGLE))
					endAngle = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					polygon.mTag = xmp.getAttributeValue(i).trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_CIRCLE;
			return false;//Bad circle
		}
		
		int iev = xmp.next();
		mLastLine = xmp.getLineNumber();
		
		while (iev != XmlPullParser.END_DOCUMENT)
		{
			switch (iev)
			{
			case  XmlPullParser.START_TAG:
				{
					String valStr = xmp.getName();
					// A single circle has no tab, colours or textures: its appearance stays as it is.
					if (valStr.equals(APPEARANCE) && currentTab != null)
					{
						Appearance appear = new Appearance();
						if (!decodeAppearance(xmp, appear, availableColors))
							return false;						
						
						copyItemToPolygon(currentTab, appear, polygon, source, path);
						valStr = "";
					}
					if (valStr.equals(ACTION))
					{	
						if (!decodeAction(xmp, polygon.getActionField()))
							return false;
						
						valStr = "";
					}
					if (valStr.equals(ATTITUDE))
					{	
						if (!decodeAttitudeAttr(xmp, polygon))
							return false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				
				String valStr = xmp.getName();
				// Without a tab (standalone decoding) no geometry is applied, and the circle
				// returns true.
				if (valStr.equals(TAB_CIRCLE)) {
					if (currentTab != null)
					if (!polygon.setCircle(center, radiusX, radiusY, startAngle, endAngle, 
											dWidth, dHeight)) {
						mError = BAD_CIRCLE;
						return false;//Bad circle (coordinates)
					}
					return true;
				}
				break;  // case XmlPullParser.END_TAG:
			} // switch (iev)
			
			iev = xmp.next();
			mLastLine = xmp.getLineNumber();
		}
		
		return true;
	}
	
	/**
	 * Configures tilt control on a polygon from an Attitude tag. direction and threshold are
	 * required; minTime and interval must come as a pair; pressedTime, minReleasedTime and
	 * maxReleasedTime must be at least 1 when given; pulseControl selects where exponent is
	 * stored. Parse errors and the no-attribute case report BAD_STYLE, and validation failures
	 * BAD_ATTITUDE.
	 */
	private boolean decodeAttitudeAttr(XmlPullParser xmp, ObjectPolygon polygon)
	{
		int atCount = xmp.getAttributeCount();
		
		if (atCount < 1) {
			mError = BAD_STYLE;
			return false;
		}
		
		try {
			String directionStr 			= "";
			String thresholdStr				= "";
			String minTimeStr 				= "";
			String intervalStr				= "";
			String pressedTimeStr 			= "";
			String minReleasedTimeStr 		= "";
			String maxReleasedTimeStr 		= "";
			String exponentStr				= "";

			
			// pulseControl is converted inside the loop, so an unknown name throws there and ends
			// as BAD_STYLE.
			for (int i=0; i<atCount; i++)
			{				
				if (xmp.getAttributeName(i).equals(ATTITUDE_DIRECTION)) 
					directionStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(ATTITUDE_THRESHOLD)) 
					thresholdStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(MIN_TIME)) 
					minTimeStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(INTERVAL)) 
					intervalStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(EXPONENT)) 
					exponentStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(PRESSED_TIME)) 
					pressedTimeStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(MIN_RELEASED_TIME)) 
					minReleasedTimeStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(MAX_RELEASED_TIME)) 
					maxReleasedTimeStr = xmp.getAttributeValue(i).trim();
				else if (xmp.getAttributeName(i).equals(PULSE_CONTROL_TYPE)) 
					polygon.mAttitudeControl.mPulseControlType = decodePulseControl(xmp.getAttributeValue(i).trim());
				
			}
			
			// A missing direction or threshold returns false without writing mError.
			if (directionStr.isEmpty()) {
				return false;
			}
			
			if (thresholdStr.isEmpty()) {
				return false;
			}
						
			// The threshold is a percentage: "35" becomes 0.35, while "150" becomes 1.5 and fails
			// the range checks below, as does "-5".
			polygon.mAttitudeControl.mAttitudeThr = (float)Float.valueOf(thresholdStr)/100;
			if (polygon.mAttitudeControl.mAttitudeThr < 0) {
				mError = BAD_ATTITUDE;
				mErrorMessage = "Bad threshold (It can be from 0 till 100)";
				return false;
			}
			
			if (polygon.mAttitudeControl.mAttitudeThr > 1) {
				mError = BAD_ATTITUDE;
				mErrorMessage = "Bad threshold (It can be from 0 till 100)";
				return false;
			}
			
			// Any other name leaves mDirection untouched, and the check below rejects it if there
			// is no attitude control.
			if (directionStr.equals(ATTITUDE_ROLL_RIGHT)) 
				polygon.mAttitudeControl.mDirection = AttitudeControl.ROLL_RIGHT;
			else if (directionStr.equals(ATTITUDE_ROLL_LEFT)) 
				polygon.mAttitudeControl.mDirection = AttitudeControl.ROLL_LEFT;
			else if (directionStr.equals(ATTITUDE_PITCH_FRONT)) 
				polygon.mAttitudeControl.mDirection = AttitudeControl.PITCH_FRONT;
			else if (directionStr.equals(ATTITUDE_PITCH_BACK)) 
				polygon.mAttitudeControl.mDirection = AttitudeControl.PITCH_BACK;
			
			// Reached with NO_ATTITUDE_CONTROL when the direction name matched none of the four.
			if (polygon.mAttitudeControl.mDirection == AttitudeControl.NO_ATTITUDE_CONTROL) {
				mError = BAD_ATTITUDE;
				return false;				
			}
			
			// Check if minTime and interval are set
			if (minTimeStr.isEmpty() && (!intervalStr.isEmpty())) {
				// minTime="100" without interval fails here, and interval alone fails in the next
				// check.
				mError = BAD_ATTITUDE;
				mErrorMessage = "Not defined minTime attribute";
				return false;				
			}

			if ((!minTimeStr.isEmpty()) && (intervalStr.isEmpty())) {
				mError = BAD_ATTITUDE;
				mErrorMessage = "Not defined interval attribute";
				return false;				
			}
			
			// minTime must be an integer of at least 1.
			if (!minTimeStr.isEmpty()) {
				polygon.mAttitudeControl.mCTMinTime = Integer.valueOf(minTimeStr);
				if (polygon.mAttitudeControl.mCTMinTime < 1) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "minTime cannot be smaller than 1";
					return false;				
				}
			}
			
			if (!intervalStr.isEmpty()) {
				polygon.mAttitudeControl.mCTInterval = Integer.valueOf(intervalStr);
				// interval is compared with the minTime just parsed: minTime=100 with interval=50
				// fails, while 100 with 200 passes.
				if (polygon.mAttitudeControl.mCTInterval < polygon.mAttitudeControl.mCTMinTime) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "interval cannot be smaller than minTime";
					return false;				
				}
			}

			// These three limits are independent of each other and of the pair above.
			if (!pressedTimeStr.isEmpty()) {
				polygon.mAttitudeControl.mCPTPressedTime = Integer.valueOf(pressedTimeStr);
				if (polygon.mAttitudeControl.mCPTPressedTime < 1) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "pressedTime cannot be smaller than 1";
					return false;				
				}
			}

			if (!minReleasedTimeStr.isEmpty()) {
				polygon.mAttitudeControl.mCPTMinReleasedTime = Integer.valueOf(minReleasedTimeStr);
				if (polygon.mAttitudeControl.mCPTMinReleasedTime < 1) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "minReleasedTimeStr cannot be smaller than 1";
					return false;				
				}
			}

			if (!maxReleasedTimeStr.isEmpty()) {
				polygon.mAttitudeControl.mCPTMaxReleasedTime = Integer.valueOf(maxReleasedTimeStr);
				if (polygon.mAttitudeControl.mCPTMaxReleasedTime < 1) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "maxReleasedTimeStr cannot be smaller than 1";
					return false;				
				}
			}
			
			if (!exponentStr.isEmpty()) {
				float exponentValue = Float.valueOf(exponentStr);
				// The exponent is stored only for the two pulse types below, and the range check
				// runs after it is stored. Out-of-range values still fail the whole decode.
				switch (polygon.mAttitudeControl.mPulseControlType) {
				case AttitudeControl.CONST_INTERVAL:
					polygon.mAttitudeControl.mCTExponent = exponentValue;
					break;
				case AttitudeControl.CONST_PRESSED_TIME:
					polygon.mAttitudeControl.mCPTExponent = exponentValue;
					break;
				}
				
				if ((exponentValue < AttitudeControl.MIN_EXPONENT) || (exponentValue > AttitudeControl.MAX_EXPONENT)) {
					mError = BAD_ATTITUDE;
					mErrorMessage = "exponent can be from 0.3 till 1.5";
					return false;				
				}
			}
			

		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_STYLE;
			return false;
		}
		return true;
	}
	
	/**
	 * Finds the Style named by the attribute styleTag on the current tag. No such attribute
	 * returns null; a name not registered earlier in the Screen throws after writing
	 * mErrorMessage, so callers get an exception rather than null.
	 */
	private Styles.Style getStyle(XmlPullParser xmp, Styles styles, String styleTag) throws Exception {
		
		int atCount = xmp.getAttributeCount();
		for (int i=0; i<atCount; i++)
		{
			if (xmp.getAttributeName(i).equals(styleTag)) {
				String currentStyleStr = xmp.getAttributeValue(i).trim();
				
				Styles.Style currentStyle;
				currentStyle = styles.findStyle(currentStyleStr);
				
				if (currentStyle != null) {
					return currentStyle;
				} else {
					//Bad. Style not found
					mErrorMessage = "Error "+STYLE_NOT_FOUND+", "+currentStyleStr+" not found";
					throw new Exception("Error "+STYLE_NOT_FOUND+", "+currentStyleStr);
				}
					
			}
		}
		
		return null;
	}
	
	/**
	 * Copies text, color, size and both alignments from every style item into the text view slot
	 * of that item's state. Unlike copyItemToPolygon it does not look at the s-flags, so each item
	 * writes all five fields.
	 */
	private boolean copyStyleToTextView(XmlPullParser xmp, Styles styles, ObjectTextView textView) throws Exception {
		Styles.Style currenStyle = getStyle(xmp, styles, STYLE_ATTR);
		
		if (currenStyle == null)
			return true; // There is no style
		
		for (int i=0; i<currenStyle.mItemList.size(); i++) {
			Appearance app = currenStyle.mItemList.get(i);
			textView.mItems[app.mState].mText 				= app.mText;
			textView.mItems[app.mState].mTextColor 			= app.mTextColor;
			textView.mItems[app.mState].mTextSize			= app.mTextSize;
			textView.mItems[app.mState].mVerticalAlign 		= app.mVerticalAlign;
			textView.mItems[app.mState].mHorizontalAlign 	= app.mHorizontalAlign;
		}
		
		return true;
	}
	
	/**
	 * Decodes a Tab-level TextView entirely from its attributes. The style is applied first;
	 * explicit text settings then go into both state slots, replacing the style's values for idle
	 * and pressed alike. set() finishes the object with the designed size; a failure there or in
	 * any parse gives BAD_TEXTVIEW.
	 */
	private boolean decodeTextViewAttr(XmlPullParser xmp, ObjectTextView textView, Styles styles, AvailableColors availableColors, float dWidth, float dHeight)
	{
		// The start tag's line is stored for later reports about this object.
		textView.mXMLLineNum = xmp.getLineNumber();
		
		try {
			int atCount = xmp.getAttributeCount();
			
			// At least two attributes; the count does not check their names.
			if (atCount < 2) {
				mError = BAD_TEXTVIEW;
				return false;
			}
			
			// An unknown style name throws inside copyStyleToTextView, and the catch below reports
			// BAD_TEXTVIEW.
			if (!copyStyleToTextView(xmp, styles, textView))
				return false;
					
			String text 			= "";
			String textColor 		= "";
			String textSize 		= "";
			String verticalAlign 	= "";
			String horizontalAlign	= "";
			
			// Two independent chains test each attribute: the first handles geometry and tag, the
			// second the text fields.
			for (int i=0; i<atCount; i++) {
				if (xmp.getAttributeName(i).equals(LEFT)) 
					textView.mLeft = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(RIGHT)) 
					textView.mRight = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TOP)) 
					textView.mTop = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(BOTTOM)) 
					textView.mBottom = Float.valueOf(xmp.getAttributeValue(i).trim());
				else 
				if (xmp.getAttributeName(i).equals(TEXTVIEW_ANGLE)) 
					textView.mAngle = Float.valueOf(xmp.getAttributeValue(i).trim());
				else
				if (xmp.getAttributeName(i).equals(TAG)) 
					textView.mTag = xmp.getAttributeValue(i).trim();
										
				if (xmp.getAttributeName(i).equals(TEXTVIEW_TEXT)) 
					text = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_TEXT_COLOR))
					textColor = xmp.getAttributeValue(i).trim();
				
				else
				if(xmp.getAttributeName(i).equals(TEXTVIEW_TEXT_SIZE))
					textSize = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_VERTICAL_ALIGN))
					verticalAlign = xmp.getAttributeValue(i).trim();
				else
				if (xmp.getAttributeName(i).equals(TEXTVIEW_HORIZONTAL_ALIGN))
					horizontalAlign = xmp.getAttributeValue(i).trim();	
			}
			
			// Slots 0 and 1 are the two states, and both receive the same values.
			for (int i=0; i<2; i++)
			{			
				if (text.length() != 0) {
					textView.mItems[i].mText = text;
				} 
				     
				if (textColor.length() != 0) {
					// Looked up once per slot; a missing color fails on the first pass.
					GLColor col = availableColors.findColor(textColor);
					if (col == null) {
						mError = COLOR_NOT_FOUND;
						mErrorMessage = textColor;
						return false;
					}
					textView.mItems[i].mTextColor = col;
				}
				     
				if (textSize.length() != 0) {
					textView.mItems[i].mTextSize = Float.valueOf(textSize);
					
				}
				   
				if (verticalAlign.length() != 0) {
					textView.mItems[i].mVerticalAlign = getAlign(verticalAlign, true);
				}
				if (horizontalAlign.length() != 0) {
					textView.mItems[i].mHorizontalAlign = getAlign(horizontalAlign, false);
				}
			}
			
			// set() receives the designed size and may refuse the object.
			if (!textView.set(dWidth, dHeight)) {
				mError = BAD_TEXTVIEW;
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mError = BAD_TEXTVIEW;
			return false;
		}
		return true;
	}
	
	/**
	 * Only the exact strings "true" and "false" are accepted; any other value throws, and each
	 * caller's catch maps that to its own error code.
	 */
	private boolean decodeTrueFalse(String str) throws Exception {
		if (str.equals(TRUE))
			return true;
		if (str.equals(FALSE))
			return false;
		mErrorMessage = "clickable="+str;
		throw new Exception("clickable="+str);
	}
	
	/**
	 * Returns the pulse control type; unknown names throw.
	 */
	private int decodePulseControl(String pulseControlType) throws Exception {
		// Names are case-sensitive; "constantPressedTime" gives CONST_PRESSED_TIME.
		if (pulseControlType.equals(NONE_PULSE_CONTROL))
			return AttitudeControl.NO_PULSE_CONTROL;
		if (pulseControlType.equals(PULSE_CONTROL_CONST_INTERVAL))
			return AttitudeControl.CONST_INTERVAL;
		if (pulseControlType.equals(PULSE_CONTROL_CONST_PRESS))
			return AttitudeControl.CONST_PRESSED_TIME;
		if (pulseControlType.equals(PULSE_CONTROL_CONST_RELEASE))
			return AttitudeControl.CONST_RELEASED_TIME;
		if (pulseControlType.equals(PULSE_CONTROL_CONST_ALL))
			return AttitudeControl.CONST_ALL;
		mErrorMessage = "clickable="+pulseControlType;
		throw new Exception("clickable="+pulseControlType);
	}
	
	/**
	 * Returns the known system commands and the SYSTEM_NULL sentinel otherwise.
	 */
	private int decodeSystemCommandAttr(String str)
	{
		// Exact, case-sensitive matches; "system_menu" gives SYSTEM_MENU.
		if (str.equals(SYSTEM_MENU))
			return Action.SYSTEM_MENU;
		else 
			if (str.equals(SYSTEM_EXIT))
				return Action.SYSTEM_EXIT;
		else			
			if (str.equals(SYSTEM_CONNECT))
				return Action.SYSTEM_CONNECT;
		else			
			if (str.equals(SYSTEM_CALIBRATE_ACCELEROMETER))
				return Action.SYSTEM_CALIBRATE_ACCELEROMETER;
		else			
			if (str.equals(SYSTEM_ATTITUDE_START_STOP))
				return Action.SYSTEM_ATTITUDE_START_STOP;

		return Action.SYSTEM_NULL;
	}
	
	/**
	 * Maps a key or button name to the integer code passed to Action.addCommand, testing names in
	 * the order of ALL_KEYS. Single keys take codes up to 0xFE, the _mid names 0x100 to 0x109, and
	 * joystick buttons 0x119 to 0x127, so the three groups never overlap. Unknown names, including
	 * "no_input", return 0; "vk_enter" gives 0x0D.
	 */
	static public int decodeKeyAttr(String str)
	{
		if (str.equals(VK_LBUTTON)) return 0x01;
		if (str.equals(VK_RBUTTON)) return 0x02;
		if (str.equals(VK_CANCEL)) return 0x03;
		if (str.equals(VK_MBUTTON)) return 0x04;
		if (str.equals(VK_XBUTTON1)) return 0x05;
		if (str.equals(VK_XBUTTON2)) return 0x06;
		if (str.equals(VK_BACK)) return 0x08;
		if (str.equals(VK_TAB)) return 0x09;
		if (str.equals(VK_CLEAR)) return 0x0C;
		if (str.equals(VK_RETURN)) return 0x0D;
		if (str.equals(VK_SHIFT)) return 0x10;
		if (str.equals(VK_CONTROL)) return 0x11;
		if (str.equals(VK_MENU)) return 0x12;
		if (str.equals(VK_PAUSE)) return 0x13;
		if (str.equals(VK_CAPITAL)) return 0x14;
		if (str.equals(VK_KANA)) return 0x15;
		if (str.equals(VK_HANGUL)) return 0x16;
		if (str.equals(VK_JUNJA)) return 0x17;
		if (str.equals(VK_FINAL)) return 0x18;
		if (str.equals(VK_HANJA)) return 0x19;
		if (str.equals(VK_KANJI)) return 0x1A;
		if (str.equals(VK_ESCAPE)) return 0x1B;
		if (str.equals(VK_CONVERT)) return 0x1C;
		if (str.equals(VK_NONCONVERT)) return 0x1D;
		if (str.equals(VK_ACCEPT)) return 0x1E;
		if (str.equals(VK_MODECHANGE)) return 0x1F;
		if (str.equals(VK_SPACE)) return 0x20;
		if (str.equals(VK_PRIOR)) return 0x21;
		if (str.equals(VK_NEXT)) return 0x22;
		if (str.equals(VK_END)) return 0x23;
		if (str.equals(VK_HOME)) return 0x24;
		// The arrow codes are not in name order: up is 0x26, down 0x28, left 0x25 and right 0x27.
		if (str.equals(VK_ARROW_UP)) return 0x26;
		if (str.equals(VK_ARROW_DOWN)) return 0x28;
		if (str.equals(VK_ARROW_LEFT)) return 0x25;
		if (str.equals(VK_ARROW_RIGHT)) return 0x27;
		if (str.equals(VK_SELECT)) return 0x29;
		if (str.equals(VK_PRINT)) return 0x2A;
		if (str.equals(VK_EXECUTE)) return 0x2B;
		if (str.equals(VK_SNAPSHOT)) return 0x2C;
		if (str.equals(VK_INSERT)) return 0x2D;
		if (str.equals(VK_DELETE)) return 0x2E;
		if (str.equals(VK_HELP)) return 0x2F;
		if (str.equals(VK_0)) return 0x30;
		if (str.equals(VK_1)) return 0x31;
		if (str.equals(VK_2)) return 0x32;
		if (str.equals(VK_3)) return 0x33;
		if (str.equals(VK_4)) return 0x34;
		if (str.equals(VK_5)) return 0x35;
		if (str.equals(VK_6)) return 0x36;
		if (str.equals(VK_7)) return 0x37;
		if (str.equals(VK_8)) return 0x38;
		if (str.equals(VK_9)) return 0x39;
		if (str.equals(VK_A)) return 0x41;
		if (str.equals(VK_B)) return 0x42;
		if (str.equals(VK_C)) return 0x43;
		if (str.equals(VK_D)) return 0x44;
		if (str.equals(VK_E)) return 0x45;
		if (str.equals(VK_F)) return 0x46;
		if (str.equals(VK_G)) return 0x47;
		if (str.equals(VK_H)) return 0x48;
		if (str.equals(VK_I)) return 0x49;
		if (str.equals(VK_J)) return 0x4A;
		if (str.equals(VK_K)) return 0x4B;
		if (str.equals(VK_L)) return 0x4C;
		if (str.equals(VK_M)) return 0x4D;
		if (str.equals(VK_N)) return 0x4E;
		if (str.equals(VK_O)) return 0x4F;
		if (str.equals(VK_P)) return 0x50;
		if (str.equals(VK_Q)) return 0x51;
		if (str.equals(VK_R)) return 0x52;
		if (str.equals(VK_S)) return 0x53;
		if (str.equals(VK_T)) return 0x54;
		if (str.equals(VK_U)) return 0x55;
		if (str.equals(VK_V)) return 0x56;
		if (str.equals(VK_W)) return 0x57;
		if (str.equals(VK_X)) return 0x58;
		if (str.equals(VK_Y)) return 0x59;
		if (str.equals(VK_Z)) return 0x5A;
		if (str.equals(VK_LWIN)) return 0x5B;
		if (str.equals(VK_RWIN)) return 0x5C;
		if (str.equals(VK_APPS)) return 0x5D;
		if (str.equals(VK_SLEEP)) return 0x5F;
		if (str.equals(VK_NUMPAD0)) return 0x60;
		if (str.equals(VK_NUMPAD1)) return 0x61;
		if (str.equals(VK_NUMPAD2)) return 0x62;
		if (str.equals(VK_NUMPAD3)) return 0x63;
		if (str.equals(VK_NUMPAD4)) return 0x64;
		if (str.equals(VK_NUMPAD5)) return 0x65;
		if (str.equals(VK_NUMPAD6)) return 0x66;
		if (str.equals(VK_NUMPAD7)) return 0x67;
		if (str.equals(VK_NUMPAD8)) return 0x68;
		if (str.equals(VK_NUMPAD9)) return 0x69;
		if (str.equals(VK_MULTIPLY)) return 0x6A;
		if (str.equals(VK_ADD)) return 0x6B;
		if (str.equals(VK_SEPARATOR)) return 0x6C;
		if (str.equals(VK_SUBTRACT)) return 0x6D;
		if (str.equals(VK_DECIMAL)) return 0x6E;
		if (str.equals(VK_DIVIDE)) return 0x6F;
		if (str.equals(VK_F1)) return 0x70;
		if (str.equals(VK_F2)) return 0x71;
		if (str.equals(VK_F3)) return 0x72;
		if (str.equals(VK_F4)) return 0x73;
		if (str.equals(VK_F5)) return 0x74;
		if (str.equals(VK_F6)) return 0x75;
		if (str.equals(VK_F7)) return 0x76;
		if (str.equals(VK_F8)) return 0x77;
		if (str.equals(VK_F9)) return 0x78;
		if (str.equals(VK_F10)) return 0x79;
		if (str.equals(VK_F11)) return 0x7A;
		if (str.equals(VK_F12)) return 0x7B;
		if (str.equals(VK_F13)) return 0x7C;
		if (str.equals(VK_F14)) return 0x7D;
		if (str.equals(VK_F15)) return 0x7E;
		if (str.equals(VK_F16)) return 0x7F;
		if (str.equals(VK_F17)) return 0x80;
		if (str.equals(VK_F18)) return 0x81;
		if (str.equals(VK_F19)) return 0x82;
		if (str.equals(VK_F20)) return 0x83;
		if (str.equals(VK_F21)) return 0x84;
		if (str.equals(VK_F22)) return 0x85;
		if (str.equals(VK_F23)) return 0x86;
		if (str.equals(VK_F24)) return 0x87;
		if (str.equals(VK_NUMLOCK)) return 0x90;
		if (str.equals(VK_SCROLL)) return 0x91;
		if (str.equals(VK_LSHIFT)) return 0xA0;
		if (str.equals(VK_RSHIFT)) return 0xA1;
		if (str.equals(VK_LCONTROL)) return 0xA2;
		if (str.equals(VK_RCONTROL)) return 0xA3;
		if (str.equals(VK_LMENU)) return 0xA4;
		if (str.equals(VK_RMENU)) return 0xA5;
		if (str.equals(VK_BROWSER_BACK)) return 0xA6;
		if (str.equals(VK_BROWSER_FORWARD)) return 0xA7;
		if (str.equals(VK_BROWSER_REFRESH)) return 0xA8;
		if (str.equals(VK_BROWSER_STOP)) return 0xA9;
		if (str.equals(VK_BROWSER_SEARCH)) return 0xAA;
		if (str.equals(VK_BROWSER_FAVORITES)) return 0xAB;
		if (str.equals(VK_BROWSER_HOME)) return 0xAC;
		if (str.equals(VK_VOLUME_MUTE)) return 0xAD;
		if (str.equals(VK_VOLUME_DOWN)) return 0xAE;
		if (str.equals(VK_VOLUME_UP)) return 0xAF;
		if (str.equals(VK_MEDIA_NEXT_TRACK)) return 0xB0;
		if (str.equals(VK_MEDIA_PREV_TRACK)) return 0xB1;
		if (str.equals(VK_MEDIA_STOP)) return 0xB2;
		if (str.equals(VK_MEDIA_PLAY_PAUSE)) return 0xB3;
		if (str.equals(VK_LAUNCH_MAIL)) return 0xB4;
		if (str.equals(VK_LAUNCH_MEDIA_SELECT)) return 0xB5;
		if (str.equals(VK_LAUNCH_APP1)) return 0xB6;
		if (str.equals(VK_LAUNCH_APP2)) return 0xB7;
		if (str.equals(VK_OEM_1)) return 0xBA;
		if (str.equals(VK_OEM_PLUS)) return 0xBB;
		if (str.equals(VK_OEM_COMMA)) return 0xBC;
		if (str.equals(VK_OEM_MINUS)) return 0xBD;
		if (str.equals(VK_OEM_PERIOD)) return 0xBE;
		if (str.equals(VK_OEM_2)) return 0xBF;
		if (str.equals(VK_OEM_3)) return 0xC0;
		if (str.equals(VK_OEM_4)) return 0xDB;
		if (str.equals(VK_OEM_5)) return 0xDC;
		if (str.equals(VK_OEM_6)) return 0xDD;
		if (str.equals(VK_OEM_7)) return 0xDE;
		if (str.equals(VK_OEM_8)) return 0xDF;
		if (str.equals(VK_OEM_102)) return 0xE2;
		if (str.equals(VK_PROCESSKEY)) return 0xE5;
		if (str.equals(VK_PACKET)) return 0xE7;
		if (str.equals(VK_ATTN)) return 0xF6;
		if (str.equals(VK_CRSEL)) return 0xF7;
		if (str.equals(VK_EXSEL)) return 0xF8;
		if (str.equals(VK_EREOF)) return 0xF9;
		if (str.equals(VK_PLAY)) return 0xFA;
		if (str.equals(VK_ZOOM)) return 0xFB;
		if (str.equals(VK_PA1)) return 0xFD;
		if (str.equals(VK_OEM_CLEAR)) return 0xFE;
		
		// The _mid codes are not in name order either: left 0x100, up 0x101, right 0x102, down
		// 0x103.
		if (str.equals(VK_PRIOR_MID)) return 0x104;
		if (str.equals(VK_NEXT_MID)) return 0x105;
		if (str.equals(VK_END_MID)) return 0x106;
		if (str.equals(VK_HOME_MID)) return 0x107;
		if (str.equals(VK_ARROW_UP_MID)) return 0x101;
		if (str.equals(VK_ARROW_DOWN_MID)) return 0x103;
		if (str.equals(VK_ARROW_LEFT_MID)) return 0x100;
		if (str.equals(VK_ARROW_RIGHT_MID)) return 0x102;
		if (str.equals(VK_INSERT_MID)) return 0x108;
		if (str.equals(VK_DELETE_MID)) return 0x109;
		
		// Joystick buttons are consecutive: JB_n gives 0x118 + n, so JB_1 is 0x119 and JB_15 is
		// 0x127.
		if (str.equals(JB_1)) return 0x119;
		if (str.equals(JB_2)) return 0x11A;
		if (str.equals(JB_3)) return 0x11B;
		if (str.equals(JB_4)) return 0x11C;
		if (str.equals(JB_5)) return 0x11D;
		if (str.equals(JB_6)) return 0x11E;
		if (str.equals(JB_7)) return 0x11F;
		if (str.equals(JB_8)) return 0x120;
		if (str.equals(JB_9)) return 0x121;
		if (str.equals(JB_10)) return 0x122;
		if (str.equals(JB_11)) return 0x123;
		if (str.equals(JB_12)) return 0x124;
		if (str.equals(JB_13)) return 0x125;
		if (str.equals(JB_14)) return 0x126;
		if (str.equals(JB_15)) return 0x127;

		// Callers treat 0 as a refused key name.
		return 0; // Unknown key
	}
	
	/**
	 * Table of named colors for one decode run, searched linearly. As an inner class, each
	 * instance belongs to an XMLDecode.
	 */
	class AvailableColors
	{
		/**
		 * Colors in the order they were added; names are unique after trimming.
		 */
		ArrayList<GLColor> mColorList;
		
		AvailableColors()
		{
			mColorList = new ArrayList<GLColor>();
		}
		
		/**
		 * Trims the name in place on the passed color, then refuses a name already present: the
		 * first definition is kept and false is returned.
		 */
		public boolean addColor(GLColor col)
		{
			col.name = col.name.trim();
			if (findColor(col.name) != null) {
				return false;
			}
			mColorList.add(col);
			return true;
		}
		
		/**
		 * Exact, case-sensitive comparison with the stored trimmed names; returns the first match,
		 * or null.
		 */
		public GLColor findColor(String name)
		{
			for (GLColor col : mColorList) {
				if (col.name.equals(name))
					return col;
			}
			
			return null;
		}
		
	}
}
