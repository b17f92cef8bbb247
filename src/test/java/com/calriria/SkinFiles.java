/*
 * Builds the skin XML strings the tests load, all on one 1600 x 900 design with y counted upward.
 * skin() wraps controls in one "Main" tab, and helpers such as button, rect and hat build the
 * controls placed in it. cell() gives the touch point for a button() cell, so tests can press what
 * they built. Some constants finish by editing the built string with replace, to add a tab, a
 * colour or header attributes.
 */
package com.calriria;

/** Skins written for the tests (the format is ../shared/SKINS.md). */
class SkinFiles {
	/**
	 * tabAttributes is pasted raw into the Tab element, so pass "" or complete attributes such as
	 * sendingWithoutConnection="true". Only the colour grey is defined here.
	 */
	static String skin(String tabAttributes, String objects) {
		return "<Skins><GeneralInfo versionCode=\"1\" versionName=\"1.0\" name=\"Test\"><DesignedScreen aspectRatio=\"16:9\"/></GeneralInfo>"
				+ "<Colors><ColorDefinition name=\"grey\" rgba_int=\"128 128 128 255\"/></Colors>"
				+ "<Screen aspectRatio=\"16:9\" designedWidth=\"1600\" designedHeight=\"900\">"
				+ "<Tab name=\"Main\" numLock=\"off\" " + tabAttributes + ">" + objects + "</Tab></Screen></Skins>";
	}

	/** A clickable button in a 4 x 3 grid of 400 x 300 cells, row 0 at the top. */
	static String button(int column, int row, String pressed, String released) {
		// Converts a top-down row to a y-up bottom edge. For button(1, 0): left = 400, bottom = (2
		// - 0) * 300 = 600, giving corners 400,600 800,600 800,900 400,900.
		int left = column * 400, bottom = (2 - row) * 300;
		return "<Polygon clickable=\"true\" coordinates=\"" + left + "," + bottom + " " + (left + 400) + "," + bottom + " "
				+ (left + 400) + "," + (bottom + 300) + " " + left + "," + (bottom + 300) + "\">"
				+ "<Action type=\"pressedAction\">" + pressed + "</Action><Action type=\"releasedAction\">" + released + "</Action></Polygon>";
	}

	/** Where a user touches the button of button(column, row), as fractions of the design (y up). */
	static float[] cell(int column, int row) {
		// The cell's centre as fractions of 1600 and 900. For cell(1, 0): x = (400 + 200) / 1600 =
		// 0.375, y = (600 + 150) / 900 = 0.8333.
		return new float[] { (column * 400 + 200) / 1600f, ((2 - row) * 300 + 150) / 900f };
	}

	/**
	 * Twelve buttons fill the 4 x 3 grid, one action each: keys, a joystick button, a pulsed key,
	 * jumps, sounds, a link, a timed key sequence and system commands. "Nowhere" names no tab in
	 * this skin. The trailing replace matches the single "</Tab>" and adds a "Second" tab whose
	 * one button jumps back to "Main".
	 */
	static final String BUTTONS = skin("", button(0, 0, "<Command keyDown=\"vk_a\"/>", "<Command keyUp=\"vk_a\"/>")
			+ button(1, 0, "<Command keyDown=\"joystick_button_1\"/>", "<Command keyUp=\"joystick_button_1\"/>")
			+ button(2, 0, "<Command keyDown=\"vk_b\" pulseControl=\"constantAll\" interval=\"100\"/>", "<Command keyUp=\"vk_b\"/>")
			+ button(3, 0, "", "<Command jumpTo=\"Second\"/>")
			+ button(0, 1, "", "<Command jumpTo=\"Nowhere\"/>")
			+ button(1, 1, "<Command soundFileName=\"@button_click.wav\" vibrateTime=\"200\"/><Command soundFileName=\"beep.wav\"/>", "")
			+ button(2, 1, "", "<Command link=\"http://example.com/help\"/>")
			+ button(3, 1, "<Command keyDown=\"vk_c\"/><Command delayTime=\"300\"/><Command keyUp=\"vk_c\"/>", "")
			+ button(0, 2, "", "<Command systemCommand=\"system_menu\"/>")
			+ button(1, 2, "", "<Command systemCommand=\"system_exit\"/>")
			+ button(2, 2, "", "<Command systemCommand=\"system_calibrate_accelerometer\"/>")
			+ button(3, 2, "", "<Command systemCommand=\"system_attitude_start_stop\"/>"))
			.replace("</Tab>", "</Tab><Tab name=\"Second\" numLock=\"off\">" + button(0, 0, "", "<Command jumpTo=\"Main\"/>") + "</Tab>");

	/**
	 * Argument order is left, right, bottom, top. rect(0, 600, 650, 850) gives corners 0,650
	 * 600,650 600,850 0,850.
	 */
	static String rect(int left, int right, int bottom, int top) {
		return "<Polygon clickable=\"false\" coordinates=\"" + left + "," + bottom + " " + right + "," + bottom + " " + right + "," + top + " " + left + "," + top + "\"/>";
	}

	/**
	 * The background circle shares the switch's centre and its radius of 140. The knob has radius
	 * 40 and the dead zone radius 30.
	 */
	static String hat(String name, String type, int x, int y) {
		return "<HatSwitch name=\"" + name + "\" type=\"" + type + "\" center=\"" + x + "," + y + "\" radius=\"140\" deadZoneRadius=\"30\" clickable=\"true\">"
				+ "<Background><Circle center=\"" + x + "," + y + "\" radius=\"140\"/></Background>"
				+ "<Knob padding=\"0\"><Circle radius=\"40\"/></Knob></HatSwitch>";
	}

	/** Every kind of control; design 1600 x 900, y up. */
	static final String CONTROLS = skin("",
			"<SeekBar left=\"0\" right=\"600\" bottom=\"650\" top=\"850\" orientation=\"horizontal\" defKnobPos=\"0\" returnToDefaultSpeed=\"1\">"
					+ "<ControlAxis name=\"1\"/><Background>" + rect(0, 600, 650, 850) + "</Background></SeekBar>"
			+ "<SeekBar left=\"800\" right=\"1400\" bottom=\"650\" top=\"850\" orientation=\"horizontal\" snapToScale=\"true\">"
					+ "<ControlAxis name=\"2\"/><Background>" + rect(800, 1400, 650, 850) + "</Background>"
					+ "<Scale axisWidth=\"10\" scaleWidth=\"40\" scaleLength=\"20\" scaleValues=\"-1 0 1\"><Polygon clickable=\"false\" tag=\"scale\"/></Scale></SeekBar>"
			// a touch pad without a background
			+ "<TouchPad left=\"0\" right=\"500\" bottom=\"300\" top=\"600\" clickable=\"true\" mmToPixels=\"10\" positioning=\"relative\"/>"
			+ "<MouseScrollWheel left=\"550\" right=\"750\" bottom=\"300\" top=\"600\" clickable=\"true\" mmToPoints=\"10\" stepY=\"1\">"
					+ "<Background>" + rect(550, 750, 300, 600) + "</Background></MouseScrollWheel>"
			+ "<PointingStick center=\"1000,450\" radius=\"120\" clickable=\"true\" mmToPixels=\"5\">"
					+ "<Background><Circle center=\"1000,450\" radius=\"120\"/></Background></PointingStick>"
			+ hat("1", "4directions", 1350, 450) + hat("2", "8directions", 150, 150) + hat("3", "continuous", 450, 150)
			+ "<PingIndicator left=\"700\" right=\"1000\" bottom=\"50\" top=\"250\" orientation=\"horizontal\">"
					+ "<Background>" + rect(700, 1000, 50, 250) + "</Background><Bar padding=\"7\"></Bar></PingIndicator>"
			+ "<AttitudeIndicator left=\"1050\" right=\"1300\" bottom=\"25\" top=\"275\">"
					+ "<Background>" + rect(1050, 1300, 25, 275) + "</Background><Knob padding=\"0\"><Circle center=\"0,0\" radius=\"20\"/></Knob>"
					+ "<Axis width=\"4\" padding=\"0\">" + rect(1050, 1300, 148, 152) + "</Axis></AttitudeIndicator>"
			+ "<TextView left=\"1350\" right=\"1600\" bottom=\"50\" top=\"250\" text=\"Hi\" textColor=\"white\" textSize=\"120\"/>")
			.replace("<Colors>", "<Colors><ColorDefinition name=\"white\" rgba_int=\"255 255 255 255\"/>");

	/** A textured circle that takes no touches, as the background of a stick or a knob has. */
	static final String TEXTURED_CIRCLE = skin("", "<Circle center=\"800,450\" radius=\"200\" clickable=\"false\">"
			+ "<Appearance state=\"idle\"><Texture fileName=\"@buttons\" left=\"0\" right=\"64\" bottom=\"0\" top=\"64\"/></Appearance></Circle>");

	/** Tilt axes 1 (roll) and 2 (pitch), tilt buttons, calibrate, start/stop and an attitude indicator. */
	static final String TILT = skin("", "<ControlAxis name=\"1\" attitude=\"roll\"/><ControlAxis name=\"2\" attitude=\"pitch\"/>"
			+ button(0, 0, "<Command keyDown=\"vk_l\"/>", "<Command keyUp=\"vk_l\"/>").replace("</Polygon>", "<Attitude direction=\"rollLeft\" threshold=\"15\"/></Polygon>")
			+ button(1, 0, "<Command keyDown=\"vk_r\"/>", "<Command keyUp=\"vk_r\"/>").replace("</Polygon>", "<Attitude direction=\"rollRight\" threshold=\"15\"/></Polygon>")
			+ button(2, 0, "", "<Command systemCommand=\"system_calibrate_accelerometer\"/>")
			+ button(3, 0, "", "<Command systemCommand=\"system_attitude_start_stop\"/>")
			+ "<AttitudeIndicator left=\"0\" right=\"300\" bottom=\"0\" top=\"300\">"
					+ "<Background>" + rect(0, 300, 0, 300) + "</Background><Knob padding=\"0\"><Circle center=\"0,0\" radius=\"20\"/></Knob></AttitudeIndicator>");

	/** A skin header named as given, with one key button. */
	static String named(String name) {
		// Replaces the header's name="Test", the only place that text appears, and adds a
		// description of the name plus " skin" and controlling="keys". named("Beta") thus yields
		// the description "Beta skin".
		return skin("", button(0, 0, "<Command keyDown=\"vk_a\"/>", "<Command keyUp=\"vk_a\"/>"))
				.replace("name=\"Test\"", "name=\"" + name + "\" description=\"" + name + " skin\" controlling=\"keys\"");
	}

	/** An untagged control that takes no touches but has a released action. */
	static final String PLAIN_CONTROL = skin("", "<Polygon clickable=\"false\" coordinates=\"400,200 1200,200 1200,700 400,700\">"
			+ "<Action type=\"releasedAction\"><Command keyUp=\"vk_a\"/></Action></Polygon>");

	/**
	 * The same area as PLAIN_CONTROL, but clickable, with the tab marked to send without a
	 * connection.
	 */
	static final String KEY_WITHOUT_CONNECTION = skin("sendingWithoutConnection=\"true\"",
			"<Polygon coordinates=\"400,200 1200,200 1200,700 400,700\" clickable=\"true\">"
					+ "<Action type=\"pressedAction\"><Command keyDown=\"vk_a\"/></Action>"
					+ "<Action type=\"releasedAction\"><Command keyUp=\"vk_a\"/></Action></Polygon>");
}
