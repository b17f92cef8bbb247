package com.calriria;

/** Skins written for the tests (the format is ../shared/SKINS.md). */
class SkinFiles {
	static String skin(String tabAttributes, String objects) {
		return "<Skins><GeneralInfo versionCode=\"1\" versionName=\"1.0\" name=\"Test\"><DesignedScreen aspectRatio=\"16:9\"/></GeneralInfo>"
				+ "<Colors><ColorDefinition name=\"grey\" rgba_int=\"128 128 128 255\"/></Colors>"
				+ "<Screen aspectRatio=\"16:9\" designedWidth=\"1600\" designedHeight=\"900\">"
				+ "<Tab name=\"Main\" numLock=\"off\" " + tabAttributes + ">" + objects + "</Tab></Screen></Skins>";
	}

	/** A clickable button in a 4 x 3 grid of 400 x 300 cells, row 0 at the top. */
	static String button(int column, int row, String pressed, String released) {
		int left = column * 400, bottom = (2 - row) * 300;
		return "<Polygon clickable=\"true\" coordinates=\"" + left + "," + bottom + " " + (left + 400) + "," + bottom + " "
				+ (left + 400) + "," + (bottom + 300) + " " + left + "," + (bottom + 300) + "\">"
				+ "<Action type=\"pressedAction\">" + pressed + "</Action><Action type=\"releasedAction\">" + released + "</Action></Polygon>";
	}

	/** Where a user touches the button of button(column, row), as fractions of the design (y up). */
	static float[] cell(int column, int row) {
		return new float[] { (column * 400 + 200) / 1600f, ((2 - row) * 300 + 150) / 900f };
	}

	static final String BUTTONS = skin("", button(0, 0, "<Command keyDown=\"vk_a\"/>", "<Command keyUp=\"vk_a\"/>")
			+ button(1, 0, "<Command keyDown=\"joystick_button_1\"/>", "<Command keyUp=\"joystick_button_1\"/>")
			+ button(2, 0, "<Command keyDown=\"vk_b\" pulseControl=\"constantAll\" interval=\"100\"/>", "<Command keyUp=\"vk_b\"/>")
			+ button(3, 0, "", "<Command jumpTo=\"Second\"/>")
			+ button(0, 1, "", "<Command jumpTo=\"Nowhere\"/>")
			+ button(1, 1, "<Command soundFileName=\"@button_click.wav\" vibrateTime=\"200\"/>", "")
			+ button(2, 1, "", "<Command link=\"http://example.com/help\"/>")
			+ button(3, 1, "<Command keyDown=\"vk_c\"/><Command delayTime=\"300\"/><Command keyUp=\"vk_c\"/>", "")
			+ button(0, 2, "", "<Command systemCommand=\"system_menu\"/>")
			+ button(1, 2, "", "<Command systemCommand=\"system_exit\"/>")
			+ button(2, 2, "", "<Command systemCommand=\"system_calibrate_accelerometer\"/>")
			+ button(3, 2, "", "<Command systemCommand=\"system_attitude_start_stop\"/>"))
			.replace("</Tab>", "</Tab><Tab name=\"Second\" numLock=\"off\">" + button(0, 0, "", "<Command jumpTo=\"Main\"/>") + "</Tab>");

	static final String KEY_WITHOUT_CONNECTION = skin("sendingWithoutConnection=\"true\"",
			"<Polygon coordinates=\"400,200 1200,200 1200,700 400,700\" clickable=\"true\">"
					+ "<Action type=\"pressedAction\"><Command keyDown=\"vk_a\"/></Action>"
					+ "<Action type=\"releasedAction\"><Command keyUp=\"vk_a\"/></Action></Polygon>");
}
